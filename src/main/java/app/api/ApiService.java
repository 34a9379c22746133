package app.api;

import e.k0;

import app.http.annotations.d_2;
import app.http.annotations.s;
import app.http.annotations.t;

public interface ApiService {

    @d_2
    @s
    g.d_2<k0> fetch(@t String methodName);
}

// Stand-in for the push SDK's notification builder base, which c.e.a.s.h extends: it gives the data map.
package c.e.a.s;

public abstract class g_2 {
    public abstract i a();
}

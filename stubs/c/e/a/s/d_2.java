// Stand-in for the push SDK's JSON-like list: a list whose string form is a JSON array.
package c.e.a.s;

import org.json.JSONArray;

import java.util.ArrayList;

public class d_2 extends ArrayList<Object> {
    @Override
    public String toString() {
        return new JSONArray(this).toString();
    }
}

// Stand-in for the push SDK's log details: name and value pairs shown after a log line.
package c.e.a.q.c;

public final class c_2 {
    public final String[] a;

    public c_2(String... pairs) {
        this.a = pairs;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (int n = 0; n + 1 < a.length; n += 2) {
            text.append(n == 0 ? "" : ", ").append(a[n]).append('=').append(a[n + 1]);
        }
        return text.toString();
    }
}

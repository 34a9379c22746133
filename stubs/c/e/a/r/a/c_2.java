// Stand-in for the push SDK's task options: the delay (c, ms) before a scheduled task runs.
package c.e.a.r.a;

public final class c_2 {
    public long c;
}

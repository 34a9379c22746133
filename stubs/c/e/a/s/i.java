// Stand-in for the push SDK's JSON-like map as c.e.a.s.h names it: the same map as app.notification.i.
package c.e.a.s;

public class i extends app.notification.i {
}

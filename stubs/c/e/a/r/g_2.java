// Stand-in for the push SDK's task runner: schedules tasks on the main looper, runs responses, makes task intents.
package c.e.a.r;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.notification.i;
import c.e.a.q.c.c_2;

public final class g_2 {
    private final Context a;
    private final Handler b = new Handler(Looper.getMainLooper());

    private g_2(Context context) {
        this.a = c.e.a.q.c.a_2.b(context);
    }

    public static g_2 a(Context context) {
        return new g_2(context);
    }

    public void a(Class<? extends f_2> task, i data, c.e.a.r.a.c_2 options) {
        long delay = options == null ? 0 : options.c;
        c.e.a.q.c.f_2.b("Task scheduled", new c_2("Task", task.getSimpleName(), "Delay", String.valueOf(delay)));
        b.postDelayed(() -> {
            try {
                int status = task.getDeclaredConstructor().newInstance().a(a, data);
                c.e.a.q.c.f_2.b("Task done", new c_2("Task", task.getSimpleName(), "Status", String.valueOf(status)));
            } catch (ReflectiveOperationException e) {
                c.e.a.q.c.f_2.d("Task failed: " + e);
            }
        }, delay);
    }

    public void a(Runnable response) {
        b.post(response);
    }

    // action <package>.SDK_TASK, extras "task" (class name) and "data" (JSON)
    public Intent a(Class<? extends f_2> task, i data) {
        return new Intent(a.getPackageName() + ".SDK_TASK").setPackage(a.getPackageName())
                .putExtra("task", task.getName()).putExtra("data", String.valueOf(data));
    }
}

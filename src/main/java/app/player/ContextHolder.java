/*
 * Wraps an Android Context in a public field set at construction.
 */
package app.player;

import android.content.Context;

public class ContextHolder {

    public Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}

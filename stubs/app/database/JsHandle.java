/*
 * Stand-in (stubs/) for the script runtime's handle of the script's thread, which none serves:
 * what it is given runs on that thread's looper.
 */
package app.database;

import android.os.Handler;
import android.os.Looper;

public class JsHandle {
    private final Handler handler;

    public JsHandle(Looper scriptLooper) {
        this.handler = new Handler(scriptLooper);
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void attach(Runnable runnable) {
        handler.post(runnable);
    }
}

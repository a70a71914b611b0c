/*
 * Stand-in (stubs/) for the script runtime that loads KonyBridge, which none serves. Whatever
 * starts the runtime sets the app's context and the handle of the script's thread.
 */
package com.solvavo.android;

import android.content.Context;
import android.os.Build;

import app.database.JsHandle;

public class KonyMain {
    public static int mSDKVersion = Build.VERSION.SDK_INT;
    public static Context appContext;
    public static JsHandle scriptThread;
    private static final ScriptVM vm = new ScriptVM();

    public static Context getAppContext() {
        return appContext;
    }

    public static JsHandle getCurrentThreadHandler() {
        return scriptThread;
    }

    public static ScriptVM getVM() {
        return vm;
    }

    /** The script VM: the bridge hands it the script's thread now and then; this one has nothing to do with it. */
    public static class ScriptVM {
        public void Ћ040B040B040BЋЋЋЋ(JsHandle scriptThread) {
        }

        public void ЋЋЋ040BЋЋЋЋ(JsHandle scriptThread) {
        }
    }
}

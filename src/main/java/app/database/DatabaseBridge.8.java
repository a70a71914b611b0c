package app.database;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.Function;

import java.io.Serializable;

public class DatabaseBridge implements Serializable {
public class CacheSession implements Serializable {

    public JsHandle threadHandler = null;


    /**
     * Runs the function on the current thread when isActive() holds; otherwise hands it to
     * threadHandler and blocks until it finishes, then returns its result or rethrows its
     * exception.
     */
    public Object[] execute(final Function wrapperfunction, final Object[] params) throws Exception {

        if (this.isActive()) {
            return wrapperfunction.execute(params);
        } else {
            // One-element arrays let the anonymous Runnable write back a result and an error,
            // since captured locals must be final.
            final Object[][] result = new Object[1][];
            final Exception[] err = new Exception[1];
            err[0] = null;

            // Run the function through the thread handler and wait for it to finish
            RunnableWrapper wrapper = new RunnableWrapper(new Runnable() {
                @Override
                public void run() {
                    try {
                        result[0] = wrapperfunction.execute(params);
                    } catch (Exception e) {
                        KonyApplication.getKonyLoggerInstance()
                                .ь044C044C044C044Cь044Cь(2, DatabaseBridge.getTag(), Log.getStackTraceString(e));
                        err[0] = e;
                    }
                }
            });
            final JsHandle localthreadHandler = threadHandler;
            localthreadHandler.attach(wrapper);
            wrapper.await();

            // An error is rethrown here so the caller sees the same exception the function raised
            // on the other thread.
            if (err[0] != null) {
                throw err[0];
            } else {
                return result[0];
            }
        }
    }

}
}

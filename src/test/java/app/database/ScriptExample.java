/*
 * Drives KonyBridge from a Robolectric test the way a script would. A started HandlerThread stands
 * in for the script's thread, and its looper and the app context are put on KonyMain before any
 * bridge call. The test then opens two databases, queues transactions whose callbacks log through
 * print, and raises one LuaError on purpose. Callbacks built with countsAsEnd true count down the
 * shared latch, and the main thread waits on that latch before quitting the looper.
 */
package app.database;

import android.os.HandlerThread;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The start: plays the script runtime under Robolectric. It gives the runtime stand-in its app
 * context and script thread, loads KonyBridge and calls its entry methods as a script would.
 * Run it with: mvn -B test -Dtest=ScriptExample
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptExample {
    private final KonyBridge bridge = new KonyBridge();
    /**
     * Set to three because three transaction calls pass callbacks built with countsAsEnd true.
     * await succeeds once any three of those callbacks have run.
     */
    private final CountDownLatch ended = new CountDownLatch(3);

    private Function print(String what, boolean countsAsEnd, Object answer) {
        return args -> {
            // With null args this prints only the label; otherwise it appends the last argument.
            System.out.println(what + (args == null ? "" : " " + args[args.length - 1]));
            if (countsAsEnd) {
                ended.countDown();
            }
            // A null answer makes the callback return null; any other answer comes back as a
            // one-element array.
            return answer == null ? null : new Object[] {answer};
        };
    }

    @Test
    public void run() throws Exception {
        HandlerThread script = new HandlerThread("script");
        script.start();
        KonyMain.appContext = RuntimeEnvironment.getApplication();
        // KonyMain hands these two values out through getAppContext and getCurrentThreadHandler,
        // so they are set before the first bridge call.
        KonyMain.scriptThread = new JsHandle(script.getLooper());

        // Element [0] of the returned array is the database id that the later transaction,
        // readTransaction and changeVersion calls pass on.
        Object id = bridge.openDatabase(new Object[] {"example.db", "1.0", "example", 5000.0})[0];
        System.out.println("openDatabase: database id " + id);
        Object scriptId = bridge.openDatabaseSync(new Object[] {"script.db", "1.0", "script", 5000.0})[0];
        System.out.println("openDatabaseSync: database id " + scriptId);

        LuaTable first = new LuaTable();
        first.add("first");
        first.add(1.0);
        LuaTable second = new LuaTable();
        second.add("second");
        // The second row binds LuaNil.nil as its rank.
        second.add(LuaNil.nil);
        bridge.transaction(new Object[] {id, (Function) tx -> {
            System.out.println("transaction " + tx[0] + " queues its statements");
            bridge.executeSql(new Object[] {tx[0], "CREATE TABLE notes (title, rank)"});
            bridge.executeSql(new Object[] {tx[0], "INSERT INTO notes VALUES (?, ?)", first,
                    print("  insert done:", false, null)});
            bridge.executeSql(new Object[] {tx[0], "INSERT INTO notes VALUES (?, ?)", second,
                    print("  insert done:", false, null)});
            // The two nils fill the slots before the error callback, which goes sixth and answers
            // false.
            bridge.executeSql(new Object[] {tx[0], "INSERT INTO nowhere VALUES (1)", LuaNil.nil, LuaNil.nil,
                    print("  faulty statement's error callback got:", false, false)});
            return null;
        }, print("transaction: rolled back:", true, null), print("transaction: committed", true, null)});

        bridge.transaction(new Object[] {scriptId, (Function) tx -> {
            // result[0] is passed straight to fetchRow with row index 0.0, and the try below
            // catches any RuntimeException it throws.
            Object[] result = bridge.executeSql(new Object[] {tx[0], "CREATE TABLE tags (name)"});
            System.out.println("executeSql on the script's thread returned at once: " + result[0]);
            try {
                System.out.println("fetchRow: " + bridge.fetchRow(new Object[] {tx[0], result[0], 0.0}));
            } catch (RuntimeException noRow) {
                System.out.println("fetchRow: no row while strings stay hidden (" + noRow + ")");
            }
            return null;
        }, LuaNil.nil, print("transaction on the script's database: committed", true, null)});

        // The callback runs a write inside a read transaction, and the write's error callback
        // answers true.
        bridge.readTransaction(new Object[] {id, (Function) tx -> bridge.executeSql(new Object[] {tx[0],
                "INSERT INTO notes VALUES ('third', 3)", LuaNil.nil, LuaNil.nil,
                print("readTransaction: the write's error callback got:", false, true)}),
                print("readTransaction: rolled back:", true, null), print("readTransaction: committed", true, null)});

        bridge.changeVersion(new Object[] {id, "1.0", "2.0"});
        System.out.println("changeVersion: version change from 1.0 to 2.0 handed over");
        try {
            // The array carries only the database id with no statement, so the catch prints the
            // LuaError's code.
            bridge.executeSql(new Object[] {id});
        } catch (LuaError missing) {
            System.out.println("executeSql without its statement: LuaError " + missing.code);
        }

        // Waits at most 20 seconds, and stops the looper with quitSafely only after the wait.
        System.out.println(ended.await(20, TimeUnit.SECONDS) ? "all transactions ended" : "timed out");
        script.quitSafely();
    }
}

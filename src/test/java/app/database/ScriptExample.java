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
    private final CountDownLatch ended = new CountDownLatch(3);

    private Function print(String what, boolean countsAsEnd, Object answer) {
        return args -> {
            System.out.println(what + (args == null ? "" : " " + args[args.length - 1]));
            if (countsAsEnd) {
                ended.countDown();
            }
            return answer == null ? null : new Object[] {answer};
        };
    }

    @Test
    public void run() throws Exception {
        HandlerThread script = new HandlerThread("script");
        script.start();
        KonyMain.appContext = RuntimeEnvironment.getApplication();
        KonyMain.scriptThread = new JsHandle(script.getLooper());

        Object id = bridge.fetchEntry(new Object[] {"example.db", "1.0", "example", 5000.0})[0];
        System.out.println("fetchEntry: database id " + id);
        Object scriptId = bridge.fetchEntryAlways(new Object[] {"script.db", "1.0", "script", 5000.0})[0];
        System.out.println("fetchEntryAlways: database id " + scriptId);

        LuaTable first = new LuaTable();
        first.add("first");
        first.add(1.0);
        LuaTable second = new LuaTable();
        second.add("second");
        second.add(LuaNil.nil);
        bridge.updateEntry(new Object[] {id, (Function) tx -> {
            System.out.println("updateEntry: transaction " + tx[0] + " queues its statements");
            bridge.getEntryValue(new Object[] {tx[0], "CREATE TABLE notes (title, rank)"});
            bridge.getEntryValue(new Object[] {tx[0], "INSERT INTO notes VALUES (?, ?)", first,
                    print("  insert done:", false, null)});
            bridge.getEntryValue(new Object[] {tx[0], "INSERT INTO notes VALUES (?, ?)", second,
                    print("  insert done:", false, null)});
            bridge.getEntryValue(new Object[] {tx[0], "INSERT INTO nowhere VALUES (1)", LuaNil.nil, LuaNil.nil,
                    print("  faulty statement's error callback got:", false, false)});
            return null;
        }, print("updateEntry: rolled back:", true, null), print("updateEntry: committed", true, null)});

        bridge.updateEntry(new Object[] {scriptId, (Function) tx -> {
            Object[] result = bridge.getEntryValue(new Object[] {tx[0], "CREATE TABLE tags (name)"});
            System.out.println("getEntryValue on the script's thread returned at once: " + result[0]);
            try {
                System.out.println("createEntry: " + bridge.createEntry(new Object[] {tx[0], result[0], 0.0}));
            } catch (RuntimeException noRow) {
                System.out.println("createEntry: no row while strings stay hidden (" + noRow + ")");
            }
            return null;
        }, LuaNil.nil, print("updateEntry on the script's database: committed", true, null)});

        bridge.refreshEntry(new Object[] {id, (Function) tx -> bridge.getEntryValue(new Object[] {tx[0],
                "INSERT INTO notes VALUES ('third', 3)", LuaNil.nil, LuaNil.nil,
                print("refreshEntry: the write's error callback got:", false, true)}),
                print("refreshEntry: rolled back:", true, null), print("refreshEntry: committed", true, null)});

        bridge.deleteEntry(new Object[] {id, "1.0", "2.0"});
        System.out.println("deleteEntry: version change from 1.0 to 2.0 handed over");
        try {
            bridge.getEntryValue(new Object[] {id});
        } catch (LuaError missing) {
            System.out.println("getEntryValue without its statement: LuaError " + missing.code);
        }

        System.out.println(ended.await(20, TimeUnit.SECONDS) ? "all transactions ended" : "timed out");
        script.quitSafely();
    }
}

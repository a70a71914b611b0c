/*
 * Calls KonyBridge's entry methods with the argument arrays a script would pass and checks the
 * database files afterwards. Before each test the registry is cleared, the application context is
 * set, and a HandlerThread named script is wrapped in a JsHandle as KonyMain.scriptThread, so
 * tests can check which thread ran a callback. The transaction helper waits for the success or
 * error callback and for the bridge's worker thread. rows then reads the file directly with
 * Android's SQLiteDatabase, independent of the bridge.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.HandlerThread;

import com.solvavo.android.KonyMain;
import com.solvavo.api.db.IKonySQLCursor;
import com.solvavo.api.db.IKonySQLDatabase;
import com.solvavo.api.db.IKonySQLException;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Calls KonyBridge as the script runtime does; the runtime stand-in runs the script's thread. */
@RunWith(RobolectricTestRunner.class)
public class KonyBridgeTest {
    private final KonyBridge bridge = new KonyBridge();
    /**
     * Returns the table's name only if such a table exists, so an empty list from rows means the
     * table was never created or was rolled back.
     */
    private static final String TABLE = "SELECT name FROM sqlite_master WHERE name = ?";
    private HandlerThread script;

    @Before
    public void startRuntime() {
        // Clearing the registry keeps databases and ids opened by earlier tests from affecting
        // this one.
        KonyBridge.clearRegistry();
        KonyMain.appContext = RuntimeEnvironment.getApplication();
        script = new HandlerThread("script");
        script.start();
        KonyMain.scriptThread = new JsHandle(script.getLooper());
    }

    @After
    public void stopRuntime() {
        // quitSafely lets messages already queued on the script thread finish before it stops.
        script.quitSafely();
    }

    private double open(String name, Object... key) {
        // The array holds the file name, version "1.0", display name and size 5000.0, with an
        // optional key at index 4; the id comes back as the first element.
        Object[] args = key.length == 0 ? new Object[] {name, "1.0", name, 5000.0}
                : new Object[] {name, "1.0", name, 5000.0, key[0]};
        return (Double) bridge.openDatabase(args)[0];
    }

    private static LuaTable values(Object... values) {
        LuaTable table = new LuaTable();
        for (Object value : values) {
            table.add(value);
        }
        return table;
    }

    /** A statement's error callback that records the error table and returns the given answer. */
    private static Function answer(boolean rollBack, List<Object> errors) {
        // Records the error table the statement's error callback receives and returns the given
        // flag, where true asks CacheSession to roll back and false to go on.
        return args -> {
            errors.add(args[1]);
            return new Object[] {rollBack};
        };
    }

    /** Runs a transaction and waits for it to end: "ok", or "error " and the table its error callback got. */
    private String transaction(boolean readOnly, double id, Function body) throws Exception {
        CountDownLatch ended = new CountDownLatch(1);
        String[] outcome = new String[1];
        Function errFn = args -> {
            outcome[0] = "error " + args[1];
            ended.countDown();
            return null;
        };
        Function okFn = args -> {
            outcome[0] = "ok";
            ended.countDown();
            return null;
        };
        // The error callback comes before the success callback in the argument array.
        Object[] args = {id, body, errFn, okFn};
        if (readOnly) {
            bridge.readTransaction(args);
        } else {
            bridge.transaction(args);
        }
        // Waits at most ten seconds, then joins the worker thread so the transaction's work is
        // over before the file is read.
        assertTrue("the transaction ended", ended.await(10, TimeUnit.SECONDS));
        ((Thread) DatabaseBridge.workerThread).join(10000);
        return outcome[0];
    }

    private static List<String> rows(String name, String sql, String... args) {
        String path = RuntimeEnvironment.getApplication().getDatabasePath(name).getPath();
        List<String> rows = new ArrayList<>();
        // The file is opened read-only and separately from the bridge, so the checks see only
        // committed data.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Columns are joined with commas; a SQL NULL comes back from getString as
                    // null, which StringBuilder appends as the text null.
                    row.append(i == 0 ? "" : ",").append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Test
    public void openCreatesTheDatabaseFileAndReturnsItsId() {
        Object[] result = bridge.openDatabase(new Object[] {"one.db", "1.0", "one", 5000.0});

        assertEquals(1, result.length);
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("one.db").exists());
        // Opening the same name again returns an equal id.
        assertEquals(result[0], open("one.db"));
    }

    @Test
    public void anEncryptionKeyGivesAnotherIdForTheSameDatabase() throws Exception {
        double plain = open("keyed.db");
        double keyed = open("keyed.db", "secret");

        // The same file opened with a key gets a different id, and a transaction through that id
        // still creates table t in the file.
        assertNotEquals(plain, keyed, 0);
        assertEquals("ok", transaction(false, keyed,
                tx -> bridge.executeSql(new Object[] {tx[0], "CREATE TABLE t (a)"})));
        assertEquals(List.of("t"), rows("keyed.db", TABLE, "t"));
    }

    @Test
    public void aDatabaseForTheScriptThreadReturnsAStatementsResultAtOnce() throws Exception {
        // openDatabaseSync gives a database whose callbacks run on the script thread and whose
        // executeSql returns the result at once.
        double id = (Double) bridge.openDatabaseSync(new Object[] {"always.db", "1.0", "always", 5000.0})[0];
        Object[][] result = new Object[1][];
        Thread[] ranOn = new Thread[1];

        assertEquals("ok", transaction(false, id, tx -> {
            ranOn[0] = Thread.currentThread();
            result[0] = bridge.executeSql(new Object[] {tx[0], "CREATE TABLE t (a)"});
            return null;
        }));
        assertSame(script, ranOn[0]);
        // executeSql returned an array whose first element is the statement's result.
        assertTrue(result[0][0] instanceof DatabaseBridge.QueryResult);
        assertEquals(List.of("t"), rows("always.db", TABLE, "t"));
    }

    @Test
    public void aTransactionRunsItsCallbackOnTheScriptThreadAndCommits() throws Exception {
        double id = open("tx.db");
        Object[] txArgs = new Object[1];
        Thread[] ranOn = new Thread[1];

        assertEquals("ok", transaction(false, id, tx -> {
            txArgs[0] = tx[0];
            ranOn[0] = Thread.currentThread();
            bridge.executeSql(new Object[] {tx[0], "CREATE TABLE t (a)"});
            bridge.executeSql(new Object[] {tx[0], "INSERT INTO t VALUES (1)"});
            return null;
        }));
        // The transaction callback's only argument is the Double id.
        assertTrue(txArgs[0] instanceof Double);
        assertSame(script, ranOn[0]);
        assertEquals(List.of("1"), rows("tx.db", "SELECT a FROM t"));
    }

    @Test
    public void aReadOnlyTransactionRejectsAWrite() throws Exception {
        double id = open("read.db");
        List<Object> errors = new ArrayList<>();

        // Nil values and a nil result callback leave the error callback at index 4; it answers
        // true, so the write is rolled back and the outcome carries SQLite's readonly message.
        String outcome = transaction(true, id, tx -> bridge.executeSql(new Object[] {tx[0],
                "CREATE TABLE t (a)", LuaNil.nil, LuaNil.nil, answer(true, errors)}));

        assertEquals(1, errors.size());
        assertTrue(outcome, outcome.startsWith("error") && outcome.contains("readonly"));
        assertEquals(List.of(), rows("read.db", TABLE, "t"));
    }

    @Test
    public void aStatementsCallbackGetsTheTransactionIdAndTheResult() throws Exception {
        double id = open("statement.db");
        Object[] txId = new Object[1];
        Object[][] got = new Object[1][];

        assertEquals("ok", transaction(false, id, tx -> {
            txId[0] = tx[0];
            // In the default mode executeSql returns null, and the result callback receives the
            // transaction id and the result instead.
            assertNull(bridge.executeSql(new Object[] {tx[0], "CREATE TABLE t (a)", LuaNil.nil,
                    (Function) args -> got[0] = args}));
            return null;
        }));
        assertEquals(txId[0], got[0][0]);
        assertTrue(got[0][1] instanceof DatabaseBridge.QueryResult);
    }

    @Test
    public void statementsRunInTheOrderQueuedAndBindTheirValuesInOrderWithNilAsNull() throws Exception {
        double id = open("order.db");

        assertEquals("ok", transaction(false, id, tx -> {
            bridge.executeSql(new Object[] {tx[0], "CREATE TABLE t (a, b)"});
            bridge.executeSql(new Object[] {tx[0], "INSERT INTO t VALUES (?, ?)", values("x", "y")});
            // A nil in the values table is bound as SQL NULL, which rows shows as z,null.
            bridge.executeSql(new Object[] {tx[0], "INSERT INTO t VALUES (?, ?)", values("z", LuaNil.nil)});
            return null;
        }));
        assertEquals(List.of("x,y", "z,null"), rows("order.db", "SELECT a, b FROM t ORDER BY rowid"));

        IKonySQLDatabase db = new DatabaseWrapper().openDatabase("order.db", null, true);
        // A null selection argument is bound as NULL, so b IS NULL matches only the row with z.
        IKonySQLCursor cursor = db.rawQuery("SELECT a FROM t WHERE b IS ?", new String[] {null});
        assertTrue(cursor.moveToFirst());
        assertEquals("z", cursor.getString(0));
        cursor.close();
        db.close();
    }

    @Test
    public void aFailedStatementRollsBackWhenItsCallbackSaysSoAndGoesOnOtherwise() throws Exception {
        double id = open("errors.db");
        List<Object> errors = new ArrayList<>();
        Function body = tx -> {
            // IF NOT EXISTS lets the same body run twice against the same file.
            bridge.executeSql(new Object[] {tx[0], "CREATE TABLE IF NOT EXISTS t (a)"});
            bridge.executeSql(new Object[] {tx[0], "INSERT INTO t VALUES (1)"});
            bridge.executeSql(new Object[] {tx[0], "INSERT INTO missing VALUES (1)", LuaNil.nil, LuaNil.nil,
                    answer(errors.isEmpty(), errors)});
            bridge.executeSql(new Object[] {tx[0], "INSERT INTO t VALUES (2)"});
            return null;
        };

        String rolledBack = transaction(false, id, body);
        assertTrue(rolledBack, rolledBack.startsWith("error") && rolledBack.contains("no such table: missing"));
        assertTrue(errors.get(0).toString().contains("no such table: missing"));
        assertEquals(List.of(), rows("errors.db", TABLE, "t"));

        assertEquals("ok", transaction(false, id, body));
        assertEquals(List.of("1", "2"), rows("errors.db", "SELECT a FROM t ORDER BY rowid"));
    }

    @Test
    public void aFailingTransactionCallbackReachesTheErrorCallback() throws Exception {
        String outcome = transaction(false, open("fails.db"), tx -> {
            throw new IllegalStateException("script failed");
        });

        // An exception from the transaction callback reaches the error callback with its message.
        assertTrue(outcome, outcome.contains("script failed"));
    }

    @Test
    public void aStatementOnAFinishedTransactionThrows() throws Exception {
        double id = open("finished.db");
        Object[] txId = new Object[1];
        Throwable[] thrown = new Throwable[1];
        CountDownLatch ended = new CountDownLatch(1);

        bridge.transaction(new Object[] {id, (Function) tx -> {
            txId[0] = tx[0];
            return null;
        }, LuaNil.nil, (Function) args -> {
            try {
                bridge.executeSql(new Object[] {txId[0], "CREATE TABLE t (a)"});
            } catch (Throwable late) {
                thrown[0] = late;
            }
            ended.countDown();
            return null;
        }});

        assertTrue(ended.await(10, TimeUnit.SECONDS));
        ((Thread) DatabaseBridge.workerThread).join(10000);
        // The late statement must throw an IKonySQLException.
        assertTrue(String.valueOf(thrown[0]), thrown[0] instanceof IKonySQLException);
    }

    @Test
    public void aVersionChangeIsAcceptedAndClearRegistryForgetsTheDatabases() {
        double id = open("version.db");

        bridge.changeVersion(new Object[] {id, "1.0", "2.0"});
        KonyBridge.clearRegistry();

        assertTrue(KonyBridge.databases.isEmpty());
        assertNull(DatabaseBridge.databasePath);
        // Reopening after the registry is cleared yields the same id as before.
        assertEquals(id, open("version.db"), 0);
    }

    @Test
    public void everyEntryMethodChecksItsArguments() {
        double id = open("args.db");
        // Two bad argument sets: a nil in the second position, and an id with nothing after it.
        Object[][] missing = {{id, LuaNil.nil, "2.0"}, {id}};
        List<java.util.function.Consumer<Object[]>> checked = List.of(bridge::openDatabase, bridge::openDatabaseSync,
                bridge::transaction, bridge::readTransaction, bridge::executeSql, bridge::changeVersion);
        for (java.util.function.Consumer<Object[]> call : checked) {
            for (Object[] args : missing) {
                try {
                    call.accept(args);
                    fail("accepted " + java.util.Arrays.toString(args));
                } catch (LuaError error) {
                    // Each entry method must reject both sets with a LuaError of code 201.
                    assertEquals(201, error.code);
                }
            }
        }
        // fetchRow answers the same bad inputs with null instead of throwing.
        assertNull(bridge.fetchRow(new Object[] {id, LuaNil.nil, 0.0}));
        assertNull(bridge.fetchRow(new Object[] {id}));
    }
}

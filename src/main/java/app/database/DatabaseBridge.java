/*
 * Opens a named database file under a shared directory path and runs SQL statements for a script
 * VM, returning results as Lua-style tables. The constructor creates the file through a driver
 * picked by loadDatabaseDriver. enqueueRequest wraps each request in a CacheSession, records it in
 * activeTasks by hash code and queues it for a single static RequestWorker thread. That worker
 * takes tasks in queue order and either runs them itself or posts them to the session's thread
 * handler and waits. runSql picks an execution path from prefixes of the lower-cased statement,
 * and fetchRow later reads the collected rows back by index. The path, worker, task map and
 * column-type map are static and shared by every bridge instance.
 */
package app.database;

import android.os.Build;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.db.IKonySQLCursor;
import com.solvavo.api.db.IKonySQLDatabase;
import com.solvavo.api.db.IKonySQLException;
import com.solvavo.api.db.IKonySQLStatement;
import com.solvavo.js.api.JSTable;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

/**
 * Bridge to database functions.
 */
public class DatabaseBridge implements Serializable {
    // Statements run since the VM was last handed a session's thread handler
    public static int callCount;
    
    /**
     * Set once in the static initializer and passed to every logger call; getLogTag exposes it.
     */
    private static String logTag;
    /**
     * Taken from args[0] in the constructor and appended, after databasePath and a decoded string,
     * to form the file path passed to the driver.
     */
    private String databaseName = null;
    /**
     * Set by the constructor through loadDatabaseDriver, rebuilt by openDatabase when null, and
     * closed and cleared by finalize; openDatabase returns this same instance, so callers share
     * one connection object per bridge.
     */
    public IKonySQLDatabase database = null;
    /**
     * When true, select queries always fetch their rows.
     */
    public boolean alwaysFetch = false;
    /**
     * Incremented by RequestWorker.enqueue and reset to 0 on every tenth call.
     */
    public static int taskCount;
    /**
     * Maps each CacheSession's hashCode, widened to a Double, to the session. Two sessions with
     * equal hash codes share a key, and the later put replaces the earlier entry. The map also
     * serves as the lock that orders enqueueRequest against the worker's own replacement of
     * workerThread.
     */
    public static Hashtable<Double, CacheSession> activeTasks;
    /**
     * Resolved lazily by PathResolver the first time any instance opens a database, then reused by
     * all instances.
     */
    public static String databasePath;
    /**
     * Column name to type label, as returned by sanitizeInput. loadTable clears and refills it for
     * each fallback query, and runSql reads it right after. Insertion order is kept.
     */
    private static LinkedHashMap<String, String> columnTypes;
    /**
     * The thread draining pendingTasks. A fresh RequestWorker replaces it whenever the running
     * worker finds the queue empty, and again in enqueueRequest when the current one is not alive,
     * which includes one that was never started.
     */
    public static DatabaseBridge.RequestWorker workerThread;
    /**
     * Null means no key, and loadDatabaseDriver then uses DatabaseWrapper. Any other value is
     * passed to the driver on every open and selects the reflected driver class.
     */
    private String encryptionKey = null;

    /**
     * args[0] must be the database name as a String. args[4] is optional and its toString becomes
     * the key; a Java null or LuaNil.nil there means no key. openOrCreate runs at once, so the
     * file exists before any request is queued.
     */
    public DatabaseBridge(Object[] args) {
        databaseName = (String)args[0];
        if (args.length > 4 && args[4] != null && args[4] != LuaNil.nil) {
            encryptionKey = args[4].toString();
        }

        openOrCreate();
    }

    /**
     * Loads a driver, creates or opens the file, and closes it straight away; the driver object
     * stays in database for later openDatabase calls. An IKonySQLException whose message contains
     * a certain decoded text is logged at level 0 and swallowed. Any other IKonySQLException is
     * rethrown unchanged, and any other Exception is logged at level 2 and wrapped in a
     * SqlExceptionWrapper carrying its toString.
     */
    private void openOrCreate() {
        try {
            try {
                if (databasePath == null) {
                    databasePath = PathResolver.resolveDatabasePath();
                }

                this.database = this.loadDatabaseDriver();
                this.database.openOrCreateDatabase(databasePath + EncodingUtil.decodeWithThreeKeys("",
                        (char) (MaskKey.mask() ^ 0x4ef71db7),
                        (char) (ShiftKey.shift() ^ 0x1311a35a),
                        (char) (ShiftKey.shift() ^ 0x1311a357)) + this.databaseName, this.encryptionKey);
                // The connection is only needed to create the file here; each request reopens it
                // through openDatabase with its own read-only flag.
                this.database.close();
            } catch (IKonySQLException sqlException) {
                if (sqlException.getMessage().contains(EncodingUtil.decodeWithThreeKeys("",
                        (char) (ShiftKey.shift() ^ 0x1311a387),
                        (char) (ShiftKey.shift() ^ 0x1311a30d),
                        (char) (MaskKey.mask() ^ 0x4ef71d94)))) {
                    KonyApplication.getKonyLoggerInstance().log(0, logTag, EncodingUtil.decodeWithTwoKeys("",
                            (char) (ShiftKey.shift() ^ 0x1311a351),
                            (char) (ShiftKey.shift() ^ 0x1311a350)) + sqlException.getMessage());
                } else {
                    // A throw inside a catch clause is not caught by the sibling catch below, so
                    // this exception reaches the outer Throwable handler unwrapped.
                    throw sqlException;
                }
            } catch (Exception exception) {
                KonyApplication.getKonyLoggerInstance().log(2, logTag, Log.getStackTraceString(exception));
                throw new SqlExceptionWrapper(exception.toString());
            }
        } catch (Throwable thrown) {
            // Lets checked throwables leave a method that declares none; the same pattern wraps
            // every public entry point in this class.
            throw sneakyRethrow(thrown);
        }

    }

    // Constant helpers.
    public static int baseValue() {
        // These constants feed the switch and if guards in runSql, loadTable and sanitizeInput.
        // For example, 46 * (46 + 1) % 2 is 2162 % 2, which is 0, so the switch there takes case
        // 0, and (46 + 1) * 46 % 2 equals zeroValue().
        return 46;
    }

    public static int zeroValue() {
        return 0;
    }

    public static int unitValue() {
        return 1;
    }

    public static int modulusValue() {
        return 2;
    }

    /**
     * With a key set, creates the driver class named by a decoded string through reflection and
     * newInstance. Any exception along the way is logged at level 0 with its stack trace at level
     * 2 and leaves driver null. Without a key, or after a failure, DatabaseWrapper is used, so the
     * method does not return null.
     */
    private IKonySQLDatabase loadDatabaseDriver() {
        IKonySQLDatabase driver = null;
        // An encryption key selects the driver loaded by reflection.
        if (this.encryptionKey != null) {
            try {
                Class driverClass = Class.forName(EncodingUtil.decodeWithThreeKeys("",
                        (char) (ShiftKey.shift() ^ 0x1311a3dd),
                        (char) (SeedKey.seed() ^ 0x8ddd97d6),
                        (char) (MaskKey.mask() ^ 0x4ef71d97)));
                if (driverClass != null) {
                    driver = (IKonySQLDatabase)driverClass.newInstance();
                } else {
                    KonyApplication.getKonyLoggerInstance().log(0, logTag, EncodingUtil.decodeWithThreeKeys("",
                            (char) (ShiftKey.shift() ^ 0x1311a34e),
                            (char) (SeedKey.seed() ^ 0x8ddd9712),
                            (char) (MaskKey.mask() ^ 0x4ef71d96)));
                }
            } catch (Exception exception) {
                KonyApplication.getKonyLoggerInstance().log(0, logTag, EncodingUtil.decodeWithTwoKeys("",
                        (char) (ShiftKey.shift() ^ 0x1311a3e8),
                        (char) (SeedKey.seed() ^ 0x8ddd97bc)));
                KonyApplication.getKonyLoggerInstance().log(2, logTag, Log.getStackTraceString(exception));
            }
        }

        if (driver == null) {
            driver = new DatabaseWrapper();
        }

        return driver;
    }

    /**
     * Closes the connection when the bridge is garbage collected and nulls the field so a second
     * call does nothing.
     */
    @Override
    public void finalize() throws Throwable {
        if (this.database != null) {
            this.database.close();
            this.database = null;
        }

    }

    /**
     * Recreates the driver if database is null and resolves the shared path if no instance has
     * yet. It then opens the same file that openOrCreate created, with the same key and the
     * caller's readOnly flag, and returns the shared field rather than a new object.
     */
    private IKonySQLDatabase openDatabase(boolean readOnly) {
        try {
            if (this.database == null) {
                this.database = this.loadDatabaseDriver();
            }

            if (databasePath == null) {
                databasePath = PathResolver.resolveDatabasePath();
            }

            this.database.openDatabase(databasePath + EncodingUtil.decodeWithTwoKeys("",
                    (char) (SeedKey.seed() ^ 0x8ddd97bb),
                    (char) (OffsetKey.offset() ^ 0x5d60c6e3)) + this.databaseName, this.encryptionKey, readOnly);
            return this.database;
        } catch (Throwable thrown) {
            throw sneakyRethrow(thrown);
        }
    }

    /**
     * Returns the driver's version as a String only when the query text ends with a certain
     * decoded suffix, and null otherwise. It uses database as is, relying on the constructor
     * having set it. A non-String query fails the cast, and that exception is rethrown.
     */
    public Object getVersion(Object query) {
        try {
            return ((String)query).endsWith(EncodingUtil.decodeWithTwoKeys("",
                    (char) (OffsetKey.offset() ^ 0x5d60c6c3),
                    (char) (MaskKey.mask() ^ 0x4ef71d90))) ? "" + this.database.getVersion() : null;
        } catch (Throwable thrown) {
            throw sneakyRethrow(thrown);
        }
    }

    /**
     * args[1] is the statement payload. args[2] and args[3] are passed as the third and fourth
     * CacheSession arguments, each null when missing or LuaNil.nil. readOnly is stored with the
     * session.
     */
    public void enqueueRequest(Object[] args, boolean readOnly) {
        try {
            Object errorCallback = null;
            Object successCallback = null;
            if (args.length > 2 && args[2] != null && args[2] != LuaNil.nil) {
                errorCallback = args[2];
            }

            if (args.length > 3 && args[3] != null && args[3] != LuaNil.nil) {
                successCallback = args[3];
            }

            CacheSession request = new CacheSession(this, args[1], errorCallback, successCallback, readOnly);
            // Hashtable.put is synchronized on its own, so registration happens before and outside
            // the block below.
            activeTasks.put((double) request.hashCode(), request);
            // The worker swaps workerThread and takes its next task under this same lock. That way
            // a request is either added before the old worker checks the queue, or sent to the
            // replacement, and is not left in a queue nobody drains.
            synchronized (activeTasks) {
                // isAlive is false for a worker that was created but never started, such as the
                // one from the static block or the one left at the end of run, so this branch
                // makes and starts a new thread.
                if (!workerThread.isAlive()) {
                    workerThread = new DatabaseBridge.RequestWorker();
                    // pendingTasks is static, so the task is queued before start and is the first
                    // one the new thread takes.
                    workerThread.enqueue(request);
                    workerThread.start();
                } else {
                    workerThread.enqueue(request);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyRethrow(thrown);
        }

    }

    static {
        // Runs once when the class loads. It leaves the task and column maps empty, one unstarted
        // worker, and both counters at 0.
        logTag = EncodingUtil.decodeWithTwoKeys("",
                (char) (SeedKey.seed() ^ 0x8ddd9754),
                (char) (MaskKey.mask() ^ 0x4ef71d92));
        activeTasks = new Hashtable<>();
        databasePath = null;
        workerThread = null;
        columnTypes = null;
        columnTypes = new LinkedHashMap<>();
        workerThread = new DatabaseBridge.RequestWorker();
        callCount = 0;
        taskCount = 0;
    }

    /**
     * Runs the SQL statement in args[1], binding the values of the optional table in args[2].
     */
    public QueryResult runSql(IKonySQLDatabase db, Object args[], IKonySQLStatement statement) {
        try {
            KonyApplication.getKonyLoggerInstance().log(0, logTag, StringCipher.decodeTwoKeys("",
                    (char) (KeySource8ddd.key() ^ 0x8ddd97ca),
                    (char) (KeySource4ef7.key() ^ 0x4ef71d96)) + args[1].toString());
            // The lower-cased copy is used only for the prefix tests; the database always receives
            // the original args[1], so letter case inside literals is kept.
            String queryStr = ((String) args[1]).toLowerCase();
            Object data[] = null;
            if (args.length > 2 && args[2] != null && args[2] != LuaNil.nil) {
                LuaTable varArray = (LuaTable) args[2];
                int size = varArray.list.size();
                data = new Object[size];
                for (int index = 0; index < size; index++) {
                    Object element = varArray.list.elementAt(index);
                    int seed = baseValue();
                    switch (seed * (seed + unitValue()) % modulusValue()) {
                        case 0:
                            break;
                        default: {
                            int unused = 1 + 2;
                            break;
                        }
                    }
                    // LuaNil.nil entries become Java null, so data has one slot per list element,
                    // in list order.
                    data[index] = (element == LuaNil.nil) ? null : element;
                }
                KonyApplication.getKonyLoggerInstance().log(0, logTag, StringCipher.decodeThreeKeys("",
                        (char) (KeySource5d60.key() ^ 0x5d60c6a3),
                        (char) (KeySource5d60.key() ^ 0x5d60c662),
                        (char) (KeySource4ef7.key() ^ 0x4ef71d97)) + (LuaTable) args[2]);
            } else {
                KonyApplication.getKonyLoggerInstance().log(0, logTag, StringCipher.decodeTwoKeys("",
                        (char) (KeySource5d60.key() ^ 0x5d60c698),
                        (char) (KeySource5d60.key() ^ 0x5d60c6e7)));
            }
            // Starts with a 0.0 entry that the query path overwrites with the row count; the other
            // paths leave it at 0.0.
            LuaTable metaDataTable = new LuaTable();
            metaDataTable.setTable(StringCipher.decodeTwoKeys("",
                    (char) (KeySource8ddd.key() ^ 0x8ddd9730),
                    (char) (KeySource8ddd.key() ^ 0x8ddd97ba)), new Double(0.0));
            QueryResult queryResult = new QueryResult();
            queryResult.setTable(StringCipher.decodeTwoKeys("",
                    (char) (KeySource4ef7.key() ^ 0x4ef71df9),
                    (char) (KeySource1311.key() ^ 0x1311a354)), LuaNil.nil);
            queryResult.setTable(StringCipher.decodeTwoKeys("",
                    (char) (KeySource4ef7.key() ^ 0x4ef71d84),
                    (char) (KeySource8ddd.key() ^ 0x8ddd97b8)), new Double(0.0));
            queryResult.setTable(StringCipher.decodeTwoKeys("",
                    (char) (KeySource8ddd.key() ^ 0x8ddd976a),
                    (char) (KeySource4ef7.key() ^ 0x4ef71d91)), metaDataTable);
            // Binds each value by position and calls executeInsert. The returned long is stored as
            // a Double, and a second entry is set to 1.0.
            if (queryStr.startsWith(StringCipher.decodeTwoKeys("",
                    (char) (KeySource4ef7.key() ^ 0x4ef71df3),
                    (char) (KeySource1311.key() ^ 0x1311a356)))) {
                if (data != null) {
                    for (int i = 0; i < data.length; i++) {
                        // Statement parameter positions start at 1, so data[0] is bound to
                        // position 1, data[1] to position 2, and so on.
                        statement.bindObjectToProgram((i + 1), data[i]);
                    }
                }
                long res = statement.executeInsert();
                queryResult.setTable(StringCipher.decodeThreeKeys("",
                        (char) (KeySource4ef7.key() ^ 0x4ef71d93),
                        (char) (KeySource8ddd.key() ^ 0x8ddd975d),
                        (char) (KeySource1311.key() ^ 0x1311a351)), new Double(res));
                queryResult.setTable(StringCipher.decodeThreeKeys("",
                        (char) (KeySource8ddd.key() ^ 0x8ddd9717),
                        (char) (KeySource1311.key() ^ 0x1311a33f),
                        (char) (KeySource8ddd.key() ^ 0x8ddd97bb)), new Double(1.0));
            } else if (queryStr.startsWith(StringCipher.decodeTwoKeys("",
                    (char) (KeySource1311.key() ^ 0x1311a335),
                    (char) (KeySource8ddd.key() ^ 0x8ddd97b7)))) {
                // rawQuery takes String arguments, so each value is converted with toString and
                // nulls stay null. For example, a list of 5.0 and "a" becomes "5.0" and "a".
                String[] selectionArgs = null;
                if (data != null) {
                    selectionArgs = new String[data.length];
                    for (int i = 0; i < data.length; i++) {
                        selectionArgs[i] = data[i] == null ? null : data[i].toString();
                    }
                }
                IKonySQLCursor cur = db.rawQuery((String) args[1], selectionArgs);
                // Rows are only read when args[3] is given or alwaysFetch is set
                if ((args.length > 3 && args[3] != LuaNil.nil) || alwaysFetch) {
                    // The row count comes from the cursor before any row is read, and the metadata
                    // table is stored again under another key in the result.
                    metaDataTable.setTable(StringCipher.decodeTwoKeys("",
                            (char) (KeySource8ddd.key() ^ 0x8ddd9721),
                            (char) (KeySource4ef7.key() ^ 0x4ef71d94)), new Double(cur.getCount()));
                    queryResult.setTable(StringCipher.decodeThreeKeys("",
                            (char) (KeySource4ef7.key() ^ 0x4ef71d87),
                            (char) (KeySource1311.key() ^ 0x1311a308),
                            (char) (KeySource8ddd.key() ^ 0x8ddd97b9)), metaDataTable);

                    LuaTable resTable = new LuaTable();

                    // When the cursor has no first row, an empty row table is still assigned, so
                    // getRow on any index fails instead of reading stale data.
                    if (cur.moveToFirst()) {
                        int columnCount = cur.getColumnCount();
                        boolean fallback = false;
                        // loadTable receives the whole statement text, not a table name, and pulls
                        // the table name out of it itself.
                        if (cur.isInstanceOfAbstractWindowedCursor() == false) {
                            // Without a windowed cursor the declared column types are used instead
                            loadTable(db, (String) args[1]);
                            if ((baseValue() + unitValue()) * baseValue() % modulusValue()
                                    != zeroValue()) {
                                int unused = 1 + 2;
                            }
                            fallback = true;
                        }
                        // Each row becomes a LuaTable keyed by column name and appended in cursor
                        // order, so index n in getRow is the (n+1)th row returned.
                        do {
                            LuaTable row = new LuaTable();
                            for (int i = 0; i < columnCount; ++i) {
                                if (!fallback) {
                                    try {
                                        // The typed checks run in a fixed order: long, float,
                                        // blob, null, then string. If any cursor call throws, the
                                        // value is read again as a string.
                                        if (cur.isLong(i)) {
                                            row.setTable(cur.getColumnName(i), cur.getLong(i));
                                        } else if (cur.isFloat(i)) {
                                            row.setTable(cur.getColumnName(i), cur.getFloat(i));
                                        } else if (cur.isBlob(i)) {
                                            row.setTable(cur.getColumnName(i), cur.getBlob(i));
                                        } else if (cur.isNull(i)) {
                                            row.setTable(cur.getColumnName(i), JSNull.jsNull);
                                        } else {
                                            row.setTable(cur.getColumnName(i), cur.getString(i));
                                        }
                                        continue;
                                    } catch (Exception e) {
                                        // falls back to the string value below
                                    }
                                    row.setTable(cur.getColumnName(i), cur.getString(i));
                                    continue;
                                }
                                // Fallback path. A column name missing from columnTypes gives
                                // null, so equalsIgnoreCase throws NullPointerException and the
                                // catch below stores the string value.
                                String columnType;
                                try {
                                    columnType = columnTypes.get(cur.getColumnName(i));
                                    if (columnType.equalsIgnoreCase(StringCipher.decodeTwoKeys("",
                                            (char) (KeySource5d60.key() ^ 0x5d60c6f8),
                                            (char) (KeySource4ef7.key() ^ 0x4ef71d93)))) {
                                        row.setTable(cur.getColumnName(i), cur.getString(i));
                                        continue;
                                    }
                                } catch (Exception e) {
                                    row.setTable(cur.getColumnName(i), cur.getString(i));
                                    continue;
                                }
                                if ((baseValue() + unitValue()) * baseValue() % modulusValue()
                                        != zeroValue()) {
                                    int unused = 1 + 2;
                                }
                                try {
                                    // Two type labels are parsed from the string form into a
                                    // Double. A NumberFormatException, or a NullPointerException
                                    // from a null string, falls to the catch and stores the raw
                                    // string. Another label gives the blob, another JSNull, and
                                    // anything else the string.
                                    if (columnType.equalsIgnoreCase(StringCipher.decodeThreeKeys("",
                                            (char) (KeySource4ef7.key() ^ 0x4ef71d4d),
                                            (char) (KeySource1311.key() ^ 0x1311a3a2),
                                            (char) (KeySource1311.key() ^ 0x1311a351)))
                                            || columnType.equalsIgnoreCase(StringCipher.decodeThreeKeys("",
                                            (char) (KeySource8ddd.key() ^ 0x8ddd9796),
                                            (char) (KeySource4ef7.key() ^ 0x4ef71d63),
                                            (char) (KeySource8ddd.key() ^ 0x8ddd97bf)))) {
                                        Double number = Double.parseDouble(cur.getString(i));
                                        row.setTable(cur.getColumnName(i), number);
                                    } else if (columnType.equalsIgnoreCase(StringCipher.decodeTwoKeys("",
                                            (char) (KeySource8ddd.key() ^ 0x8ddd97a2),
                                            (char) (KeySource1311.key() ^ 0x1311a352)))) {
                                        row.setTable(cur.getColumnName(i), cur.getBlob(i));
                                    } else if (columnType.equalsIgnoreCase(StringCipher.decodeTwoKeys("",
                                            (char) (KeySource1311.key() ^ 0x1311a3b0),
                                            (char) (KeySource4ef7.key() ^ 0x4ef71d93)))) {
                                        row.setTable(cur.getColumnName(i), JSNull.jsNull);
                                    } else {
                                        row.setTable(cur.getColumnName(i), cur.getString(i));
                                    }
                                } catch (Exception e) {
                                    row.setTable(cur.getColumnName(i), cur.getString(i));
                                }
                            }

                            resTable.add(row);
                        } while (cur.moveToNext());
                    }
                    // Rows live in a separate field from the entries set above; only this path
                    // assigns it, which is what getRow and fetchRow read.
                    queryResult.assignTable(resTable);
                }
                cur.close();
            } else if (!queryStr.startsWith(StringCipher.decodeTwoKeys("",
                    (char) (KeySource4ef7.key() ^ 0x4ef71d4b),
                    (char) (KeySource4ef7.key() ^ 0x4ef71d98)))
                    && !queryStr.startsWith(StringCipher.decodeTwoKeys("",
                    (char) (KeySource8ddd.key() ^ 0x8ddd97c5),
                    (char) (KeySource1311.key() ^ 0x1311a353)))) {
                if (data != null) {
                    db.execSQL((String) args[1], data);
                } else {
                    db.execSQL((String) args[1]);
                }
                // The change count is recorded only on SDK levels below HONEYCOMB; on newer levels
                // this path returns just the skeleton entries.
                if (KonyMain.mSDKVersion < Build.VERSION_CODES.HONEYCOMB) {
                    int res = db.getLastChangeCount();
                    queryResult.setTable(StringCipher.decodeTwoKeys("",
                            (char) (KeySource5d60.key() ^ 0x5d60c66e),
                            (char) (KeySource1311.key() ^ 0x1311a35f)), (double) res);
                }
            } else {
                // Statements with either prefix run through executeUpdateDelete with the original
                // text and bind values, and the affected-row count is stored as a double. On
                // failure the SDK level and stack trace are logged and the exception is rethrown.
                try {
                    int res = statement.executeUpdateDelete(db, (String) args[1], data);
                    queryResult.setTable(StringCipher.decodeThreeKeys("",
                            (char) (KeySource1311.key() ^ 0x1311a342),
                            (char) (KeySource5d60.key() ^ 0x5d60c6f3),
                            (char) (KeySource4ef7.key() ^ 0x4ef71d92)), (double) res);
                    KonyApplication.getKonyLoggerInstance().log(0, logTag, StringCipher.decodeTwoKeys("",
                            (char) (KeySource8ddd.key() ^ 0x8ddd97d3),
                            (char) (KeySource4ef7.key() ^ 0x4ef71d94)) + KonyMain.mSDKVersion
                            + StringCipher.decodeThreeKeys("",
                            (char) (KeySource5d60.key() ^ 0x5d60c65d),
                            (char) (KeySource4ef7.key() ^ 0x4ef71d90),
                            (char) (KeySource5d60.key() ^ 0x5d60c6e2)) + res);
                } catch (Exception e) {
                    KonyApplication.getKonyLoggerInstance().log(0, logTag, new StringBuilder()
                            .append(StringCipher.decodeThreeKeys("",
                                    (char) (KeySource5d60.key() ^ 0x5d60c619),
                                    (char) (KeySource8ddd.key() ^ 0x8ddd97ec),
                                    (char) (KeySource8ddd.key() ^ 0x8ddd97b8)))
                            .append(KonyMain.mSDKVersion)
                            .append(StringCipher.decodeTwoKeys("",
                                    (char) (KeySource8ddd.key() ^ 0x8ddd97c4),
                                    (char) (KeySource5d60.key() ^ 0x5d60c6e3)))
                            .toString());
                    KonyApplication.getKonyLoggerInstance().log(2, logTag, Log.getStackTraceString(e));
                    throw e;
                }
            }
            return queryResult;
        } catch (Throwable thrown) {
            throw sneakyRethrow(thrown);
        }
    }


    /**
     * Extracts the table name from the given statement, queries it and fills
     * columnTypes from two columns of each result row.
     */
    private void loadTable(IKonySQLDatabase db, String tableName) {
        // indexOf returns -1 when the marker is absent. The substring then starts at the marker's
        // length minus one instead of failing, and the text is trimmed.
        String lower = tableName.toLowerCase();
        String afterFrom = lower.substring(lower.indexOf(StringDecoder.decode("",
            (char)(CharCipherTwo.key()^0x4ef71da3),
            (char)(CharCipherThree.key()^0x8ddd97b8))) + StringDecoder.decodeAll("",
            (char)(CharCipherOne.key()^0x5d60c6be),
            (char)(CharCipherTwo.key()^0x4ef71d2d),
            (char)(CharCipherTwo.key()^0x4ef71d96)).length()).trim();

        int parenIdx = afterFrom.indexOf(StringDecoder.decodeAll("",
            (char)(CharCipherThree.key()^0x8ddd97d3),
            (char)(CharCipherFour.key()^0x1311a33c),
            (char)(CharCipherFour.key()^0x1311a355)));
        // The name is cut at the second marker only when it appears after position 0; otherwise
        // the whole remainder is used.
        String name = parenIdx > 0 ? afterFrom.substring(0, parenIdx).trim() : afterFrom;

        // Cleared before querying, so types from the previous table never leak into this lookup,
        // even when the query below fails.
        columnTypes.clear();
        IKonySQLCursor cursor = null;
        try {
            String query = StringDecoder.decodeAll("",
                (char)(CharCipherFour.key()^0x1311a364),
                (char)(CharCipherFour.key()^0x1311a3ee),
                (char)(CharCipherTwo.key()^0x4ef71d91)) + name + StringDecoder.decode("",
                (char)(CharCipherOne.key()^0x5d60c6c0),
                (char)(CharCipherOne.key()^0x5d60c6e3));

            if ((baseValue() + unitValue()) * baseValue() % modulusValue()
                    != zeroValue()) {
                int i = (-27 + 75) * 16;
            }

            cursor = db.rawQuery(query, null);

            // Both column indexes are looked up by decoded names on the result of the metadata
            // query built above.
            int nameIdx = cursor.getColumnIndex(StringDecoder.decode("",
                (char)(CharCipherOne.key()^0x5d60c6ad),
                (char)(CharCipherFour.key()^0x1311a351)));
            int typeIdx = cursor.getColumnIndex(StringDecoder.decodeAll("",
                (char)(CharCipherTwo.key()^0x4ef71d75),
                (char)(CharCipherThree.key()^0x8ddd976c),
                (char)(CharCipherTwo.key()^0x4ef71d94)));

            while (cursor.moveToNext()) {
                // Each row maps the name column to the sanitized type column. A later row with the
                // same name overwrites the earlier one.
                columnTypes.put(cursor.getString(nameIdx), sanitizeInput(cursor.getString(typeIdx)));
            }
            cursor.close();
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(0, logTag,
                StringDecoder.decodeAll("",
                (char)(CharCipherFour.key()^0x1311a32f),
                (char)(CharCipherFour.key()^0x1311a3dc),
                (char)(CharCipherThree.key()^0x8ddd97be)) + name);
            KonyApplication.getKonyLoggerInstance().log(2, logTag, Log.getStackTraceString(e));
            if (cursor != null) cursor.close();
        }
    }


    /**
     * Upper-cases the declared type, then tests it against three decoded substring lists in order.
     * A match in the first list returns one fixed label, the second list another, and the third a
     * third; with no match the upper-cased input is returned. The first matching list wins, so
     * list order decides the label. A null input throws NullPointerException, which loadTable
     * catches.
     */
    private String sanitizeInput(String input) {
        String sanitized = input.toUpperCase();
        // Checked first, so a type containing any of these substrings gets this list's label even
        // if it also matches a later list.
        String[] blocked = new String[11];
        blocked[0] = StringDecoder.decodeThree("",
                (char) (AlphaKey.value() ^ 0x5d60c623),
                (char) (AlphaKey.value() ^ 0x5d60c689),
                (char) (AlphaKey.value() ^ 0x5d60c6e2));
        blocked[1] = StringDecoder.decodeThree("",
                (char) (BetaKey.value() ^ 0x8ddd9746),
                (char) (AlphaKey.value() ^ 0x5d60c654),
                (char) (AlphaKey.value() ^ 0x5d60c6e6));
        char firstChar = (char) (AlphaKey.value() ^ 0x5d60c62d);
        int secondKey = GammaKey.value();
        // opaque branch, both outcomes continue the same way
        int seed = baseValue();
        switch (seed * (seed + unitValue()) % modulusValue()) {
            case 0:
                break;
            default:
                {
                    int unused = (-68 - 55) * 78;
                    break;
                }
        }
        blocked[2] = StringDecoder.decodeThree("",
                firstChar, (char) (secondKey ^ 0x1311a348),
                (char) (BetaKey.value() ^ 0x8ddd97bf));
        blocked[3] = StringDecoder.decodeTwo("",
                (char) (BetaKey.value() ^ 0x8ddd9779),
                (char) (BetaKey.value() ^ 0x8ddd97ba));
        blocked[4] = StringDecoder.decodeThree("",
                (char) (DeltaKey.value() ^ 0x4ef71d12),
                (char) (AlphaKey.value() ^ 0x5d60c625),
                (char) (DeltaKey.value() ^ 0x4ef71d94));
        blocked[5] = StringDecoder.decodeTwo("",
                (char) (BetaKey.value() ^ 0x8ddd97cf),
                (char) (AlphaKey.value() ^ 0x5d60c6e4));
        blocked[6] = StringDecoder.decodeTwo("",
                (char) (AlphaKey.value() ^ 0x5d60c61c),
                (char) (DeltaKey.value() ^ 0x4ef71d94));
        blocked[7] = StringDecoder.decodeThree("",
                (char) (BetaKey.value() ^ 0x8ddd978f),
                (char) (BetaKey.value() ^ 0x8ddd9719),
                (char) (GammaKey.value() ^ 0x1311a353));
        blocked[8] = StringDecoder.decodeTwo("",
                (char) (BetaKey.value() ^ 0x8ddd977e),
                (char) (DeltaKey.value() ^ 0x4ef71d94));
        blocked[9] = StringDecoder.decodeThree("",
                (char) (GammaKey.value() ^ 0x1311a372),
                (char) (BetaKey.value() ^ 0x8ddd977f),
                (char) (DeltaKey.value() ^ 0x4ef71d94));
        blocked[10] = StringDecoder.decodeTwo("",
                (char) (DeltaKey.value() ^ 0x4ef71d4a),
                (char) (AlphaKey.value() ^ 0x5d60c6ea));
        // FL = fallback
        String[] lookupFL = new String[10];
        lookupFL[0] = StringDecoder.decodeTwo("",
                (char) (DeltaKey.value() ^ 0x4ef71d9b),
                (char) (AlphaKey.value() ^ 0x5d60c6e3));
        lookupFL[1] = StringDecoder.decodeTwo("",
                (char) (AlphaKey.value() ^ 0x5d60c65d),
                (char) (BetaKey.value() ^ 0x8ddd97bf));
        lookupFL[2] = StringDecoder.decodeThree("",
                (char) (BetaKey.value() ^ 0x8ddd97cb),
                (char) (AlphaKey.value() ^ 0x5d60c68d),
                (char) (AlphaKey.value() ^ 0x5d60c6e6));
        lookupFL[3] = StringDecoder.decodeThree("",
                (char) (DeltaKey.value() ^ 0x4ef71dd2),
                (char) (DeltaKey.value() ^ 0x4ef71df8),
                (char) (BetaKey.value() ^ 0x8ddd97b8));
        lookupFL[4] = StringDecoder.decodeThree("",
                (char) (AlphaKey.value() ^ 0x5d60c670),
                (char) (BetaKey.value() ^ 0x8ddd9748),
                (char) (GammaKey.value() ^ 0x1311a352));
        lookupFL[5] = StringDecoder.decodeTwo("",
                (char) (BetaKey.value() ^ 0x8ddd9768),
                (char) (DeltaKey.value() ^ 0x4ef71d98));
        lookupFL[6] = StringDecoder.decodeThree("",
                (char) (GammaKey.value() ^ 0x1311a3ae),
                (char) (BetaKey.value() ^ 0x8ddd978f),
                (char) (DeltaKey.value() ^ 0x4ef71d91));
        lookupFL[7] = StringDecoder.decodeTwo("",
                (char) (GammaKey.value() ^ 0x1311a34d),
                (char) (GammaKey.value() ^ 0x1311a350));
        lookupFL[8] = StringDecoder.decodeTwo("",
                (char) (AlphaKey.value() ^ 0x5d60c64b),
                (char) (GammaKey.value() ^ 0x1311a35f));
        lookupFL[9] = StringDecoder.decodeThree("",
                (char) (DeltaKey.value() ^ 0x4ef71df1),
                (char) (AlphaKey.value() ^ 0x5d60c619),
                (char) (BetaKey.value() ^ 0x8ddd97b8));
        // Checked only after the two lists above have found no match.
        String[] lastLookup = new String[5];
        lastLookup[0] = StringDecoder.decodeTwo("",
                (char) (DeltaKey.value() ^ 0x4ef71de4),
                (char) (BetaKey.value() ^ 0x8ddd97b8));
        lastLookup[1] = StringDecoder.decodeTwo("",
                (char) (GammaKey.value() ^ 0x1311a3f2),
                (char) (DeltaKey.value() ^ 0x4ef71d93));
        lastLookup[2] = StringDecoder.decodeThree("",
                (char) (GammaKey.value() ^ 0x1311a395),
                (char) (GammaKey.value() ^ 0x1311a346),
                (char) (BetaKey.value() ^ 0x8ddd97bd));
        lastLookup[3] = StringDecoder.decodeThree("",
                (char) (DeltaKey.value() ^ 0x4ef71d9b),
                (char) (DeltaKey.value() ^ 0x4ef71d7c),
                (char) (AlphaKey.value() ^ 0x5d60c6e1));
        lastLookup[4] = StringDecoder.decodeTwo("",
                (char) (AlphaKey.value() ^ 0x5d60c6cd),
                (char) (BetaKey.value() ^ 0x8ddd97b9));

        // These returned labels are the values runSql compares against with equalsIgnoreCase on
        // its fallback path.
        for (int index = 0, count = blocked.length; index < count; index++) {
            if (sanitized.contains(blocked[index])) {
                return StringDecoder.decodeThree("",
                        (char) (AlphaKey.value() ^ 0x5d60c617),
                        (char) (GammaKey.value() ^ 0x1311a3cf),
                        (char) (GammaKey.value() ^ 0x1311a356));
            }
        }
        for (String s : lookupFL) {
            if (sanitized.contains(s)) {
                return StringDecoder.decodeTwo("",
                        (char) (DeltaKey.value() ^ 0x4ef71d9e),
                        (char) (AlphaKey.value() ^ 0x5d60c6e4));
            }
        }
        int lengthLast = lastLookup.length;
        for (int index = 0; index < lengthLast; index++) {
            if (sanitized.contains(lastLookup[index])) {
                char resultFirst = (char) (BetaKey.value() ^ 0x8ddd972f);
                int resultSecond = DeltaKey.value() ^ 0x4ef71d91;
                // opaque branch, both outcomes continue the same way
                int seedAgain = baseValue();
                switch (seedAgain * (seedAgain + unitValue()) % modulusValue()) {
                    case 0:
                        break;
                    default:
                        {
                            int unused = (-95 - 81) * -1;
                            break;
                        }
                }
                return StringDecoder.decodeTwo("", resultFirst, (char) resultSecond);
            }
        }
        // Unmatched types come back upper-cased, and runSql treats them as strings.
        return sanitized;
    }
	
	/**
	 * Drains the static pendingTasks queue on one background thread. Because the queue is static,
	 * tasks stay in place when one worker instance is swapped for another.
	 */
	private static class RequestWorker extends Thread {
		private static Queue<CacheSession> pendingTasks = new LinkedList<CacheSession>();
		public static int workerGuardExpected = 0;
		public static int workerGuardStep = 1;
		public static int workerGuardModulus = 2;
		public static int workerGuardBase = 85;
		
		private RequestWorker() {}
		
		@Override
		public void run() {
			// A one-element array lets the local ExecuteRunnable read the current session. The
			// array reference is final, as captured locals must be, while its slot changes on each
			// pass.
			CacheSession[] sessions = { takeTask() };
			while (sessions[0] != null) {
				/* Active sessions are executed through their own thread handler;
				 * the others are executed directly on this worker thread.
				 */
				if (sessions[0].isActive()) {
					class ExecuteRunnable implements Runnable {
						@Override
						public void run() {
							sessions[0].execute();
						}
					}
					RunnableWrapper runnable = new RunnableWrapper(new ExecuteRunnable());
					// The session runs on its own thread handler, and the worker calls
					// awaitCompletion before taking the next task.
					sessions[0].threadHandler.post(runnable);
					runnable.awaitCompletion();
				} else {
					sessions[0].execute();
				}
				synchronized (activeTasks) {
					// A null result means the queue was empty, which ends this worker; a new
					// worker in its place is started by the next enqueueRequest.
					sessions[0] = takeTask();
					if (sessions[0] == null) workerThread = new DatabaseBridge.RequestWorker();
				}
			}
		}
		
		/**
		 * Counts every queued task. On each tenth call, the task's threadHandler is passed to the
		 * VM call shown, a garbage collection is requested and the counter returns to 0. For
		 * example, calls 1 to 9 only queue their task, call 10 also does that extra work, and the
		 * next such call is the twentieth.
		 */
		public synchronized void enqueue(CacheSession task) {
			taskCount++;
			if (taskCount%10 == 0) {
				KonyMain.getVM().Ћ040B040B040BЋЋЋЋ(task.threadHandler);
				System.gc();
				taskCount = 0;
			}
			pendingTasks.add(task);
		}
		
		public static int workerGuardSeed() {
			return 29;
		}
		
		/**
		 * LinkedList.remove throws NoSuchElementException when empty, which becomes null. run
		 * treats that null as the signal to stop and leave a fresh worker in workerThread.
		 */
		public synchronized CacheSession takeTask() {
			try {
				return pendingTasks.remove();
			} catch (NoSuchElementException empty) {
				return null;
			} catch (Exception ex) {
				throw ex;
			}
		}
		
		public static int workerGuardDivisor() {
			return 2;
		}
		
		private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T { throw (T) t; }
	}

	/**
	 * A JSTable result whose row list is held apart from its entries. Only the query path of
	 * runSql fills it through assignTable.
	 */
	public class QueryResult extends JSTable {
		private LuaTable table = null;
		
		/**
		 * Private, so only DatabaseBridge code creates results.
		 */
		private QueryResult() {}
		
		public void assignTable(LuaTable table) {
			this.table = table;
		}
		
		public static int rowGuardBase() {
			return 55;
		}
		
		public static int rowGuardExpected() {
			return 0;
		}
		
		public static int rowGuardStep() {
			return 1;
		}
		
		public static int rowGuardModulus() {
			return 2;
		}
		
		/**
		 * Reads a zero-based row from the assigned list. If no row table was assigned, table is
		 * null and this throws.
		 */
		public LuaTable getRow(int rowIndex) {
			return (LuaTable)this.table.list.elementAt(rowIndex);
		}
	}
	
	public void changeVersion(Object[] args) {
		// Does nothing.
	}
	
	/**
	 * args[1] must be a QueryResult and args[2] a Double. intValue truncates the index, so 2.9
	 * reads row 2. The row comes back as the only element of a new array.
	 */
	public static Object[] fetchRow(Object[] args) {
		LuaTable row = ((QueryResult) args[1]).getRow(((Double) args[2]).intValue());
		return new Object[] { row };
	}
	
	public static String getLogTag() {
		return logTag;
	}
	
	/**
	 * Static access to the private openDatabase for code holding a bridge reference; it returns
	 * that bridge's shared connection object.
	 */
	public static IKonySQLDatabase openDatabaseFor(DatabaseBridge bridge, boolean readOnly) {
		return bridge.openDatabase(readOnly);
	}
	
	/**
	 * At each call site T is inferred as an unchecked type, so any Throwable leaves without a
	 * throws clause. The RuntimeException return type lets callers write throw sneakyRethrow(t),
	 * which ends the path with no return needed after it.
	 */
	static <T extends Throwable> RuntimeException sneakyRethrow(Throwable t) throws T { throw (T) t; }
}

package app.database;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.db.IKonySQLDatabase;
import com.solvavo.api.db.IKonySQLException;
import com.solvavo.vm.LuaNil;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.LinkedHashMap;

public class DatabaseBridge implements Serializable {
    public static int callCount;
    
    private static String logTag;
    private String databaseName = null;
    public IKonySQLDatabase database = null;
    public boolean alwaysFetch = false;
    public static int taskCount;
    public static Hashtable<Double, VisitorThread> resultRows;
    public static String databasePath;
    private static LinkedHashMap<String, String> columnTypes;
    public static DatabaseBridge.RequestWorker workerThread;
    private String encryptionKey = null;

    public DatabaseBridge(Object[] args) {
        databaseName = (String)args[0];
        if (args.length > 4 && args[4] != null && args[4] != LuaNil.nil) {
            encryptionKey = args[4].toString();
        }

        openOrCreate();
    }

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
                    throw sqlException;
                }
            } catch (Exception exception) {
                KonyApplication.getKonyLoggerInstance().log(2, logTag, Log.getStackTraceString(exception));
                throw new SqlExceptionWrapper(exception.toString());
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }

    }

    // Constant helpers.
    public static int baseValue() {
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

    @Override
    public void finalize() throws Throwable {
        if (this.database != null) {
            this.database.close();
            this.database = null;
        }

    }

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
            throw sneakyThrow(thrown);
        }
    }

    public Object getVersion(Object query) {
        try {
            return ((String)query).endsWith(EncodingUtil.decodeWithTwoKeys("",
                    (char) (OffsetKey.offset() ^ 0x5d60c6c3),
                    (char) (MaskKey.mask() ^ 0x4ef71d90))) ? "" + this.database.getVersion() : null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void enqueueRequest(Object[] args, boolean flag) {
        try {
            Object firstOption = null;
            Object secondOption = null;
            if (args.length > 2 && args[2] != null && args[2] != LuaNil.nil) {
                firstOption = args[2];
            }

            if (args.length > 3 && args[3] != null && args[3] != LuaNil.nil) {
                secondOption = args[3];
            }

            DatabaseBridge.VisitorThread request = new DatabaseBridge.VisitorThread(args[1], firstOption, secondOption, flag);
            resultRows.put((double) request.hashCode(), request);
            synchronized (resultRows) {
                if (!workerThread.isAlive()) {
                    workerThread = new DatabaseBridge.RequestWorker();
                    workerThread.enqueue(request);
                    workerThread.start();
                } else {
                    workerThread.enqueue(request);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }

    }

    static {
        logTag = EncodingUtil.decodeWithTwoKeys("",
                (char) (SeedKey.seed() ^ 0x8ddd9754),
                (char) (MaskKey.mask() ^ 0x4ef71d92));
        resultRows = new Hashtable<>();
        databasePath = null;
        workerThread = null;
        columnTypes = null;
        columnTypes = new LinkedHashMap<>();
        workerThread = new DatabaseBridge.RequestWorker();
        callCount = 0;
        taskCount = 0;
    }
}

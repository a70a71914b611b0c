/*
 * Wraps an Android SQLiteDatabase behind the IKonySQLDatabase interface so callers can open,
 * query, execute SQL and run transactions without touching the platform class. One of the two open
 * methods must run first, since every other method uses the database field they set, and close
 * clears it again. Platform SQL failures are rethrown as SqlExceptionWrapper. The public static
 * counters are shared by all instances and are updated by the methods as they run.
 */
package app.database;

import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQuery;
import android.os.Build;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyLogger;
import com.solvavo.android.KonyMain;
import com.solvavo.api.db.IKonySQLCursor;
import com.solvavo.api.db.IKonySQLDatabase;
import com.solvavo.api.db.IKonySQLStatement;

import java.lang.reflect.Method;

public class DatabaseWrapper implements IKonySQLDatabase {
    /**
     * Assigned once during class initialization from StringDecoder and never changed afterwards.
     */
    private static final String DECODED_TEXT;
    /**
     * Null until openOrCreateDatabase or openDatabase succeeds, and null again after close; the
     * other methods dereference it without a check.
     */
    private SQLiteDatabase database = null;
    /**
     * Stays null below SDK 11, because the openOrCreateDatabase overload that takes a
     * DatabaseErrorHandler exists only from that level.
     */
    private static CorruptionHandler errorHandler;
    /**
     * Shared by all instances; with the starting values (36 + 1) * 36 % 2 is 0, which equals
     * expected, so the checks in the methods find no mismatch at first.
     */
    public static int state = 36;
    public static int expected = 0;
    public static int step = 1;
    public static int modulus = 2;

    // Error handler that leaves a corrupted database alone.
    private static class CorruptionHandler implements DatabaseErrorHandler {
        private CorruptionHandler() {
        }

        /**
         * The switch value is 4 * 5 % 2 = 0, so the loop breaks at once and returns without
         * touching dbObj or its files.
         */
        public void onCorruption(SQLiteDatabase dbObj) {
            while (true) {
                switch (4 * (4 + 1) % 2) {
                    case 0:
                        break;
                    case 1:
                        continue;
                    default:
                        continue;
                }
                return;
            }
        }
    }

    static {
        DECODED_TEXT = StringDecoder.decode("", (char) (SeedKey.value() ^ 0x4ef71dca), (char) (MaskKey.value() ^ 0x1311a399), (char) (MaskKey.value() ^ 0x1311a356));
        errorHandler = null;
        // A single handler instance is created here and reused for every database opened through
        // openOrCreateDatabase.
        if (KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB) {
            errorHandler = new CorruptionHandler();
            int i = state;
            switch (i * (i + step) % modulus) {
                case 0:
                    break;
                default:
                    int i2 = (71 + 123) * 71;
                    state = nextState();
                    expected = 37;
                    break;
            }
        }
    }

    @Override
    public IKonySQLDatabase openOrCreateDatabase(String name, String psswrd) {
        // Mode 0 is Context.MODE_PRIVATE; the psswrd argument is not passed to the platform, so
        // the file is opened without it.
        try {
            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB) {
                this.database = KonyMain.getAppContext().openOrCreateDatabase(name, 0, null, errorHandler);
            } else {
                this.database = KonyMain.getAppContext().openOrCreateDatabase(name, 0, null);
            }
        } catch (SQLiteException e) {
            // Only SQLiteException is translated; any other exception escapes unchanged.
            throw new SqlExceptionWrapper(e);
        } catch (Exception e2) {
            throw e2;
        }
        if ((state + step) * state % modulus != expected) {
            int i = 1 + 2;
            state = nextState();
            expected = 45;
        }
        // Returns this so the caller can chain further calls on the same wrapper.
        return this;
    }

    /**
     * Always returns 47, so every assignment from it sets the same value.
     */
    public static int nextState() {
        return 47;
    }

    @Override
    public IKonySQLDatabase openDatabase(String name, String psswrd, boolean readOnly) {
        // Resolves the bare name inside the app's private database directory, which is where
        // openOrCreateDatabase also places it.
        String tmpName = KonyMain.getAppContext().getDatabasePath(name).getPath();
        try {
            if (readOnly) {
                // Flag 1 is SQLiteDatabase.OPEN_READONLY; no create flag is given, so a missing
                // file raises SQLiteException rather than creating one.
                this.database = SQLiteDatabase.openDatabase(tmpName, null, 1);
            } else {
                while (true) {
                    // 4 * 5 % 2 is 0, so the read-write open in case 0 runs once and the outer
                    // break leaves the loop.
                    switch (4 * (4 + 1) % 2) {
                        case 0:
                            // Flag 0 is SQLiteDatabase.OPEN_READWRITE, and no DatabaseErrorHandler
                            // is passed on this path.
                            this.database = SQLiteDatabase.openDatabase(tmpName, null, 0);
                            break;
                        case 1:
                            continue;
                        default:
                            continue;
                    }
                    break;
                }
            }
            return this;
        } catch (SQLiteException e) {
            SqlExceptionWrapper conObj = new SqlExceptionWrapper(e);
            if ((state + step) * state % modulus != expected) {
                int i = (73 - 66) * -68;
                state = 79;
                expected = nextState();
            }
            throw conObj;
        }
    }

    @Override
    public void close() {
        // Checking for null makes a second close, or a close before any open, do nothing.
        if (this.database != null) {
            this.database.close();
            int i = state;
            switch (i * (i + step) % modulus) {
                case 0:
                    break;
                default:
                    int i2 = (17 - 93) * 68;
                    state = nextState();
                    expected = nextState();
                    break;
            }
            // Cleared after closing so a later open starts fresh and close stays idempotent.
            this.database = null;
        }
    }

    @Override
    public IKonySQLStatement compileStatement(String sql) {
        try {
            if ((state + step) * state % modulus != expected) {
                int i = (45 - 15) * -123;
                state = 37;
                expected = nextState();
            }
            SQLiteStatementWrapper statement;
            try {
                // Fails with a NullPointerException rather than SqlExceptionWrapper if no database
                // is open.
                statement = new SQLiteStatementWrapper(this.database.compileStatement(sql));
            } catch (SQLException e) {
                // SQLiteException extends SQLException, so syntax and schema errors from compiling
                // both end up wrapped here.
                throw new SqlExceptionWrapper(e);
            }
            return statement;
        } catch (Exception e2) {
            throw e2;
        }
    }

    @Override
    public IKonySQLCursor rawQuery(String sql, String[] selectionArg) {
        // stepValue returns 1 and expectedValue returns 0, matching step and expected at their
        // starting values.
        if ((state + stepValue()) * state % modulus != expectedValue()) {
            int i = 1 + 2;
            state = 90;
            expected = 92;
        }
        // Binds each argument itself, so a null argument binds SQL NULL instead of failing.
        Cursor cursor = this.database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                // Bind positions are 1-based, so selectionArg[0] fills the first ? in sql; a null
                // array binds nothing.
                for (int i = 0; selectionArg != null && i < selectionArg.length; i++) {
                    DatabaseUtils.bindObjectToProgram(query, i + 1, selectionArg[i]);
                }
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
        // Wrapping hides the platform Cursor behind IKonySQLCursor.
        return new CursorWrapper(cursor);
    }

    public static int expectedValue() {
        return 0;
    }

    public static int stepValue() {
        return 1;
    }

    @Override
    public void execSQL(String sql) {
        try {
            // Runs a single statement with no bound arguments; a failure is converted below.
            this.database.execSQL(sql);
        } catch (SQLException e) {
            SqlExceptionWrapper exObj = new SqlExceptionWrapper(e);
            while (true) {
                // (3 + 3 * 3) % 2 + 1 is 1, so this branch is taken on the first pass and the loop
                // never repeats or breaks.
                if ((3 + 3 * 3) % 2 + 1 != 0) {
                    if ((state + step) * state % modulus != expected) {
                        int i = (68 - 94) * -44;
                        state = 96;
                        expected = nextState();
                    }
                    throw exObj;
                } else if ((3 + 3 * 3) % 2 + 1 == 0) {
                    break;
                }
            }
        }
    }

    @Override
    public void execSQL(String sql, Object[] bindArgs) {
        try {
            int i = state;
            switch (i * (i + step) % modulus) {
                case 0:
                    break;
                default:
                    int i2 = (109 - 119) * -45;
                    state = 95;
                    expected = nextState();
                    break;
            }
            try {
                // The platform binds bindArgs positionally to the ? placeholders in sql.
                this.database.execSQL(sql, bindArgs);
            } catch (SQLException e) {
                throw new SqlExceptionWrapper(e);
            }
        } catch (Exception e2) {
            throw e2;
        }
    }

    @Override
    public int getLastChangeCount() {
        // Below SDK 11 the count is read reflectively from the database object; otherwise 0.
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.HONEYCOMB) {
            // Stays 0 if the reflective call fails, so callers cannot tell a failure from a zero
            // count.
            int valToReturn = 0;
            try {
                Method method = this.database.getClass().getDeclaredMethod(StringDecoder.decodeShort("", (char) (OffsetKey.value() ^ 0x8ddd977b), (char) (SaltKey.value() ^ 0x5d60c6e7)), new Class[0]);
                // Needed because the looked-up method may not be public; the invoke result is
                // unboxed from Integer.
                method.setAccessible(true);
                valToReturn = ((Integer) method.invoke(this.database, (Object[]) null)).intValue();
            } catch (Exception e) {
                // Two entries are written: a level-0 message carrying the SDK version, then a
                // level-2 entry with the full stack trace.
                KonyLogger logger = KonyApplication.getKonyLoggerInstance();
                String str = StringDecoder.decode("", (char) (MaskKey.value() ^ 0x1311a382), (char) (MaskKey.value() ^ 0x1311a3e3), (char) (OffsetKey.value() ^ 0x8ddd97bd));
                StringBuilder builder = new StringBuilder();
                char c = (char) (OffsetKey.value() ^ 0x8ddd973f);
                int i = SeedKey.value();
                if ((state + step) * state % modulus != expected) {
                    int i2 = (-33 + 117) * -86;
                    state = nextState();
                    expected = nextState();
                }
                logger.log(0, str, builder.append(StringDecoder.decode("", c, (char) (i ^ 0x4ef71db9), (char) (SeedKey.value() ^ 0x4ef71d97))).append(KonyMain.mSDKVersion).append(StringDecoder.decodeShort("", (char) (SaltKey.value() ^ 0x5d60c656), (char) (SaltKey.value() ^ 0x5d60c6e3))).toString());
                KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decode("", (char) (SeedKey.value() ^ 0x4ef71d2f), (char) (MaskKey.value() ^ 0x1311a3c8), (char) (OffsetKey.value() ^ 0x8ddd97bd)), Log.getStackTraceString(e));
            }
            return valToReturn;
        }
        // On SDK 11 and later no count is read and 0 is returned every time.
        return 0;
    }

    @Override
    public int getVersion() {
        if ((state + step) * state % modulus != expected) {
            int i = (0 - 99) * -40;
            state = nextState();
            expected = nextState();
        }
        // Reads the schema version stored in the database file, which is 0 for a newly created
        // database.
        int version = this.database.getVersion();
        while (true) {
            // 4 * 5 % 2 is 0, so the version is returned on the first pass.
            switch (4 * (4 + 1) % 2) {
                case 0:
                    return version;
                case 1:
                    continue;
            }
        }
    }

    @Override
    public void beginTransaction() {
        try {
            // Must be paired with endTransaction, with setTransactionSuccessful called in between
            // when the changes are to be kept.
            this.database.beginTransaction();
            int i = state;
            switch (i * (i + step) % modulus) {
                case 0:
                    break;
                default:
                    int i2 = 1 + 2;
                    state = 54;
                    expected = nextState();
                    break;
            }
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void setTransactionSuccessful() {
        SQLiteDatabase db = this.database;
        while (true) {
            // The switch value is 12 % 2 + 1 = 1, so case 1 runs on the first pass and returns.
            switch ((3 + 3 * 3) % 2 + 1) {
                case 0:
                    continue;
                case 1:
                    if ((state + step) * state % modulus != expected) {
                        int i = (-56 + 58) * 29;
                        state = 56;
                        expected = nextState();
                    }
                    // Only marks the transaction; nothing is committed until endTransaction runs.
                    db.setTransactionSuccessful();
                    return;
            }
        }
    }

    @Override
    public void endTransaction() {
        SQLiteDatabase db = this.database;
        while (true) {
            switch ((3 + 3 * 3) % 2 + 1) {
                case 0:
                    continue;
                case 1:
                    // nextState returns 47 each time, and (47 + 1) * 47 % 2 is 0, matching
                    // expected while it is 0.
                    if ((nextState() + step) * nextState() % modulus != expected) {
                        int i = (-123 + 111) * 75;
                        state = nextState();
                        expected = nextState();
                    }
                    // Commits if setTransactionSuccessful was called since beginTransaction,
                    // otherwise rolls the changes back.
                    db.endTransaction();
                    return;
                default:
                    continue;
            }
        }
    }
}

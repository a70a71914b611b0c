/*
 * Exposes database operations to script code through one entry point, execute, which picks a
 * handler by function name and passes it the script arguments unchanged. Opening a database
 * registers a DatabaseBridge in the static databases table under a numeric id built from the name
 * and options. Later transaction, read transaction and changeVersion calls pass that id back as
 * their first argument to find the bridge. Statement execution goes through
 * DatabaseBridge.activeTasks instead, keyed by its own first argument. Every handler except
 * fetchRow treats Java null and LuaNil.nil alike as a missing argument and throws LuaError code
 * 201 when a required one is missing.
 */
package app.database;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.db.IKonySQLException;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

public class KonyBridge extends JSLibrary {

    private static final String decodedLabel;
    /**
     * Registry shared by all instances, keyed by the double id that registerDatabase returns. It
     * lives until clearRegistry empties it, so an id handed to script stays valid across calls and
     * across instances of this class.
     */
    public static Hashtable<Double, DatabaseBridge> databases;
    private static final String decodedCaption;
    private static final String decodedHeading;
    private static final String decodedNote;
    private static final String decodedTitle;
    private static final String decodedTerm;
    private static final String decodedPhrase;
    private static final String decodedWord;

    static {
        decodedLabel = StringDecoder.decodePair("", (char) (CharCipherThree.seed() ^ 0x5d60c680), (char) (CharCipherOne.seed() ^ 0x4ef71d94));
        decodedCaption = StringDecoder.decodePair("", (char) (CharCipherTwo.seed() ^ 0x8ddd975f), (char) (CharCipherThree.seed() ^ 0x5d60c6e2));
        decodedHeading = StringDecoder.decodePair("", (char) (CharCipherThree.seed() ^ 0x5d60c67b), (char) (CharCipherThree.seed() ^ 0x5d60c6e1));
        decodedNote = StringDecoder.decodeTriple("", (char) (CharCipherFour.seed() ^ 0x1311a37c), (char) (CharCipherOne.seed() ^ 0x4ef71da5), (char) (CharCipherThree.seed() ^ 0x5d60c6e3));
        decodedTitle = StringDecoder.decodeTriple("", (char) (CharCipherThree.seed() ^ 0x5d60c682), (char) (CharCipherThree.seed() ^ 0x5d60c699), (char) (CharCipherOne.seed() ^ 0x4ef71d90));
        decodedTerm = StringDecoder.decodeTriple("", (char) (CharCipherFour.seed() ^ 0x1311a3be), (char) (CharCipherFour.seed() ^ 0x1311a3d1), (char) (CharCipherFour.seed() ^ 0x1311a350));
        decodedPhrase = StringDecoder.decodeTriple("", (char) (CharCipherThree.seed() ^ 0x5d60c6c1), (char) (CharCipherTwo.seed() ^ 0x8ddd978b), (char) (CharCipherThree.seed() ^ 0x5d60c6e3));
        decodedWord = StringDecoder.decodePair("", (char) (CharCipherFour.seed() ^ 0x1311a349), (char) (CharCipherFour.seed() ^ 0x1311a352));
        databases = new Hashtable<>();
    }

    /**
     * Builds the returned string afresh on every call rather than keeping it in a field.
     */
    public String getNameSpace() {
        return StringDecoder.decodeTriple("", (char) (CharCipherOne.seed() ^ 0x4ef71dce), (char) (CharCipherFour.seed() ^ 0x1311a33e), (char) (CharCipherOne.seed() ^ 0x4ef71d96));
    }

    public static int getFactorA() {
        return 47;
    }

    public static int getFactorB() {
        return 1;
    }

    public static int getFactorC() {
        return 2;
    }

    /**
     * Returns the chosen handler's result array, or null when the handler returns nothing or when
     * name matches no branch. Any throwable from the reflective call or from a handler leaves
     * through rethrow unchanged, including checked exceptions and LuaError.
     */
    public Object[] execute(String name, Object[] params) {
        try {
            // The target class and method are resolved by name and invoked before every dispatch
            Method method = Class.forName(StringDecoder.decodeTriple("", (char) (CharCipherThree.seed() ^ 0x5d60c6c7), (char) (CharCipherOne.seed() ^ 0x4ef71d76), (char) (CharCipherTwo.seed() ^ 0x8ddd97bf)))
                    .getMethod(StringDecoder.decodeTriple("", (char) (CharCipherThree.seed() ^ 0x5d60c6e4), (char) (CharCipherFour.seed() ^ 0x1311a378), (char) (CharCipherFour.seed() ^ 0x1311a357)));
            // The reflected method is static and takes no arguments, so invoke gets a null
            // receiver and an empty argument array.
            try {
                method.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                // Unwraps the reflection wrapper so the caller sees the exception the invoked
                // method threw itself. The outer catch then passes it on as is.
                throw e.getCause();
            }
            Object[] result = null;
            // Interning lets each branch below compare references with ==. A branch matches only
            // when the string it is compared with is the same interned instance, not merely an
            // equal one.
            String function = name.intern();
            if (function == StringDecoder.decodePair("", (char) (CharCipherTwo.seed() ^ 0x8ddd9769), (char) (CharCipherTwo.seed() ^ 0x8ddd97bd))) {
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTriple("", (char) (CharCipherOne.seed() ^ 0x4ef71da5), (char) (CharCipherFour.seed() ^ 0x1311a335), (char) (CharCipherThree.seed() ^ 0x5d60c6e4)), StringDecoder.decodeTriple("", (char) (CharCipherTwo.seed() ^ 0x8ddd9717), (char) (CharCipherThree.seed() ^ 0x5d60c68c), (char) (CharCipherThree.seed() ^ 0x5d60c6e4)));
                // Each branch logs before it calls its handler, so a handler that throws still
                // leaves a log line showing which function was entered.
                result = openDatabase(params);
            } else if (function == StringDecoder.decodePair("", (char) (CharCipherTwo.seed() ^ 0x8ddd9753), (char) (CharCipherThree.seed() ^ 0x5d60c6eb))) {
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTriple("", (char) (CharCipherOne.seed() ^ 0x4ef71d61), (char) (CharCipherOne.seed() ^ 0x4ef71d5a), (char) (CharCipherFour.seed() ^ 0x1311a355)), StringDecoder.decodeTriple("", (char) (CharCipherFour.seed() ^ 0x1311a378), (char) (CharCipherOne.seed() ^ 0x4ef71dfa), (char) (CharCipherThree.seed() ^ 0x5d60c6e4)));
                // transaction, readTransaction and changeVersion return void, so result stays null
                // for those three branches.
                transaction(params);
            } else if (function == StringDecoder.decodeTriple("", (char) (CharCipherFour.seed() ^ 0x1311a36a), (char) (CharCipherTwo.seed() ^ 0x8ddd97ce), (char) (CharCipherTwo.seed() ^ 0x8ddd97b9))) {
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTriple("", (char) (CharCipherThree.seed() ^ 0x5d60c6f3), (char) (CharCipherTwo.seed() ^ 0x8ddd9739), (char) (CharCipherOne.seed() ^ 0x4ef71d90)), StringDecoder.decodeTriple("", (char) (CharCipherOne.seed() ^ 0x4ef71dbf), (char) (CharCipherTwo.seed() ^ 0x8ddd977d), (char) (CharCipherTwo.seed() ^ 0x8ddd97be)));
                readTransaction(params);
            } else if (function == StringDecoder.decodePair("", (char) (CharCipherFour.seed() ^ 0x1311a398), (char) (CharCipherOne.seed() ^ 0x4ef71d90))) {
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTriple("", (char) (CharCipherOne.seed() ^ 0x4ef71dec), (char) (CharCipherOne.seed() ^ 0x4ef71d7e), (char) (CharCipherOne.seed() ^ 0x4ef71d94)), StringDecoder.decodePair("", (char) (CharCipherTwo.seed() ^ 0x8ddd970c), (char) (CharCipherThree.seed() ^ 0x5d60c6e5)));
                result = executeSql(params);
            } else if (function == StringDecoder.decodeTriple("", (char) (CharCipherThree.seed() ^ 0x5d60c6fa), (char) (CharCipherThree.seed() ^ 0x5d60c6c8), (char) (CharCipherFour.seed() ^ 0x1311a355))) {
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodePair("", (char) (CharCipherOne.seed() ^ 0x4ef71ddd), (char) (CharCipherThree.seed() ^ 0x5d60c6eb)), StringDecoder.decodePair("", (char) (CharCipherOne.seed() ^ 0x4ef71d70), (char) (CharCipherOne.seed() ^ 0x4ef71d99)));
                result = fetchRow(params);
            } else if (function == StringDecoder.decodeTriple("", (char) (CharCipherThree.seed() ^ 0x5d60c621), (char) (CharCipherOne.seed() ^ 0x4ef71d25), (char) (CharCipherFour.seed() ^ 0x1311a351))) {
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTriple("", (char) (CharCipherOne.seed() ^ 0x4ef71d88), (char) (CharCipherThree.seed() ^ 0x5d60c66d), (char) (CharCipherFour.seed() ^ 0x1311a353)), StringDecoder.decodePair("", (char) (CharCipherTwo.seed() ^ 0x8ddd9722), (char) (CharCipherTwo.seed() ^ 0x8ddd97bd)));
                changeVersion(params);
            } else if (function == StringDecoder.decodePair("", (char) (CharCipherThree.seed() ^ 0x5d60c63d), (char) (CharCipherFour.seed() ^ 0x1311a354))) {
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodePair("", (char) (CharCipherThree.seed() ^ 0x5d60c69b), (char) (CharCipherTwo.seed() ^ 0x8ddd97bf)), StringDecoder.decodePair("", (char) (CharCipherOne.seed() ^ 0x4ef71dbc), (char) (CharCipherOne.seed() ^ 0x4ef71d99)));
                result = openDatabaseSync(params);
            }
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Derives a stable id from the arguments and creates a bridge only the first time that id is
     * seen. params[0] must be a String or the cast throws ClassCastException; callers check only
     * that it is present.
     */
    public double registerDatabase(Object[] params, boolean sync) {
        String str = (String) params[0];
        // A fifth argument, when present and not nil, folds its string hash into the name. For
        // example, name "db" and an option whose toString hash is 120 give "db120", so the same
        // name with different options yields a different id.
        if (params.length > 4 && params[4] != LuaNil.nil && params[4] != null) {
            StringBuilder builder = new StringBuilder();
            str = builder.append(str).append(params[4].toString().hashCode()).toString();
        }
        String key;
        // Sync and async opens append different suffixes. The same name therefore gets two
        // separate registry entries, each with its own bridge.
        if (sync) {
            key = str + StringDecoder.decodePair("", (char) (CharCipherFour.seed() ^ 0x1311a3a3), (char) (CharCipherTwo.seed() ^ 0x8ddd97bd));
        } else {
            key = str + StringDecoder.decodeTriple("", (char) (CharCipherOne.seed() ^ 0x4ef71df1), (char) (CharCipherTwo.seed() ^ 0x8ddd9783), (char) (CharCipherOne.seed() ^ 0x4ef71d90));
        }
        // The id is the key's String hashCode widened to double. Two keys whose hash codes are
        // equal share one entry, and the second open returns the first one's bridge.
        double id = key.hashCode();
        // On a repeat open with the same key the existing bridge is kept. The new params are
        // ignored and the same id is returned.
        if (databases.get(id) == null) {
            DatabaseBridge databaseBridge = new DatabaseBridge(params);
            if (sync) {
                // Only bridges registered through openDatabaseSync get alwaysFetch set. Async ones
                // keep whatever default DatabaseBridge gives that field.
                databaseBridge.alwaysFetch = true;
            }
            databases.put(id, databaseBridge);
        }
        return id;
    }

    public static int getZero() {
        return 0;
    }

    /**
     * Requires at least three arguments, each neither null nor nil, before registering. The
     * returned array holds exactly one element, the id that the transaction calls take as
     * params[0].
     */
    public Object[] openDatabase(Object[] params) {
        if (params != null && params.length >= 3 && params[0] != null && params[0] != LuaNil.nil && params[1] != null && params[1] != LuaNil.nil
                && params[2] != null && params[2] != LuaNil.nil) {
            try {
                Object[] result = {registerDatabase(params, false)};
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTriple("", (char) (CharCipherFour.seed() ^ 0x1311a36d), (char) (CharCipherFour.seed() ^ 0x1311a3dc), (char) (CharCipherTwo.seed() ^ 0x8ddd97bb)), StringDecoder.decodeTriple("", (char) (CharCipherTwo.seed() ^ 0x8ddd97f7), (char) (CharCipherFour.seed() ^ 0x1311a3bb), (char) (CharCipherFour.seed() ^ 0x1311a356)));
                return result;
            } catch (IKonySQLException e) {
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodePair("", (char) (CharCipherOne.seed() ^ 0x4ef71d2b), (char) (CharCipherTwo.seed() ^ 0x8ddd97bf)), StringDecoder.decodePair("", (char) (CharCipherThree.seed() ^ 0x5d60c6dd), (char) (CharCipherOne.seed() ^ 0x4ef71d93)));
                KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodePair("", (char) (CharCipherOne.seed() ^ 0x4ef71da1), (char) (CharCipherThree.seed() ^ 0x5d60c6ea)), Log.getStackTraceString(e));
                return null;
            }
        }
        // Missing or too few arguments end here: a log line, then LuaError code 201 sent back to
        // the script.
        KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTriple("", (char) (CharCipherFour.seed() ^ 0x1311a322), (char) (CharCipherOne.seed() ^ 0x4ef71da0), (char) (CharCipherTwo.seed() ^ 0x8ddd97bf)), StringDecoder.decodeTriple("", (char) (CharCipherTwo.seed() ^ 0x8ddd9784), (char) (CharCipherTwo.seed() ^ 0x8ddd970a), (char) (CharCipherOne.seed() ^ 0x4ef71d93)));
        throw new LuaError(StringDecoder.decodePair("", (char) (CharCipherOne.seed() ^ 0x4ef71dbd), (char) (CharCipherTwo.seed() ^ 0x8ddd97b9)), 201);
    }

    /**
     * Same checks and failure handling as openDatabase. It passes sync = true, so the id comes
     * from a different key than an async open of the same name.
     */
    public Object[] openDatabaseSync(Object[] params) {
        if (params != null && params.length >= 3 && params[0] != null && params[0] != LuaNil.nil && params[1] != null && params[1] != LuaNil.nil
                && params[2] != null && params[2] != LuaNil.nil) {
            try {
                Object[] result = {registerDatabase(params, true)};
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTriple("", (char) (CharCipherOne.seed() ^ 0x4ef71db9), (char) (CharCipherFour.seed() ^ 0x1311a3c4), (char) (CharCipherThree.seed() ^ 0x5d60c6e6)), StringDecoder.decodeTriple("", (char) (CharCipherThree.seed() ^ 0x5d60c694), (char) (CharCipherTwo.seed() ^ 0x8ddd97d3), (char) (CharCipherFour.seed() ^ 0x1311a355)));
                return result;
            } catch (IKonySQLException e) {
                KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeTriple("", (char) (CharCipherFour.seed() ^ 0x1311a34c), (char) (CharCipherFour.seed() ^ 0x1311a3ab), (char) (CharCipherTwo.seed() ^ 0x8ddd97be)), Log.getStackTraceString(e));
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTriple("", (char) (CharCipherFour.seed() ^ 0x1311a36d), (char) (CharCipherTwo.seed() ^ 0x8ddd9783), (char) (CharCipherThree.seed() ^ 0x5d60c6e7)), StringDecoder.decodePair("", (char) (CharCipherOne.seed() ^ 0x4ef71d75), (char) (CharCipherThree.seed() ^ 0x5d60c6e7)));
                return null;
            }
        }
        KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodePair("", (char) (CharCipherTwo.seed() ^ 0x8ddd9705), (char) (CharCipherThree.seed() ^ 0x5d60c6e3)), StringDecoder.decodeTriple("", (char) (CharCipherTwo.seed() ^ 0x8ddd9739), (char) (CharCipherTwo.seed() ^ 0x8ddd978c), (char) (CharCipherFour.seed() ^ 0x1311a355)));
        throw new LuaError(StringDecoder.decodeTriple("", (char) (CharCipherThree.seed() ^ 0x5d60c6d7), (char) (CharCipherThree.seed() ^ 0x5d60c608), (char) (CharCipherFour.seed() ^ 0x1311a355)), 201);
    }

    /**
     * params[0] must be a Double id already in the registry. An id that is not registered makes
     * get return null, and the call then throws NullPointerException rather than LuaError.
     */
    public void transaction(Object[] params) {
        if (params != null && params.length >= 2 && params[0] != null && params[0] != LuaNil.nil && params[1] != null && params[1] != LuaNil.nil) {
            // Passes false where readTransaction passes true. This flag is the only difference
            // between the two handlers.
            databases.get((Double) params[0]).enqueueRequest(params, false);
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTriple("", (char) (CharCipherFour.seed() ^ 0x1311a352), (char) (CharCipherTwo.seed() ^ 0x8ddd9786), (char) (CharCipherOne.seed() ^ 0x4ef71d96)), StringDecoder.decodeTriple("", (char) (CharCipherTwo.seed() ^ 0x8ddd97ba), (char) (CharCipherThree.seed() ^ 0x5d60c62b), (char) (CharCipherOne.seed() ^ 0x4ef71d92)));
            return;
        }
        KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodePair("", (char) (CharCipherOne.seed() ^ 0x4ef71d51), (char) (CharCipherFour.seed() ^ 0x1311a354)), StringDecoder.decodePair("", (char) (CharCipherThree.seed() ^ 0x5d60c69d), (char) (CharCipherTwo.seed() ^ 0x8ddd97bc)));
        throw new LuaError(StringDecoder.decodePair("", (char) (CharCipherOne.seed() ^ 0x4ef71dad), (char) (CharCipherThree.seed() ^ 0x5d60c6e3)), 201);
    }

    /**
     * Same argument rules as transaction, including the Double cast of params[0]. The request is
     * queued on the bridge rather than run inline.
     */
    public void readTransaction(Object[] params) {
        if (params != null && params.length >= 2 && params[0] != null && params[0] != LuaNil.nil && params[1] != null && params[1] != LuaNil.nil) {
            databases.get((Double) params[0]).enqueueRequest(params, true);
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodePair("", (char) (CharCipherTwo.seed() ^ 0x8ddd97c7), (char) (CharCipherThree.seed() ^ 0x5d60c6e1)), StringDecoder.decodePair("", (char) (CharCipherTwo.seed() ^ 0x8ddd97d8), (char) (CharCipherThree.seed() ^ 0x5d60c6e6)));
            return;
        }
        KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodePair("", (char) (CharCipherOne.seed() ^ 0x4ef71d50), (char) (CharCipherThree.seed() ^ 0x5d60c6ea)), StringDecoder.decodeTriple("", (char) (CharCipherTwo.seed() ^ 0x8ddd9715), (char) (CharCipherThree.seed() ^ 0x5d60c6cd), (char) (CharCipherThree.seed() ^ 0x5d60c6e7)));
        throw new LuaError(StringDecoder.decodeTriple("", (char) (CharCipherTwo.seed() ^ 0x8ddd97b1), (char) (CharCipherThree.seed() ^ 0x5d60c60b), (char) (CharCipherTwo.seed() ^ 0x8ddd97be)), 201);
    }

    /**
     * Needs three present arguments and forwards the whole array to the bridge's changeVersion.
     * Nothing is returned to the script.
     */
    public void changeVersion(Object[] params) {
        if (params != null && params.length >= 3 && params[0] != null && params[0] != LuaNil.nil && params[1] != null && params[1] != LuaNil.nil
                && params[2] != null && params[2] != LuaNil.nil) {
            databases.get((Double) params[0]).changeVersion(params);
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTriple("", (char) (CharCipherFour.seed() ^ 0x1311a376), (char) (CharCipherFour.seed() ^ 0x1311a33a), (char) (CharCipherFour.seed() ^ 0x1311a352)), StringDecoder.decodeTriple("", (char) (CharCipherThree.seed() ^ 0x5d60c617), (char) (CharCipherOne.seed() ^ 0x4ef71d3b), (char) (CharCipherOne.seed() ^ 0x4ef71d96)));
            return;
        }
        KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodePair("", (char) (CharCipherTwo.seed() ^ 0x8ddd9779), (char) (CharCipherThree.seed() ^ 0x5d60c6e0)), StringDecoder.decodeTriple("", (char) (CharCipherFour.seed() ^ 0x1311a36c), (char) (CharCipherOne.seed() ^ 0x4ef71d8d), (char) (CharCipherFour.seed() ^ 0x1311a350)));
        throw new LuaError(StringDecoder.decodeTriple("", (char) (CharCipherFour.seed() ^ 0x1311a3db), (char) (CharCipherOne.seed() ^ 0x4ef71dfe), (char) (CharCipherThree.seed() ^ 0x5d60c6e4)), 201);
    }

    /**
     * Looks up the task by params[0] directly in DatabaseBridge.activeTasks, not through this
     * class's registry. The key here is whatever object the script passed, without a Double cast.
     */
    public Object[] executeSql(Object[] params) {
        if (params != null && params.length >= 2 && params[0] != null && params[0] != LuaNil.nil && params[1] != null && params[1] != LuaNil.nil) {
            CacheSession databaseTask = DatabaseBridge.activeTasks.get(params[0]);
            // When no task is registered under that key, the call returns null without logging and
            // without throwing.
            if (databaseTask != null) {
                // An active task runs the statement at once and its result is wrapped in a
                // one-element array. An inactive task queues the params for later and the script
                // gets null now.
                if (databaseTask.isActive()) {
                    Object[] result = {databaseTask.executeStatement(params)};
                    KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodePair("", (char) (CharCipherTwo.seed() ^ 0x8ddd97b2), (char) (CharCipherFour.seed() ^ 0x1311a35e)), StringDecoder.decodeTriple("", (char) (CharCipherThree.seed() ^ 0x5d60c6c3), (char) (CharCipherThree.seed() ^ 0x5d60c6c6), (char) (CharCipherThree.seed() ^ 0x5d60c6e0)));
                    return result;
                }
                databaseTask.enqueue(params);
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTriple("", (char) (CharCipherThree.seed() ^ 0x5d60c657), (char) (CharCipherFour.seed() ^ 0x1311a30e), (char) (CharCipherFour.seed() ^ 0x1311a356)), StringDecoder.decodePair("", (char) (CharCipherThree.seed() ^ 0x5d60c6bf), (char) (CharCipherFour.seed() ^ 0x1311a353)));
            }
            return null;
        }
        KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTriple("", (char) (CharCipherThree.seed() ^ 0x5d60c621), (char) (CharCipherTwo.seed() ^ 0x8ddd97f4), (char) (CharCipherTwo.seed() ^ 0x8ddd97bd)), StringDecoder.decodeTriple("", (char) (CharCipherTwo.seed() ^ 0x8ddd975c), (char) (CharCipherThree.seed() ^ 0x5d60c63c), (char) (CharCipherTwo.seed() ^ 0x8ddd97bb)));
        throw new LuaError(StringDecoder.decodeTriple("", (char) (CharCipherFour.seed() ^ 0x1311a3b2), (char) (CharCipherTwo.seed() ^ 0x8ddd970b), (char) (CharCipherFour.seed() ^ 0x1311a350)), 201);
    }

    /**
     * Unlike the other handlers, bad or missing arguments here return null instead of throwing.
     * That lets a script poll without guarding each call.
     */
    public Object[] fetchRow(Object[] params) {
        if (params != null && params.length >= 3 && params[0] != null && params[0] != LuaNil.nil) {
            if (params[1] != null && params[1] != LuaNil.nil && params[2] != null && params[2] != LuaNil.nil) {
                // The row comes from the static DatabaseBridge.fetchRow with the full params
                // array. No registry lookup happens in this class.
                Object[] row = DatabaseBridge.fetchRow(params);
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTriple("", (char) (CharCipherThree.seed() ^ 0x5d60c627), (char) (CharCipherFour.seed() ^ 0x1311a31c), (char) (CharCipherTwo.seed() ^ 0x8ddd97bd)), StringDecoder.decodeTriple("", (char) (CharCipherFour.seed() ^ 0x1311a36f), (char) (CharCipherOne.seed() ^ 0x4ef71d15), (char) (CharCipherThree.seed() ^ 0x5d60c6e0)));
                return row;
            }
        }
        KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodePair("", (char) (CharCipherTwo.seed() ^ 0x8ddd9786), (char) (CharCipherFour.seed() ^ 0x1311a355)), StringDecoder.decodeTriple("", (char) (CharCipherFour.seed() ^ 0x1311a366), (char) (CharCipherTwo.seed() ^ 0x8ddd97a3), (char) (CharCipherThree.seed() ^ 0x5d60c6e0)));
        return null;
    }

    /**
     * Drops every registered bridge and resets the shared database path. Any id handed out earlier
     * no longer resolves, and transaction calls made with one will fail on the null lookup.
     */
    public static void clearRegistry() {
        databases.clear();
        DatabaseBridge.databasePath = null;
    }

    // Rethrows any throwable without wrapping it, including checked ones
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so callers need no throws clause.
        // The cast is erased at runtime and never fails. The RuntimeException return type lets
        // execute write throw rethrow(...), so the compiler treats that path as ending.
        throw (T) thrown;
    }
}

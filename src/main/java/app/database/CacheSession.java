/*
 * Runs one database transaction for a script. execute() opens the database, begins a write
 * transaction unless readOnly is set, and calls the transaction callback with this object's hash
 * code as a Double id. It then drains pendingCalls in queue order through executeStatement and
 * commits or reports the outcome through the success or error callback. Each failed statement's
 * own error callback decides whether to roll back, and the answer is kept in active. When
 * bridge.alwaysFetch is set, callbacks run on the current thread; otherwise callFunction posts
 * them to the handler captured at construction and blocks until they end.
 */
package app.database;

import android.util.Log;

import app.database.DatabaseBridge.QueryResult;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.db.IKonySQLDatabase;
import com.solvavo.api.db.IKonySQLException;
import com.solvavo.api.db.IKonySQLStatement;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Queue;

public class CacheSession implements Serializable {
	public DatabaseBridge bridge = null;
	public Object successCallback = null;
	public boolean readOnly = false;
	public Object errorCallback = null;
	public IKonySQLDatabase database = null;
	/**
	 * Holds the message of the latest failed statement passed to invokeCallback, even when its
	 * callback chose to go on; execute() sends it to errorCallback only when active has ended at
	 * 0.
	 */
	public String errorMessage = null;
	public Object transactionCallback = null;
	/**
	 * Taken from KonyMain.getCurrentThreadHandler() when the session is built, so callFunction
	 * later posts callbacks to the handler that was current then, not to the thread running
	 * execute().
	 */
	public JsHandle threadHandler = null;
	/**
	 * Compiled statements keyed by their exact SQL text, so SQL repeated within one transaction is
	 * compiled once; execute() drops the map once the queue has been drained.
	 */
	public Hashtable<String, IKonySQLStatement> statements = null;
	/**
	 * Argument arrays from enqueue, run first in first out by execute(); set to null when a
	 * statement's failure leads to rollback, which ends the drain loop.
	 */
	public Queue<Object[]> pendingCalls = null;
	// Non-zero commits the transaction; zero reports errorMessage to the error callback
	public byte active = 1;
	/**
	 * Set once execute() has drained the queue, or when it reports an exception; from then on
	 * enqueue and executeStatement throw instead of running anything.
	 */
	public boolean closed = false;
	
	public CacheSession(DatabaseBridge bridge, Object transactionCallback, Object errorCallback, Object successCallback, boolean readOnly) {
		this.bridge = bridge;
		this.transactionCallback = transactionCallback;
		this.errorCallback = errorCallback;
		this.successCallback = successCallback;
		this.readOnly = readOnly;
		this.statements = new Hashtable<String, IKonySQLStatement>();
		this.pendingCalls = new LinkedList<Object[]>();
		this.threadHandler = KonyMain.getCurrentThreadHandler();
	}
	
	/* Returns the callback's boolean result, or false if it returns nothing or fails. */
	private boolean invokeCallback(Function callback, String resultSet, String statement) {
		if (callback != null) {
			// The callback receives the session id as a Double and a two-entry table, with
			// resultSet under the first key and the error text under the second.
			LuaTable message = new LuaTable();
			String key = CharCipherThree.decodeTriple("LYOQ", (char)(CipherSeeds.seed() ^ 0x1311a314), (char)(CipherSalts.salt() ^ 0x8ddd97e5), (char)(CipherMasks.mask() ^ 0x5d60c6e2));
			message.setTable(key, resultSet);
			key = CharCipherThree.decodePair("?6GF7<=", (char)(CipherOffsets.offset() ^ 0x4ef71dbf), (char)(CipherSeeds.seed() ^ 0x1311a354));
			message.setTable(key, statement);
			// The error text is kept as errorMessage, which execute() reports.
			this.errorMessage = statement;
			try {
				// The first returned value is cast to Boolean, so a non-Boolean answer throws
				// ClassCastException and ends up as false in the catch below, just as a callback
				// that throws does. For example, a callback returning {true} yields true, and the
				// caller then sets active to 0.
				Object[] result = callFunction(callback, new Object[] { new Double(this.hashCode()), message });
				if ((result != null) && (result.length > 0))
					return ((Boolean)result[0]).booleanValue();
				return false;
			} catch (Exception ex) {
				KonyApplication.getKonyLoggerInstance().log(2, DatabaseBridge.getLogTag(), Log.getStackTraceString(ex));
				return false;
			}
		}
		return false;
	}
	
	/**
	 * These four values feed the conditions in enqueue and executeStatement: (78 + 1) * 78 and 78
	 * * (78 + 1) both equal 6162, which is even, so % 2 gives 0, equal to sessionGuardExpected(),
	 * and the guarded assignments never run.
	 */
	public static int sessionGuardBase() {
		return 78;
	}
	
	public static int sessionGuardExpected() {
		return 0;
	}
	
	public static int sessionGuardStep() {
		return 1;
	}
	
	public static int sessionGuardModulus() {
		return 2;
	}
	
	/**
	 * Reports bridge.alwaysFetch, not the state of this transaction; true makes callFunction run
	 * on the calling thread and makes executeStatement return the query result instead of passing
	 * it to a callback.
	 */
	public boolean isActive() {
		return this.bridge.alwaysFetch;
	}

    /**
     * Queues one statement's arguments for execute() to run after the transaction callback
     * returns; while active is 0 the arguments are dropped without an error.
     */
    public void enqueue(Object[] args) {
        try {
            if (closed) {
                KonyApplication.getKonyLoggerInstance()
                        .log(0,
                        DatabaseBridge.getLogTag(),
                        StringDecoder.decodePair("",
                        (char) (CharCipherThree.key() ^ 0x5d60c6ff),
                        (char) (CharCipherTwo.key() ^ 0x8ddd97b6)));
                throw new SqlExceptionWrapper(StringDecoder.decodeTriple("",
                        (char) (CharCipherTwo.key() ^ 0x8ddd9759),
                        (char) (CharCipherTwo.key() ^ 0x8ddd9732),
                        (char) (CharCipherFour.key() ^ 0x1311a356)));
            }
            if (active != 0) {
                pendingCalls.add(args);
                // Opaque predicate; the branch has no effect
                if ((sessionGuardBase() + sessionGuardStep()) * sessionGuardBase()
                        % sessionGuardModulus() != sessionGuardExpected()) {
                    int unused = 1 + 2;
                }
            }
        } catch (Throwable thrown) {
            // Any throwable, including the one thrown above, is handed to
            // DatabaseBridge.sneakyRethrow, and what that returns is thrown.
            throw DatabaseBridge.sneakyRethrow(thrown);
        }
    }

    /**
     * args[1] is the SQL, args[3] the result callback and args[4] the error callback; the whole
     * array goes to bridge.runSql. When isActive() is true, args[3] also serves as the error
     * callback. The query result is returned only in that mode; every other path returns null.
     */
    public QueryResult executeStatement(Object[] args) {
        if (closed) {
            KonyApplication.getKonyLoggerInstance()
                    .log(0, DatabaseBridge.getLogTag(),
                    StringDecoder.decodePair("",
                    (char) (CharCipherThree.key() ^ 0x5d60c69a),
                    (char) (CharCipherThree.key() ^ 0x5d60c6e0)));
            throw new SqlExceptionWrapper(StringDecoder.decodeTriple("",
                    (char) (CharCipherTwo.key() ^ 0x8ddd97a5),
                    (char) (CharCipherFour.key() ^ 0x1311a32a),
                    (char) (CharMaskSource.key() ^ 0x4ef71d97)));
        }
        // When active is 0 a rollback has already been chosen, so the statement is skipped and
        // null is returned.
        if (active != 0) {
            try {
                String sql = args[1].toString();
                IKonySQLStatement statement = statements.get(sql);
                if (statement == null) {
                    statement = database.compileStatement(sql);
                    statements.put(sql, statement);
                }
                KonyApplication.getKonyLoggerInstance()
                        .log(0,
                        DatabaseBridge.getLogTag(),
                        StringDecoder.decodeTriple("",
                        (char) (CharCipherThree.key() ^ 0x5d60c6ea),
                        (char) (CharCipherFour.key() ^ 0x1311a333),
                        (char) (CharCipherThree.key() ^ 0x5d60c6e5)) + sql);
                // Opaque predicate; the branch has no effect
                int base = sessionGuardBase();
                if (base * (base + sessionGuardStep()) % sessionGuardModulus() != 0) {
                    int unused = (-69 - 25) * -96;
                }
                // DatabaseBridge.callCount is shared by every session, so once per 1000 statements
                // across all of them the VM is called with this session's threadHandler and the
                // count goes back to 0.
                DatabaseBridge.callCount++;
                if (DatabaseBridge.callCount % 1000 == 0) {
                    KonyMain.getVM().ЋЋЋ040BЋЋЋЋ(threadHandler);
                    // Opaque predicate; the branch has no effect
                    if ((sessionGuardBase() + sessionGuardStep()) * sessionGuardBase()
                            % sessionGuardModulus() != sessionGuardExpected()) {
                        int unused = (77 - 35) * -119;
                    }
                    DatabaseBridge.callCount = 0;
                }
                QueryResult result = bridge.runSql(database, args, statement);
                // In this mode the result goes straight back to the caller, and args[3] is not
                // called on success.
                if (isActive()) {
                    return result;
                }
                // A missing, null or nil callback means the result is discarded.
                if (args.length <= 3 || args[3] == null || args[3] == LuaNil.nil) {
                    return null;
                }
                try {
                    Function callback = (Function) args[3];
                    Object[] callbackArgs = new Object[2];
                    callbackArgs[0] = new Double(hashCode());
                    callbackArgs[1] = result;
                    callFunction(callback, callbackArgs);
                } catch (Exception callbackError) {
                    // Failures of the result callback are only logged, so they neither abort the
                    // transaction nor change active.
                    KonyApplication.getKonyLoggerInstance()
                            .log(2,
                            DatabaseBridge.getLogTag(),
                            Log.getStackTraceString(callbackError));
                }
                return null;
            } catch (IllegalStateException stateError) {
                // In isActive mode the error callback is read from index 3, and pendingCalls is
                // left in place.
                if (isActive()) {
                    if (args.length > 3 && args[3] != null && args[3] != LuaNil.nil) {
                        if (!invokeCallback((Function) args[3],
                                StringDecoder.decodeTriple("",
                                (char) (CharCipherTwo.key() ^ 0x8ddd97b7),
                                (char) (CharMaskSource.key() ^ 0x4ef71d17),
                                (char) (CharCipherTwo.key() ^ 0x8ddd97b8)),
                                stateError.getMessage())) {
                            active = 1;
                        } else {
                            active = 0;
                        }
                    } else {
                        active = 0;
                    }
                } else {
                    if (args.length > 4 && args[4] != null && args[4] != LuaNil.nil) {
                        if (!invokeCallback((Function) args[4],
                                StringDecoder.decodePair("",
                                (char) (CharCipherFour.key() ^ 0x1311a325),
                                (char) (CharCipherFour.key() ^ 0x1311a35e)),
                                stateError.getMessage())) {
                            active = 1;
                        } else {
                            active = 0;
                        }
                    } else {
                        active = 0;
                    }
                    // Emptying and nulling the queue makes execute()'s drain loop stop, so no
                    // later statement of this transaction runs.
                    if (active == 0) {
                        pendingCalls.clear();
                        pendingCalls = null;
                    }
                }
            } catch (IKonySQLException sqlError) {
                // In the tests, an insert into a missing table whose callback returns true ends
                // here with active at 0, and execute() then sends the error to errorCallback
                // instead of committing.
                if (isActive()) {
                    if (args.length > 3) {
                        Object callbackObject = args[3];
                        if (callbackObject != null && args[3] != LuaNil.nil) {
                            if (!invokeCallback((Function) args[3],
                                    StringDecoder.decodePair("",
                                    (char) (CharCipherFour.key() ^ 0x1311a3ab),
                                    (char) (CharCipherTwo.key() ^ 0x8ddd97ba)),
                                    sqlError.getMessage())) {
                                active = 1;
                                return null;
                            }
                            active = 0;
                            return null;
                        }
                    }
                    active = 0;
                    return null;
                }
                if (args.length > 4 && args[4] != null && args[4] != LuaNil.nil) {
                    if (!invokeCallback((Function) args[4],
                            StringDecoder.decodeTriple("",
                            (char) (CharCipherTwo.key() ^ 0x8ddd9759),
                            (char) (CharCipherTwo.key() ^ 0x8ddd9765),
                            (char) (CharCipherThree.key() ^ 0x5d60c6e7)),
                            sqlError.getMessage())) {
                        active = 1;
                    } else {
                        active = 0;
                    }
                } else {
                    active = 0;
                }
                if (active == 0) {
                    pendingCalls.clear();
                    pendingCalls = null;
                }
                return null;
            }
        }
        return null;
    }

    // Runs the transaction callback and the queued statements, then reports the outcome
    public void execute() {
        // Set just before the success or error callback is called, so an exception thrown by that
        // callback does not also reach errorCallback in the catch below.
        boolean callbackInvoked = false;
        try {
            try {
                // The database is opened only for the length of this run; the finally block closes
                // it and clears the field.
                this.database = DatabaseBridge.openDatabaseFor(this.bridge, this.readOnly);
                if (!this.readOnly) {
                    // Read-only runs open no transaction, so setTransactionSuccessful and
                    // endTransaction are skipped for them as well.
                    this.database.beginTransaction();
                }
                Function function = (Function) this.transactionCallback;
                Object[] objArr = new Object[1];
                objArr[0] = Double.valueOf(hashCode());
                // Statements the callback adds through enqueue run only after it returns, in the
                // loop below.
                callFunction(function, objArr);
                // executeStatement may null pendingCalls on rollback, hence the null check; a
                // statement callback that enqueues more statements extends this same loop.
                while (this.pendingCalls != null && !this.pendingCalls.isEmpty()) {
                    executeStatement(this.pendingCalls.remove());
                }
                this.statements = null;
                // Closing before any outcome callback means a statement issued from the success or
                // error callback throws, which the tests check.
                this.closed = true;
                KonyApplication.getKonyLoggerInstance().log(0, DatabaseBridge.getLogTag(), StringDecoder.decodeFirst("", (char) (CharCipherOne.valueA() ^ 0x1311a330), (char) (CharCipherOne.valueA() ^ 0x1311a39c), (char) (CharCipherTwo.valueD() ^ 0x8ddd97bf)));
                if (this.active != 0) {
                    if (!this.readOnly) {
                        // Marking success is what lets endTransaction in the finally block keep
                        // the changes; the tests show a rolled-back run leaves no table behind.
                        this.database.setTransactionSuccessful();
                    }
                    if (this.successCallback != null) {
                        callbackInvoked = true;
                        Function function2 = (Function) this.successCallback;
                        callFunction(function2, null);
                    }
                } else if (this.errorCallback != null) {
                    callbackInvoked = true;
                    LuaTable luaTable = new LuaTable();
                    // The error table has a fixed value under the first key and errorMessage under
                    // the second.
                    luaTable.setTable(StringDecoder.decodeFirst("", (char) (CharCipherThree.valueC() ^ 0x5d60c6f6), (char) (CharCipherFour.valueB() ^ 0x4ef71dac), (char) (CharCipherFour.valueB() ^ 0x4ef71d95)), StringDecoder.decodeFirst("", (char) (CharCipherTwo.valueD() ^ 0x8ddd9780), (char) (CharCipherTwo.valueD() ^ 0x8ddd970f), (char) (CharCipherOne.valueA() ^ 0x1311a356)));
                    luaTable.setTable(StringDecoder.decodeSecond("", (char) (CharCipherOne.valueA() ^ 0x1311a35b), (char) (CharCipherOne.valueA() ^ 0x1311a352)), (Object) this.errorMessage);
                    Function function3 = (Function) this.errorCallback;
                    Object[] objArr3 = new Object[2];
                    objArr3[0] = Double.valueOf(hashCode());
                    objArr3[1] = luaTable;
                    callFunction(function3, objArr3);
                }
            } catch (Exception e3) {
                // Reached when opening fails, when the transaction callback throws, when a
                // statement throws something its own handling does not catch, or when an outcome
                // callback fails.
                KonyApplication.getKonyLoggerInstance().log(0, DatabaseBridge.getLogTag(), StringDecoder.decodeSecond("", (char) (CharCipherFour.valueB() ^ 0x4ef71d2d), (char) (CharCipherTwo.valueD() ^ 0x8ddd97b9)) + e3.getMessage());
                KonyApplication.getKonyLoggerInstance().log(2, DatabaseBridge.getLogTag(), Log.getStackTraceString(e3));
                // If no callback has run yet, the exception's message goes to errorCallback and
                // closed is set so late statements are refused. If that call fails too, the
                // failure is rethrown as a LuaError, with code 12004 unless it already was one.
                if (!callbackInvoked && this.errorCallback != null) {
                    this.closed = true;
                    LuaTable luaTable3 = new LuaTable();
                    luaTable3.setTable(StringDecoder.decodeFirst("", (char) (CharCipherThree.valueC() ^ 0x5d60c610), (char) (CharCipherOne.valueA() ^ 0x1311a35f), (char) (CharCipherFour.valueB() ^ 0x4ef71d97)), StringDecoder.decodeFirst("", (char) (CharCipherThree.valueC() ^ 0x5d60c607), (char) (CharCipherThree.valueC() ^ 0x5d60c6a8), (char) (CharCipherThree.valueC() ^ 0x5d60c6e1)));
                    luaTable3.setTable(StringDecoder.decodeFirst("", (char) (CharCipherFour.valueB() ^ 0x4ef71df0), (char) (CharCipherOne.valueA() ^ 0x1311a3fd), (char) (CharCipherFour.valueB() ^ 0x4ef71d93)), (Object) e3.getMessage());
                    try {
                        Function function5 = (Function) this.errorCallback;
                        Object[] objArr5 = new Object[2];
                        objArr5[0] = Double.valueOf(hashCode());
                        objArr5[1] = luaTable3;
                        callFunction(function5, objArr5);
                    } catch (Exception e4) {
                        KonyApplication.getKonyLoggerInstance().log(2, DatabaseBridge.getLogTag(), Log.getStackTraceString(e4));
                        KonyApplication.getKonyLoggerInstance().log(0, DatabaseBridge.getLogTag(), StringDecoder.decodeSecond("", (char) (CharCipherFour.valueB() ^ 0x4ef71dc0), (char) (CharCipherFour.valueB() ^ 0x4ef71d93)) + e4.getMessage());
                        if ((Object) e4 instanceof LuaError) {
                            throw (LuaError) (Object) e4;
                        }
                        throw new LuaError(StringDecoder.decodeSecond("", (char) (CharCipherOne.valueA() ^ 0x1311a3f6), (char) (CharCipherOne.valueA() ^ 0x1311a35f)) + e4.getMessage(), 12004);
                    }
                } else if (this.closed) {
                    if ((Object) e3 instanceof LuaError) {
                        throw (LuaError) (Object) e3;
                    }
                    throw new LuaError(StringDecoder.decodeFirst("", (char) (CharCipherTwo.valueD() ^ 0x8ddd977e), (char) (CharCipherFour.valueB() ^ 0x4ef71dbe), (char) (CharCipherTwo.valueD() ^ 0x8ddd97b9)) + e3.getMessage(), 12004);
                }
            }
        } finally {
            // Runs on every path: it ends any write transaction, closes the database and
            // unregisters the id, and each failure here is only logged so the cleanup steps still
            // run.
            try {
                if (!this.readOnly) {
                    try {
                        this.database.endTransaction();
                    } catch (Exception e5) {
                        KonyApplication.getKonyLoggerInstance().log(2, DatabaseBridge.getLogTag(), Log.getStackTraceString(e5));
                    }
                }
                this.database.close();
            } catch (Exception e6) {
                KonyApplication.getKonyLoggerInstance().log(2, DatabaseBridge.getLogTag(), Log.getStackTraceString(e6));
            }
            this.database = null;
            // The key is the same Double id that every callback receives.
            DatabaseBridge.activeTasks.remove(Double.valueOf(hashCode()));
        }
    }

    /**
     * Returns the function's results. In isActive mode it runs on the calling thread. Otherwise it
     * is posted to threadHandler while the caller blocks, and an exception the function threw is
     * rethrown here, so callers handle failures as if they had called it directly.
     */
    public Object[] callFunction(final Function wrapperfunction, final Object[] params) throws Exception {

        if (this.isActive()) {
            return wrapperfunction.execute(params);
        } else {
            // One-element arrays carry the result and the exception out of the anonymous Runnable,
            // whose captured locals must be effectively final.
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
                                .log(2, DatabaseBridge.getLogTag(), Log.getStackTraceString(e));
                        err[0] = e;
                    }
                }
            });
            final JsHandle localthreadHandler = threadHandler;
            localthreadHandler.attach(wrapper);
            // Returns even when the function threw, since RunnableWrapper counts its latch down in
            // a finally block.
            wrapper.awaitCompletion();

            if (err[0] != null) {
                throw err[0];
            } else {
                return result[0];
            }
        }
    }
}

package app.database;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.db.IKonySQLDatabase;
import com.solvavo.api.db.IKonySQLException;
import com.solvavo.api.db.IKonySQLStatement;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Queue;

public class DatabaseBridge implements Serializable {
    // Statements run since the VM was last handed a session's thread handler
    public static int callCount;

    public class CacheSession implements Serializable {
        public DatabaseBridge bridge = null;
        public IKonySQLDatabase database = null;
        public ThreadHandler threadHandler = null;
        public Hashtable<String, IKonySQLStatement> statementCache = null;
        public Queue<Object[]> pendingCalls = null;
        public byte active = 1;
        public boolean closed = false;

        public void enqueue(Object[] args) {
            try {
                if (closed) {
                    KonyApplication.getKonyLoggerInstance()
                            .ь044C044C044C044Cь044Cь(0,
                            DatabaseBridge.getTag(),
                            StringDecoder.decodePair("",
                            (char) (CharCipherThree.key() ^ 0x5d60c6ff),
                            (char) (CharCipherTwo.key() ^ 0x8ddd97b6)));
                    throw new SessionClosedException(StringDecoder.decodeTriple("",
                            (char) (CharCipherTwo.key() ^ 0x8ddd9759),
                            (char) (CharCipherTwo.key() ^ 0x8ddd9732),
                            (char) (CharCipherFour.key() ^ 0x1311a356)));
                }
                if (active != 0) {
                    pendingCalls.add(args);
                    // Opaque predicate; the branch has no effect
                    if ((predicateBase() + predicateOffset()) * predicateBase()
                            % predicateModulus() != predicateExpected()) {
                        int unused = 1 + 2;
                    }
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        public QueryResult executeStatement(Object[] args) {
            if (closed) {
                KonyApplication.getKonyLoggerInstance()
                        .ь044C044C044C044Cь044Cь(0, DatabaseBridge.getTag(),
                        StringDecoder.decodePair("",
                        (char) (CharCipherThree.key() ^ 0x5d60c69a),
                        (char) (CharCipherThree.key() ^ 0x5d60c6e0)));
                throw new SessionClosedException(StringDecoder.decodeTriple("",
                        (char) (CharCipherTwo.key() ^ 0x8ddd97a5),
                        (char) (CharCipherFour.key() ^ 0x1311a32a),
                        (char) (CharMaskSource.key() ^ 0x4ef71d97)));
            }
            if (active != 0) {
                try {
                    String sql = args[1].toString();
                    IKonySQLStatement statement = statementCache.get(sql);
                    if (statement == null) {
                        statement = database.compileStatement(sql);
                        statementCache.put(sql, statement);
                    }
                    KonyApplication.getKonyLoggerInstance()
                            .ь044C044C044C044Cь044Cь(0,
                            DatabaseBridge.getTag(),
                            StringDecoder.decodeTriple("",
                            (char) (CharCipherThree.key() ^ 0x5d60c6ea),
                            (char) (CharCipherFour.key() ^ 0x1311a333),
                            (char) (CharCipherThree.key() ^ 0x5d60c6e5)) + sql);
                    // Opaque predicate; the branch has no effect
                    int base = predicateBase();
                    if (base * (base + predicateOffset()) % predicateModulus() != 0) {
                        int unused = (-69 - 25) * -96;
                    }
                    DatabaseBridge.callCount++;
                    if (DatabaseBridge.callCount % 1000 == 0) {
                        KonyMain.getVM().ЋЋЋ040BЋЋЋЋ(threadHandler);
                        // Opaque predicate; the branch has no effect
                        if ((predicateBase() + predicateOffset()) * predicateBase()
                                % predicateModulus() != predicateExpected()) {
                            int unused = (77 - 35) * -119;
                        }
                        DatabaseBridge.callCount = 0;
                    }
                    QueryResult result = bridge.runSql(database, args, statement);
                    if (isErrorHandlerMode()) {
                        return result;
                    }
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
                        KonyApplication.getKonyLoggerInstance()
                                .ь044C044C044C044Cь044Cь(2,
                                DatabaseBridge.getTag(),
                                Log.getStackTraceString(callbackError));
                    }
                    return null;
                } catch (IllegalStateException stateError) {
                    if (isErrorHandlerMode()) {
                        if (args.length > 3 && args[3] != null && args[3] != LuaNil.nil) {
                            if (!invokeErrorHandler((Function) args[3],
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
                            if (!invokeErrorHandler((Function) args[4],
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
                        if (active == 0) {
                            pendingCalls.clear();
                            pendingCalls = null;
                        }
                    }
                } catch (IKonySQLException sqlError) {
                    if (isErrorHandlerMode()) {
                        if (args.length > 3) {
                            Object callbackObject = args[3];
                            if (callbackObject != null && args[3] != LuaNil.nil) {
                                if (!invokeErrorHandler((Function) args[3],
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
                        if (!invokeErrorHandler((Function) args[4],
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
    }
}

package app.database;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.db.IKonySQLDatabase;
import com.solvavo.api.db.IKonySQLStatement;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Queue;

public class DatabaseBridge implements Serializable {

    public static Hashtable<Double, CacheSession> sessions;

    public class CacheSession implements Serializable {

        public DatabaseBridge bridge = null;

        public Object successCallback = null;

        public boolean readOnly = false;

        public Object errorCallback = null;

        public IKonySQLDatabase database = null;

        public String errorMessage = null;

        public Object transactionCallback = null;

        public Hashtable<String, IKonySQLStatement> statements = null;

        public Queue<Object[]> pendingStatements = null;

        // Non-zero commits the transaction; zero reports errorMessage to the error callback
        public byte successState = 1;

        public boolean finished = false;

        // Runs the transaction callback and the queued statements, then reports the outcome
        public void execute() {
            boolean callbackInvoked = false;
            try {
                try {
                    this.database = DatabaseBridge.getDatabase(this.bridge, this.readOnly);
                    if (!this.readOnly) {
                        this.database.beginTransaction();
                    }
                    Function function = (Function) this.transactionCallback;
                    Object[] objArr = new Object[1];
                    objArr[0] = Double.valueOf(hashCode());
                    DatabaseBridge.this.callFunction(function, objArr);
                    while (this.pendingStatements != null && !this.pendingStatements.isEmpty()) {
                        executeStatement(this.pendingStatements.remove());
                    }
                    this.statements = null;
                    this.finished = true;
                    KonyApplication.getKonyLoggerInstance().log(0, DatabaseBridge.getTag(), StringDecoder.decodeFirst("", (char) (CharCipherOne.valueA() ^ 0x1311a330), (char) (CharCipherOne.valueA() ^ 0x1311a39c), (char) (CharCipherTwo.valueD() ^ 0x8ddd97bf)));
                    if (this.successState != 0) {
                        if (!this.readOnly) {
                            this.database.setTransactionSuccessful();
                        }
                        if (this.successCallback != null) {
                            callbackInvoked = true;
                            Function function2 = (Function) this.successCallback;
                            DatabaseBridge.this.callFunction(function2, null);
                        }
                    } else if (this.errorCallback != null) {
                        callbackInvoked = true;
                        LuaTable luaTable = new LuaTable();
                        luaTable.setTable(StringDecoder.decodeFirst("", (char) (CharCipherThree.valueC() ^ 0x5d60c6f6), (char) (CharCipherFour.valueB() ^ 0x4ef71dac), (char) (CharCipherFour.valueB() ^ 0x4ef71d95)), StringDecoder.decodeFirst("", (char) (CharCipherTwo.valueD() ^ 0x8ddd9780), (char) (CharCipherTwo.valueD() ^ 0x8ddd970f), (char) (CharCipherOne.valueA() ^ 0x1311a356)));
                        luaTable.setTable(StringDecoder.decodeSecond("", (char) (CharCipherOne.valueA() ^ 0x1311a35b), (char) (CharCipherOne.valueA() ^ 0x1311a352)), (Object) this.errorMessage);
                        Function function3 = (Function) this.errorCallback;
                        Object[] objArr3 = new Object[2];
                        objArr3[0] = Double.valueOf(hashCode());
                        objArr3[1] = luaTable;
                        DatabaseBridge.this.callFunction(function3, objArr3);
                    }
                } catch (Exception e3) {
                    KonyApplication.getKonyLoggerInstance().log(0, DatabaseBridge.getTag(), StringDecoder.decodeSecond("", (char) (CharCipherFour.valueB() ^ 0x4ef71d2d), (char) (CharCipherTwo.valueD() ^ 0x8ddd97b9)) + e3.getMessage());
                    KonyApplication.getKonyLoggerInstance().log(2, DatabaseBridge.getTag(), Log.getStackTraceString(e3));
                    if (!callbackInvoked && this.errorCallback != null) {
                        this.finished = true;
                        LuaTable luaTable3 = new LuaTable();
                        luaTable3.setTable(StringDecoder.decodeFirst("", (char) (CharCipherThree.valueC() ^ 0x5d60c610), (char) (CharCipherOne.valueA() ^ 0x1311a35f), (char) (CharCipherFour.valueB() ^ 0x4ef71d97)), StringDecoder.decodeFirst("", (char) (CharCipherThree.valueC() ^ 0x5d60c607), (char) (CharCipherThree.valueC() ^ 0x5d60c6a8), (char) (CharCipherThree.valueC() ^ 0x5d60c6e1)));
                        luaTable3.setTable(StringDecoder.decodeFirst("", (char) (CharCipherFour.valueB() ^ 0x4ef71df0), (char) (CharCipherOne.valueA() ^ 0x1311a3fd), (char) (CharCipherFour.valueB() ^ 0x4ef71d93)), (Object) e3.getMessage());
                        try {
                            Function function5 = (Function) this.errorCallback;
                            Object[] objArr5 = new Object[2];
                            objArr5[0] = Double.valueOf(hashCode());
                            objArr5[1] = luaTable3;
                            DatabaseBridge.this.callFunction(function5, objArr5);
                        } catch (Exception e4) {
                            KonyApplication.getKonyLoggerInstance().log(2, DatabaseBridge.getTag(), Log.getStackTraceString(e4));
                            KonyApplication.getKonyLoggerInstance().log(0, DatabaseBridge.getTag(), StringDecoder.decodeSecond("", (char) (CharCipherFour.valueB() ^ 0x4ef71dc0), (char) (CharCipherFour.valueB() ^ 0x4ef71d93)) + e4.getMessage());
                            if ((Object) e4 instanceof LuaError) {
                                throw (LuaError) (Object) e4;
                            }
                            throw new LuaError(StringDecoder.decodeSecond("", (char) (CharCipherOne.valueA() ^ 0x1311a3f6), (char) (CharCipherOne.valueA() ^ 0x1311a35f)) + e4.getMessage(), 12004);
                        }
                    } else if (this.finished) {
                        if ((Object) e3 instanceof LuaError) {
                            throw (LuaError) (Object) e3;
                        }
                        throw new LuaError(StringDecoder.decodeFirst("", (char) (CharCipherTwo.valueD() ^ 0x8ddd977e), (char) (CharCipherFour.valueB() ^ 0x4ef71dbe), (char) (CharCipherTwo.valueD() ^ 0x8ddd97b9)) + e3.getMessage(), 12004);
                    }
                }
            } finally {
                try {
                    if (!this.readOnly) {
                        try {
                            this.database.endTransaction();
                        } catch (Exception e5) {
                            KonyApplication.getKonyLoggerInstance().log(2, DatabaseBridge.getTag(), Log.getStackTraceString(e5));
                        }
                    }
                    this.database.close();
                } catch (Exception e6) {
                    KonyApplication.getKonyLoggerInstance().log(2, DatabaseBridge.getTag(), Log.getStackTraceString(e6));
                }
                this.database = null;
                DatabaseBridge.sessions.remove(Double.valueOf(hashCode()));
            }
        }
    }

}

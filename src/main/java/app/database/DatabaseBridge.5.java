package app.database;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.db.IKonySQLDatabase;
import com.solvavo.api.db.IKonySQLStatement;
import com.solvavo.js.api.JSTable;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

public class DatabaseBridge implements Serializable {
	
	private static class RequestWorker extends Thread {
		private static Queue<CacheSession> pendingTasks = new LinkedList<CacheSession>();
		public static int workerGuardExpected = 0;
		public static int workerGuardStep = 1;
		public static int workerGuardModulus = 2;
		public static int workerGuardBase = 85;
		
		private RequestWorker() {}
		
		@Override
		public void run() {
			// The session lives in a one-element array so the local ExecuteRunnable class can read
			// the current entry while the loop keeps replacing it.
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
					sessions[0].threadHandler.post(runnable);
					// Blocks until the posted run finishes, so sessions still execute one at a
					// time and in queue order.
					runnable.awaitCompletion();
				} else {
					sessions[0].execute();
				}
				synchronized (this) {
					// A null result means the queue was empty, which ends this worker.
					sessions[0] = takeTask();
				}
			}
		}
		
		public synchronized void enqueue(CacheSession task) {
			// taskCount is a static field of DatabaseBridge, so every tenth enqueue across all
			// workers triggers the VM call and a GC, then the count resets to zero.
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
		 * An empty queue returns null instead of throwing; other exceptions propagate unchanged.
		 */
		public CacheSession takeTask() {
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
		
		/**
		 * Lets a checked Throwable escape without declaring it, because the cast to T is erased.
		 */
		private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T { throw (T) t; }
	}

	public class QueryResult extends JSTable {
		private LuaTable table = null;
		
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
		 * assignTable must have been called first; rowIndex is zero-based into the table's list.
		 */
		public LuaTable getRow(int rowIndex) {
			return (LuaTable)this.table.list.elementAt(rowIndex);
		}
	}
	
	public class CacheSession implements Serializable {
		private static final byte STATE_OPEN = 0, STATE_CLOSED = 1;
		
		public DatabaseBridge owner = null;
		public Object beginFunction = null, errorFunction = null, successFunction = null;
		public boolean sharedFlag = false;
		public IKonySQLDatabase database = null;
		public String databaseName = null;
		public JsHandle threadHandler = null;
		public Hashtable<String, IKonySQLStatement> statements = null;
		public Queue<Object[]> pendingCalls = null;
		/**
		 * A session starts closed until something opens it.
		 */
		public byte state = STATE_CLOSED;
		public boolean closed = false;
		
		public CacheSession(DatabaseBridge owner, Object beginFunction, Object errorFunction, Object successFunction, boolean sharedFlag) {
			this.owner = owner;
			this.beginFunction = beginFunction;
			this.errorFunction = errorFunction;
			this.successFunction = successFunction;
			this.sharedFlag = sharedFlag;
			this.statements = new Hashtable<String, IKonySQLStatement>();
			this.pendingCalls = new LinkedList<Object[]>();
			// Captures the handler of the thread that builds the session, which is where active
			// sessions later execute.
			this.threadHandler = KonyMain.getCurrentThreadHandler();
		}
		
		/* Returns the callback's boolean result, or false if it returns nothing or fails. */
		private boolean invokeCallback(Function callback, String resultSet, String statement) {
			if (callback != null) {
				LuaTable message = new LuaTable();
				String key = CharCipherThree.decodeTriple("LYOQ", (char)(CipherSeeds.seed() ^ 0x1311a314), (char)(CipherSalts.salt() ^ 0x8ddd97e5), (char)(CipherMasks.mask() ^ 0x5d60c6e2));
				message.setTable(key, resultSet);
				key = CharCipherThree.decodePair("?6GF7<=", (char)(CipherOffsets.offset() ^ 0x4ef71dbf), (char)(CipherSeeds.seed() ^ 0x1311a354));
				message.setTable(key, statement);
				// The statement passed in is also kept as databaseName.
				this.databaseName = statement;
				try {
					// The session's hashCode is sent as a Double, so the callback can tell
					// sessions apart.
					Object[] result = callFunction(callback, new Object[] { new Double(this.hashCode()), message });
					if ((result != null) && (result.length > 0))
						return ((Boolean)result[0]).booleanValue();
					return false;
				} catch (Exception ex) {
					KonyApplication.getKonyLoggerInstance().ь044C044C044C044Cь044Cь(2, DatabaseBridge.getLogTag(), Log.getStackTraceString(ex));
					return false;
				}
			}
			return false;
		}
		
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
		
		public boolean isActive() {
			// Every session of one owner follows that owner's alwaysFetch flag.
			return this.owner.alwaysFetch;
		}
	}
	
	private static String logTag;
	
	public static int taskCount;
	
	public void handle(Object[] args) {
		// Does nothing.
	}
	
	public static Object[] fetchRow(Object[] args) {
		// Expects args[1] to be a QueryResult and args[2] a Double row index, truncated to int.
		LuaTable row = ((QueryResult) args[1]).getRow(((Double) args[2]).intValue());
		return new Object[] { row };
	}
	
	public static String getLogTag() {
		return logTag;
	}
	
	public static IKonySQLDatabase openDatabaseFor(DatabaseBridge bridge, boolean sharedFlag) {
		return bridge.openDatabase(sharedFlag);
	}
	
	private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable t) throws T { throw (T) t; }
}

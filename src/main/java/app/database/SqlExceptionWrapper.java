/*
 * Carries a database error as an IKonySQLException, either as a plain message or wrapped around an
 * Android SQLException. When cause is set, toString, getMessage and printStackTrace report the
 * wrapped exception instead of this one.
 */
package app.database;

import android.database.SQLException;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.db.IKonySQLException;

public class SqlExceptionWrapper extends IKonySQLException {

	private final String label;
	public SQLException cause = null;

	public SqlExceptionWrapper(String message) {
		super(message);
		this.label = StringDecoder.decode("",
				(char) (0x4ef71d9a ^ CharCipherOne.value()),
				(char) (0x8ddd97bb ^ CharCipherTwo.value()));
	}

	public SqlExceptionWrapper(SQLException exc) {
		// Passes no message to the superclass, so getMessage and toString depend on cause. A null
		// exc leaves cause null, and they fall back to the superclass.
		this.label = StringDecoder.decode("",
				(char) (0x8ddd979b ^ CharCipherTwo.value()),
				(char) (0x1311a350 ^ CharCipherFour.value()));
		cause = exc;
	}

	@Override
	public String toString() {
		if (cause != null) {
			return cause.toString();
		}
		return super.toString();
	}
	
	@Override
	public String getMessage() {
		if (cause != null) {
			return cause.getMessage();
		}
		return super.getMessage();
	}

	@Override
    public void printStackTrace()
    {
        // Logs the stack trace through the application logger at level 2 instead of printing it,
        // using this exception's own trace when there is no cause.
        if (cause == null) {
            KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decode("",
            		(char) (0x4ef71d2b ^ CharCipherOne.value()),
            		(char) (0x5d60c6fd ^ CharCipherThree.value()),
            		(char) (0x4ef71d96 ^ CharCipherOne.value())), Log.getStackTraceString(this));            
        }
        else{
	        KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decode("",
	        		(char) (0x4ef71de7 ^ CharCipherOne.value()),
	        		(char) (0x8ddd976c ^ CharCipherTwo.value()),
	        		(char) (0x4ef71d91 ^ CharCipherOne.value())), Log.getStackTraceString(cause));
        }
    }
}

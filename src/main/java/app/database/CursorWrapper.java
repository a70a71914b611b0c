/*
 * Adapts an Android Cursor to IKonySQLCursor by forwarding row movement, column lookups and value
 * reads to the wrapped cursor. The constructor records whether the cursor is an
 * AbstractWindowedCursor. The type checks rely on that, so callers should check
 * isInstanceOfAbstractWindowedCursor before using them. The numeric getters return boxed Doubles
 * and fall back to the raw string.
 */
package app.database;

import android.database.AbstractWindowedCursor;
import android.database.Cursor;

import com.solvavo.api.db.IKonySQLCursor;

public class CursorWrapper implements IKonySQLCursor {

	private Cursor cursor;
	public boolean windowed = true;

	public CursorWrapper(Cursor cursor) {
		this.cursor = cursor;
		if (!(cursor instanceof AbstractWindowedCursor)) {
			windowed = false;
		}
	}

	public void close() {
		cursor.close();
	}

	public boolean moveToFirst() {
		return cursor.moveToNext();
	}

	public boolean moveToNext() {
		return cursor.moveToNext();
	}

	public int getColumnCount() {
		return cursor.getColumnCount();
	}

	public String getString(int columnIndex) {
		return cursor.getString(columnIndex);
	}

	public int getCount() {
		return cursor.getCount();
	}

	public boolean isInstanceOfAbstractWindowedCursor() {
		return windowed;
	}

	/**
	 * Throws ClassCastException when windowed is false, and so do the other type checks below.
	 */
	@Override
	public boolean isString(int colIndex) {
		return ((AbstractWindowedCursor) cursor).isString(colIndex);
	}

	@Override
	public Object getFloat(int colIndex) {
		// Tries a numeric read first and parses the text only if that throws, so "3.5" yields 3.5
		// and "abc" comes back as the string "abc".
		try {
			return new Double(cursor.getDouble(colIndex));
		} catch (Exception e) {
			String strValue = cursor.getString(colIndex);
			try {
				return Double.parseDouble(strValue);
			} catch (Exception e2) {
				return strValue;
			}
		}
	}

	@Override
	public Object getLong(int colIndex) {
		// Reads the value as text and parses it as a double, so "42" returns the Double 42.0
		// rather than a Long. Unparsable text is returned as it is, and a null string makes
		// parseDouble throw, so null is returned.
		String longString = cursor.getString(colIndex);
		try {
			double doubleValue = Double.parseDouble(longString);
			return doubleValue;
		} catch (Exception e) {
			return longString;
		}
	}

	@Override
	public boolean isBlob(int colIndex) {
		return ((AbstractWindowedCursor) cursor).isBlob(colIndex);
	}

	@Override
	public Object getBlob(int colIndex) {
		return cursor.getBlob(colIndex);
	}
	
	@Override
	public boolean isNull(int colIndex){
		 return ((AbstractWindowedCursor) cursor).isNull(colIndex);
	}

	@Override
	public boolean isFloat(int colIndex) {
		return ((AbstractWindowedCursor) cursor).isFloat(colIndex);

	}

	@Override
	public boolean isLong (int colIndex){
		return ((AbstractWindowedCursor) cursor).isLong(colIndex);
	}
	
	@Override
	public String getColumnName(int columnIndex) {
		return cursor.getColumnName(columnIndex);
	}
	
	@Override
    public int getColumnIndex(String columnName) {
		return cursor.getColumnIndex(columnName);
	}
}

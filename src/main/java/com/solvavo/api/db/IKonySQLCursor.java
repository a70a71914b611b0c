/*
 * Reads a query result row by row from the first row onward, reporting the row count, column names
 * and indexes, and each value by column index, with isX checks that match the typed getters.
 */
package com.solvavo.api.db;

/**
 * A cursor over the rows of a query.
 */
public interface IKonySQLCursor {
    void close();

    boolean moveToFirst();

    boolean moveToNext();

    int getColumnCount();

    String getString(int columnIndex);

    int getCount();

    boolean isInstanceOfAbstractWindowedCursor();

    boolean isString(int colIndex);

    Object getFloat(int colIndex);

    Object getLong(int colIndex);

    boolean isBlob(int colIndex);

    Object getBlob(int colIndex);

    boolean isNull(int colIndex);

    boolean isFloat(int colIndex);

    boolean isLong(int colIndex);

    String getColumnName(int columnIndex);

    int getColumnIndex(String columnName);
}

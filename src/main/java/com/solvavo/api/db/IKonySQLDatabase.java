/*
 * Opens or creates a database by name and a second string argument, runs SQL directly, through
 * compiled statements or as cursor queries, and groups work between begin, mark-successful and end
 * transaction calls.
 */
package com.solvavo.api.db;

/**
 * A database the bridge opens, queries and runs transactions on.
 */
public interface IKonySQLDatabase {
    IKonySQLDatabase openOrCreateDatabase(String name, String psswrd);

    IKonySQLDatabase openDatabase(String name, String psswrd, boolean readOnly);

    void close();

    IKonySQLStatement compileStatement(String sql);

    IKonySQLCursor rawQuery(String sql, String[] selectionArg);

    void execSQL(String sql);

    void execSQL(String sql, Object[] bindArgs);

    int getLastChangeCount();

    int getVersion();

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();
}

package com.solvavo.api.db;

/**
 * A compiled statement whose values are bound by position, starting at 1.
 */
public interface IKonySQLStatement {
    /**
     * Each session reuses one compiled statement per distinct SQL text across all its runs.
     */
    long executeInsert();

    int executeUpdateDelete(IKonySQLDatabase sqLiteDatabase, String statement, Object[] bindArgs);

    void bindObjectToProgram(int index, Object value);
}

/*
 * Adapts an Android SQLiteStatement to the IKonySQLStatement interface and turns platform
 * SQLException failures into SqlExceptionWrapper. Inserts run directly on the wrapped statement.
 * Updates and deletes take one of two paths: below Honeycomb they run raw SQL on the given
 * database, and from Honeycomb on they bind each argument into the wrapped statement by position
 * and then execute it. Binding goes through bindObjectToProgram.
 */
package app.database;

import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import com.solvavo.android.KonyMain;
import com.solvavo.api.db.IKonySQLDatabase;
import com.solvavo.api.db.IKonySQLStatement;

public class SQLiteStatementWrapper
  implements IKonySQLStatement
{
  /**
   * The compiled statement that every operation runs on. It must be non-null, since no method
   * checks it before use.
   */
  public SQLiteStatement statement = null;
  // Shared state for the integrity checks below
  public static int guardSeed = 89;
  public static int guardModulus = 2;
  public static int guardOffset = 1;
  public static int guardExpected = 0;

  public SQLiteStatementWrapper(SQLiteStatement stmnt)
  {
    this.statement = stmnt;
  }

  @Override
  public long executeInsert()
  {
    try {
      return this.statement.executeInsert();
    } catch (SQLException e) {
      // The platform exception is wrapped so callers only see the API's own exception type. The
      // loop condition is always true, so it throws on its first pass.
      SqlExceptionWrapper skfe = new SqlExceptionWrapper(e);
      for (;;)
      {
        if ((4 * (4 + 1) % 2 == 0) || (4 * (4 + 1) % 2 == 0))
        {
          int seed = guardSeed;
          switch (seed * (seed + one()) % guardModulus)
          {
            case 0:
              break;
            default:
            {
              int i4 = (-99 - 32) * -76;
              guardSeed = thirtyOne();
              guardModulus = thirtyOne();
              break;
            }
          }
          throw skfe;
        }
      }
    }
  }

  public static int one()
  {
    return 1;
  }

  public static int thirtyOne() {
    return 31;
  }

  @Override
  public int executeUpdateDelete(IKonySQLDatabase sqLiteDatabase, String statement, Object[] bindArgs)
  {
    int count = 0;
    try {
      // Only this branch uses the database and SQL string arguments. Here the wrapped statement is
      // bypassed, and the affected-row count is read back through getLastChangeCount.
      if (KonyMain.mSDKVersion < Build.VERSION_CODES.HONEYCOMB)
      {
        if (bindArgs != null)
          sqLiteDatabase.execSQL(statement, bindArgs);
        else
          sqLiteDatabase.execSQL(statement);
        count = sqLiteDatabase.getLastChangeCount();
      }
      else
      {
        if (bindArgs != null)
        {
          // SQLite bind indices start at 1, so argument i binds to index i+1. For example, {"a",
          // 5} binds "a" at 1 and 5 at 2.
          int N = bindArgs.length;
          for (int i = 0; i < N; i++) {
            bindObjectToProgram(i + 1, bindArgs[i]);
          }
        }
        // Returns the number of rows that the UPDATE or DELETE changed.
        count = this.statement.executeUpdateDelete();
      }
    } catch (SQLException e) {
      throw new SqlExceptionWrapper(e);
    }
    int seed = guardSeed;
    switch (seed * (seed + guardOffset) % two())
    {
      case 0:
        break;
      default:
      {
        int i12 = 1 + 2;
        guardSeed = thirtyOne();
        guardOffset = thirtyOne();
        break;
      }
    }
    return count;
}

  public static int two()
  {
    return 2;
  }

  @Override
  public void bindObjectToProgram(int index, Object value)
  {
    SQLiteStatement target = this.statement;
    if ((guardSeed + guardOffset) * guardSeed % guardModulus != guardExpected) {
        int i10 = 1 + 2;
        guardSeed = thirtyOne();
        guardExpected = thirtyOne();
    }
    
    // DatabaseUtils picks the bind call from the value's runtime type, such as null, number, byte
    // array or text.
    DatabaseUtils.bindObjectToProgram(target, index, value);
  }
}

package app.database;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.db.IKonySQLCursor;
import com.solvavo.api.db.IKonySQLDatabase;
import com.solvavo.api.db.IKonySQLStatement;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * Bridge to database functions.
 */
public class DatabaseBridge implements Serializable {
    private static String logTag;
    /**
     * When true, select queries always fetch their rows.
     */
    public boolean alwaysFetch = false;
    private static LinkedHashMap<String, String> columnTypes;

    /**
     * Runs the SQL statement in args[1], binding the values of the optional table in args[2].
     */
    public QueryResult runSql(IKonySQLDatabase db, Object args[], IKonySQLStatement statement) {
        try {
            KonyApplication.getKonyLoggerInstance().log(0, logTag, StringCipher.decodeTwoKeys("",
                    (char) (KeySource8ddd.key() ^ 0x8ddd97ca),
                    (char) (KeySource4ef7.key() ^ 0x4ef71d96)) + args[1].toString());
            String queryStr = ((String) args[1]).toLowerCase();
            Object data[] = null;
            if (args.length > 2 && args[2] != null && args[2] != LuaNil.nil) {
                LuaTable varArray = (LuaTable) args[2];
                int size = varArray.list.size();
                data = new Object[size];
                for (int index = 0; index < size; index++) {
                    Object element = varArray.list.elementAt(index);
                    int seed = opaqueBase();
                    switch (seed * (seed + opaqueOffset()) % opaqueModulus()) {
                        case 0:
                            break;
                        default: {
                            int unused = 1 + 2;
                            break;
                        }
                    }
                    data[index] = (element == LuaNil.nil) ? null : element;
                }
                KonyApplication.getKonyLoggerInstance().log(0, logTag, StringCipher.decodeThreeKeys("",
                        (char) (KeySource5d60.key() ^ 0x5d60c6a3),
                        (char) (KeySource5d60.key() ^ 0x5d60c662),
                        (char) (KeySource4ef7.key() ^ 0x4ef71d97)) + (LuaTable) args[2]);
            } else {
                KonyApplication.getKonyLoggerInstance().log(0, logTag, StringCipher.decodeTwoKeys("",
                        (char) (KeySource5d60.key() ^ 0x5d60c698),
                        (char) (KeySource5d60.key() ^ 0x5d60c6e7)));
            }
            LuaTable metaDataTable = new LuaTable();
            metaDataTable.setTable(StringCipher.decodeTwoKeys("",
                    (char) (KeySource8ddd.key() ^ 0x8ddd9730),
                    (char) (KeySource8ddd.key() ^ 0x8ddd97ba)), new Double(0.0));
            QueryResult queryResult = new QueryResult();
            queryResult.setTable(StringCipher.decodeTwoKeys("",
                    (char) (KeySource4ef7.key() ^ 0x4ef71df9),
                    (char) (KeySource1311.key() ^ 0x1311a354)), LuaNil.nil);
            queryResult.setTable(StringCipher.decodeTwoKeys("",
                    (char) (KeySource4ef7.key() ^ 0x4ef71d84),
                    (char) (KeySource8ddd.key() ^ 0x8ddd97b8)), new Double(0.0));
            queryResult.setTable(StringCipher.decodeTwoKeys("",
                    (char) (KeySource8ddd.key() ^ 0x8ddd976a),
                    (char) (KeySource4ef7.key() ^ 0x4ef71d91)), metaDataTable);
            if (queryStr.startsWith(StringCipher.decodeTwoKeys("",
                    (char) (KeySource4ef7.key() ^ 0x4ef71df3),
                    (char) (KeySource1311.key() ^ 0x1311a356)))) {
                if (data != null) {
                    for (int i = 0; i < data.length; i++) {
                        statement.bindObjectToProgram((i + 1), data[i]);
                    }
                }
                long res = statement.executeInsert();
                queryResult.setTable(StringCipher.decodeThreeKeys("",
                        (char) (KeySource4ef7.key() ^ 0x4ef71d93),
                        (char) (KeySource8ddd.key() ^ 0x8ddd975d),
                        (char) (KeySource1311.key() ^ 0x1311a351)), new Double(res));
                queryResult.setTable(StringCipher.decodeThreeKeys("",
                        (char) (KeySource8ddd.key() ^ 0x8ddd9717),
                        (char) (KeySource1311.key() ^ 0x1311a33f),
                        (char) (KeySource8ddd.key() ^ 0x8ddd97bb)), new Double(1.0));
            } else if (queryStr.startsWith(StringCipher.decodeTwoKeys("",
                    (char) (KeySource1311.key() ^ 0x1311a335),
                    (char) (KeySource8ddd.key() ^ 0x8ddd97b7)))) {
                String[] selectionArgs = null;
                if (data != null) {
                    selectionArgs = new String[data.length];
                    for (int i = 0; i < data.length; i++) {
                        selectionArgs[i] = data[i].toString();
                    }
                }
                IKonySQLCursor cur = db.rawQuery((String) args[1], selectionArgs);
                // Rows are only read when args[3] is given or alwaysFetch is set
                if ((args.length > 3 && args[3] != LuaNil.nil) || alwaysFetch) {
                    metaDataTable.setTable(StringCipher.decodeTwoKeys("",
                            (char) (KeySource8ddd.key() ^ 0x8ddd9721),
                            (char) (KeySource4ef7.key() ^ 0x4ef71d94)), new Double(cur.getCount()));
                    queryResult.setTable(StringCipher.decodeThreeKeys("",
                            (char) (KeySource4ef7.key() ^ 0x4ef71d87),
                            (char) (KeySource1311.key() ^ 0x1311a308),
                            (char) (KeySource8ddd.key() ^ 0x8ddd97b9)), metaDataTable);

                    LuaTable resTable = new LuaTable();

                    if (cur.moveToFirst()) {
                        int columnCount = cur.getColumnCount();
                        boolean fallback = false;
                        if (cur.isInstanceOfAbstractWindowedCursor() == false) {
                            // Without a windowed cursor the declared column types are used instead
                            loadTable(db, (String) args[1]);
                            if ((opaqueBase() + opaqueOffset()) * opaqueBase() % opaqueModulus()
                                    != opaqueExpected()) {
                                int unused = 1 + 2;
                            }
                            fallback = true;
                        }
                        do {
                            LuaTable row = new LuaTable();
                            for (int i = 0; i < columnCount; ++i) {
                                if (!fallback) {
                                    try {
                                        if (cur.isLong(i)) {
                                            row.setTable(cur.getColumnName(i), cur.getLong(i));
                                        } else if (cur.isFloat(i)) {
                                            row.setTable(cur.getColumnName(i), cur.getFloat(i));
                                        } else if (cur.isBlob(i)) {
                                            row.setTable(cur.getColumnName(i), cur.getBlob(i));
                                        } else if (cur.isNull(i)) {
                                            row.setTable(cur.getColumnName(i), JSNull.jsNull);
                                        } else {
                                            row.setTable(cur.getColumnName(i), cur.getString(i));
                                        }
                                        continue;
                                    } catch (Exception e) {
                                        // falls back to the string value below
                                    }
                                    row.setTable(cur.getColumnName(i), cur.getString(i));
                                    continue;
                                }
                                String columnType;
                                try {
                                    columnType = columnTypes.get(cur.getColumnName(i));
                                    if (columnType.equalsIgnoreCase(StringCipher.decodeTwoKeys("",
                                            (char) (KeySource5d60.key() ^ 0x5d60c6f8),
                                            (char) (KeySource4ef7.key() ^ 0x4ef71d93)))) {
                                        row.setTable(cur.getColumnName(i), cur.getString(i));
                                        continue;
                                    }
                                } catch (Exception e) {
                                    row.setTable(cur.getColumnName(i), cur.getString(i));
                                    continue;
                                }
                                if ((opaqueBase() + opaqueOffset()) * opaqueBase() % opaqueModulus()
                                        != opaqueExpected()) {
                                    int unused = 1 + 2;
                                }
                                try {
                                    if (columnType.equalsIgnoreCase(StringCipher.decodeThreeKeys("",
                                            (char) (KeySource4ef7.key() ^ 0x4ef71d4d),
                                            (char) (KeySource1311.key() ^ 0x1311a3a2),
                                            (char) (KeySource1311.key() ^ 0x1311a351)))
                                            || columnType.equalsIgnoreCase(StringCipher.decodeThreeKeys("",
                                            (char) (KeySource8ddd.key() ^ 0x8ddd9796),
                                            (char) (KeySource4ef7.key() ^ 0x4ef71d63),
                                            (char) (KeySource8ddd.key() ^ 0x8ddd97bf)))) {
                                        Double number = Double.parseDouble(cur.getString(i));
                                        row.setTable(cur.getColumnName(i), number);
                                    } else if (columnType.equalsIgnoreCase(StringCipher.decodeTwoKeys("",
                                            (char) (KeySource8ddd.key() ^ 0x8ddd97a2),
                                            (char) (KeySource1311.key() ^ 0x1311a352)))) {
                                        row.setTable(cur.getColumnName(i), cur.getBlob(i));
                                    } else if (columnType.equalsIgnoreCase(StringCipher.decodeTwoKeys("",
                                            (char) (KeySource1311.key() ^ 0x1311a3b0),
                                            (char) (KeySource4ef7.key() ^ 0x4ef71d93)))) {
                                        row.setTable(cur.getColumnName(i), JSNull.jsNull);
                                    } else {
                                        row.setTable(cur.getColumnName(i), cur.getString(i));
                                    }
                                } catch (Exception e) {
                                    row.setTable(cur.getColumnName(i), cur.getString(i));
                                }
                            }

                            resTable.add(row);
                        } while (cur.moveToNext());
                    }
                    queryResult.assignTable(resTable);
                }
                cur.close();
            } else if (!queryStr.startsWith(StringCipher.decodeTwoKeys("",
                    (char) (KeySource4ef7.key() ^ 0x4ef71d4b),
                    (char) (KeySource4ef7.key() ^ 0x4ef71d98)))
                    && !queryStr.startsWith(StringCipher.decodeTwoKeys("",
                    (char) (KeySource8ddd.key() ^ 0x8ddd97c5),
                    (char) (KeySource1311.key() ^ 0x1311a353)))) {
                if (data != null) {
                    db.execSQL((String) args[1], data);
                } else {
                    db.execSQL((String) args[1]);
                }
                if (KonyMain.mSDKVersion < 11) {
                    int res = db.getLastChangeCount();
                    queryResult.setTable(StringCipher.decodeTwoKeys("",
                            (char) (KeySource5d60.key() ^ 0x5d60c66e),
                            (char) (KeySource1311.key() ^ 0x1311a35f)), (double) res);
                }
            } else {
                try {
                    int res = statement.executeUpdateDelete(db, (String) args[1], data);
                    queryResult.setTable(StringCipher.decodeThreeKeys("",
                            (char) (KeySource1311.key() ^ 0x1311a342),
                            (char) (KeySource5d60.key() ^ 0x5d60c6f3),
                            (char) (KeySource4ef7.key() ^ 0x4ef71d92)), (double) res);
                    KonyApplication.getKonyLoggerInstance().log(0, logTag, StringCipher.decodeTwoKeys("",
                            (char) (KeySource8ddd.key() ^ 0x8ddd97d3),
                            (char) (KeySource4ef7.key() ^ 0x4ef71d94)) + KonyMain.mSDKVersion
                            + StringCipher.decodeThreeKeys("",
                            (char) (KeySource5d60.key() ^ 0x5d60c65d),
                            (char) (KeySource4ef7.key() ^ 0x4ef71d90),
                            (char) (KeySource5d60.key() ^ 0x5d60c6e2)) + res);
                } catch (Exception e) {
                    KonyApplication.getKonyLoggerInstance().log(0, logTag, new StringBuilder()
                            .append(StringCipher.decodeThreeKeys("",
                                    (char) (KeySource5d60.key() ^ 0x5d60c619),
                                    (char) (KeySource8ddd.key() ^ 0x8ddd97ec),
                                    (char) (KeySource8ddd.key() ^ 0x8ddd97b8)))
                            .append(KonyMain.mSDKVersion)
                            .append(StringCipher.decodeTwoKeys("",
                                    (char) (KeySource8ddd.key() ^ 0x8ddd97c4),
                                    (char) (KeySource5d60.key() ^ 0x5d60c6e3)))
                            .toString());
                    KonyApplication.getKonyLoggerInstance().log(2, logTag, Log.getStackTraceString(e));
                }
            }
            return queryResult;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

}

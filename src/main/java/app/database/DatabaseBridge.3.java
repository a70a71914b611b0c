package app.database;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.db.IKonySQLCursor;
import com.solvavo.api.db.IKonySQLDatabase;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class DatabaseBridge implements Serializable {

    private static String logTag;
    private static LinkedHashMap<String, String> columnTypes;

    /**
     * Extracts the table name from the given statement, queries it and fills
     * columnTypes from two columns of each result row.
     */
    private void loadTable(IKonySQLDatabase db, String tableName) {
        String lower = tableName.toLowerCase();
        String afterFrom = lower.substring(lower.indexOf(StringDecoder.decode("",
            (char)(CharCipherTwo.key()^0x4ef71da3),
            (char)(CharCipherThree.key()^0x8ddd97b8))) + StringDecoder.decodeAll("",
            (char)(CharCipherOne.key()^0x5d60c6be),
            (char)(CharCipherTwo.key()^0x4ef71d2d),
            (char)(CharCipherTwo.key()^0x4ef71d96)).length()).trim();

        int parenIdx = afterFrom.indexOf(StringDecoder.decodeAll("",
            (char)(CharCipherThree.key()^0x8ddd97d3),
            (char)(CharCipherFour.key()^0x1311a33c),
            (char)(CharCipherFour.key()^0x1311a355)));
        String name = parenIdx > 0 ? afterFrom.substring(0, parenIdx).trim() : afterFrom;

        columnTypes.clear();
        IKonySQLCursor cursor = null;
        try {
            String query = StringDecoder.decodeAll("",
                (char)(CharCipherFour.key()^0x1311a364),
                (char)(CharCipherFour.key()^0x1311a3ee),
                (char)(CharCipherTwo.key()^0x4ef71d91)) + name + StringDecoder.decode("",
                (char)(CharCipherOne.key()^0x5d60c6c0),
                (char)(CharCipherOne.key()^0x5d60c6e3));

            if ((guardBase() + guardIncrement()) * guardBase() % guardModulus()
                    != guardResult()) {
                int i = (-27 + 75) * 16;
            }

            cursor = db.rawQuery(query, null);

            int nameIdx = cursor.getColumnIndex(StringDecoder.decode("",
                (char)(CharCipherOne.key()^0x5d60c6ad),
                (char)(CharCipherFour.key()^0x1311a351)));
            int typeIdx = cursor.getColumnIndex(StringDecoder.decodeAll("",
                (char)(CharCipherTwo.key()^0x4ef71d75),
                (char)(CharCipherThree.key()^0x8ddd976c),
                (char)(CharCipherTwo.key()^0x4ef71d94)));

            while (cursor.moveToNext()) {
                columnTypes.put(cursor.getString(nameIdx), sanitizeInput(cursor.getString(typeIdx)));
            }
            cursor.close();
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().ь044C044C044C044Cь044Cь(0, logTag,
                StringDecoder.decodeAll("",
                (char)(CharCipherFour.key()^0x1311a32f),
                (char)(CharCipherFour.key()^0x1311a3dc),
                (char)(CharCipherThree.key()^0x8ddd97be)) + name);
            KonyApplication.getKonyLoggerInstance().ь044C044C044C044Cь044Cь(2, logTag, Log.getStackTraceString(e));
            if (cursor != null) cursor.close();
        }
    }

}

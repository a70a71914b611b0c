package app.database;

import com.solvavo.android.KonyMain;

import java.io.File;

public class PathResolver {

    /**
     * The absolute folder the app keeps its databases in, ending in a separator so that a
     * database's name can follow it.
     */
    public static String resolveDatabasePath() {
        // The path of "db" is used only for its parent folder; that file need not exist.
        return KonyMain.getAppContext().getDatabasePath("db").getParent() + File.separator;
    }
}

/*
 * Stand-in (stubs/) for the script runtime's application class: it hands out the runtime's logger.
 */
package com.solvavo.android;

public class KonyApplication {
    private static final KonyLogger logger = new KonyLogger();

    public static KonyLogger getKonyLoggerInstance() {
        return logger;
    }
}

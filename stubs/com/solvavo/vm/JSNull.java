/*
 * Stand-in (stubs/) for the script runtime's null.
 */
package com.solvavo.vm;

public final class JSNull {
    public static final JSNull jsNull = new JSNull();

    private JSNull() {
    }
}

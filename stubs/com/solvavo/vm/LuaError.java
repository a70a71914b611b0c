/*
 * Stand-in (stubs/) for the script runtime's error, raised to the script with a code.
 */
package com.solvavo.vm;

public class LuaError extends RuntimeException {
    public final int code;

    public LuaError(String message, int code) {
        super(message);
        this.code = code;
    }
}

/*
 * Stand-in (stubs/) for the script runtime's nil.
 */
package com.solvavo.vm;

public final class LuaNil {
    public static final LuaNil nil = new LuaNil();

    private LuaNil() {
    }
}

/*
 * Stand-in (stubs/) for the script runtime's function: a script's callback.
 */
package com.solvavo.vm;

public interface Function {
    Object[] execute(Object[] args) throws Exception;
}

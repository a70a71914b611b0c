/*
 * Stand-in (stubs/) for the script runtime's base of the libraries it loads, such as KonyBridge.
 */
package com.solvavo.libintf;

public abstract class JSLibrary {
}

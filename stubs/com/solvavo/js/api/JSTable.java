/*
 * Stand-in (stubs/) for the script runtime's JavaScript table.
 */
package com.solvavo.js.api;

import com.solvavo.vm.LuaTable;

public class JSTable extends LuaTable {
}

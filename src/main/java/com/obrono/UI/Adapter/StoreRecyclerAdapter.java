/*
 * Declares a public class with an empty body: no fields, constructors or methods.
 */
package com.obrono.UI.Adapter;

public class StoreRecyclerAdapter {
}

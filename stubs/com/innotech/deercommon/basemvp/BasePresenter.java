/*
 * Stand-in for the maker's common UI library (com.innotech.deercommon), written from the app's
 * callers: the presenter type of screens that have none.
 */
package com.innotech.deercommon.basemvp;

public interface BasePresenter<V> extends IBasePresenter<V> {
}

/*
 * Stand-in for the maker's common UI library (com.innotech.deercommon), written from the app's
 * callers: a presenter that a BaseActivity attaches to itself and detaches when destroyed.
 */
package com.innotech.deercommon.basemvp;

public interface IBasePresenter<V> {

    void attach(V view);

    void detach();
}

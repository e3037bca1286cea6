/*
 * Stand-in for the maker's common UI library (com.innotech.deercommon), written from the app's
 * callers: the view side of a presenter.
 */
package com.innotech.deercommon.basemvp;

public interface IBaseView {
}

/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout; only 2.x is served, in
 * another package), written from the app's callers: the layout a load-more listener is told about.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}

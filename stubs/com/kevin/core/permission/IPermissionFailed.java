/*
 * Stand-in for the maker's core library (com.kevin.core), written from the app's callers:
 * told when a permission asked for is refused.
 */
package com.kevin.core.permission;

public interface IPermissionFailed {
    void onFailed();
}

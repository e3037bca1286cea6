/*
 * Stand-in for the maker's core library (com.kevin.core), written from the app's callers:
 * told when every permission asked for is granted.
 */
package com.kevin.core.permission;

public interface IPermissionSuccess {
    void onSuccess();
}

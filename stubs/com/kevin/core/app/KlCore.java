/*
 * Stand-in for the maker's core library (com.kevin.core), written from the app's callers:
 * holds the application context.
 */
package com.kevin.core.app;

import android.app.Application;
import android.content.Context;

public class KlCore {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Context getAppContext() {
        return application;
    }
}

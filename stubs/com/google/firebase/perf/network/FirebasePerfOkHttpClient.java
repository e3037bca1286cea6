/*
 * Stand-in for Firebase Performance Monitoring's OkHttp wrapper (its service can't be had): hands
 * the call on to OkHttp unmeasured.
 */
package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

public class FirebasePerfOkHttpClient {

    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}

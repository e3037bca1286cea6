/*
 * Stand-in for the maker's core library (com.kevin.core), written from the app's callers:
 * RxJava helpers (RxJava 1).
 */
package com.kevin.core.rxtools;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxTools {

    public interface IRxNewThreadWithError<T> {
        T doInBackground(Object o);

        void onSuccess(T result);

        void onError(Throwable throwable);
    }

    /** doInBackground on a new thread, then onSuccess or onError on the main thread. */
    public static <T> void newThreadWithError(IRxNewThreadWithError<T> task) {
        Observable.just(new Object())
                .map(task::doInBackground)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(task::onSuccess, task::onError);
    }
}

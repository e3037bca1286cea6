/*
 * Stand-in for the maker's core library (com.kevin.core), written from the app's callers:
 * RxJava helpers (RxJava 1).
 */
package com.kevin.core.rxtools;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxTools {

    /** A job for a new thread and its result for the main thread. */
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

    /** A job for a new thread; onFinished gets its result on the main thread. */
    public interface IRxNewThread {
        Object doInNewThread(Object o);

        void onFinished(Object result);
    }

    /** doInNewThread on a new thread, then onFinished on the main thread (not when it throws). */
    public static void runOnNewThread(IRxNewThread task) {
        Observable.just(new Object())
                .map(task::doInNewThread)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(task::onFinished, Throwable::printStackTrace);
    }

    /** Told on the main thread at every tick of interval. */
    public interface IRxInterval {
        void onComplete();

        void onNext();

        void onError();
    }

    /** Told on the main thread as countDown starts, ticks (seconds left) and reaches zero. */
    public interface IRxCountDown {
        void onTick(int secondsLeft);

        void onError();

        void onStart();

        void onComplete();
    }

    /** Ticks every {@code seconds} seconds until the returned subscriber is unsubscribed. */
    public static Subscriber<Long> interval(int seconds, IRxInterval callback) {
        Subscriber<Long> subscriber = new Subscriber<Long>() {
            @Override
            public void onCompleted() {
                callback.onComplete();
            }

            @Override
            public void onError(Throwable e) {
                callback.onError();
            }

            @Override
            public void onNext(Long tick) {
                callback.onNext();
            }
        };
        Observable.interval(seconds, seconds, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        return subscriber;
    }

    /** Counts {@code seconds} down, one tick a second; unsubscribing stops it without completing. */
    public static Subscriber<Long> countDown(int seconds, IRxCountDown callback) {
        Subscriber<Long> subscriber = new Subscriber<Long>() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onCompleted() {
                callback.onComplete();
            }

            @Override
            public void onError(Throwable e) {
                callback.onError();
            }

            @Override
            public void onNext(Long tick) {
                callback.onTick((int) (seconds - tick - 1));
            }
        };
        Observable.interval(1, TimeUnit.SECONDS)
                .take(seconds)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        return subscriber;
    }
}

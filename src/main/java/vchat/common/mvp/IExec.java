package vchat.common.mvp;

/**
 * A job for RxTools2: doInBackground off the main thread, then onSuccess or onError on it.
 */
public interface IExec<T> {

    T doInBackground() throws Exception;

    void onSuccess(T result);

    void onError(LocaleException exception);
}

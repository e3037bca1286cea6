package vchat.common.page;

import java.util.Objects;

import vchat.common.mvp.LocaleException;

/**
 * The state of one load of a paged list, of its first page (a refresh) or of a later one: 0
 * loading, 1 loaded with more to come, 2 loaded to the end, 3 failed with its error.
 */
public class LoadMoreStatus {

    public static final int LOADING = 0;
    public static final int LOADED = 1;
    public static final int END = 2;
    public static final int FAILED = 3;

    private final boolean refresh;
    private final int state;
    private final LocaleException error;

    public LoadMoreStatus(boolean refresh, int state, LocaleException error) {
        this.refresh = refresh;
        this.state = state;
        this.error = error;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public int getState() {
        return state;
    }

    public LocaleException getError() {
        return error;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LoadMoreStatus)) {
            return false;
        }
        LoadMoreStatus other = (LoadMoreStatus) o;
        return refresh == other.refresh && state == other.state && Objects.equals(error, other.error);
    }

    @Override
    public int hashCode() {
        return Objects.hash(refresh, state, error);
    }
}

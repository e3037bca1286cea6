package vchat.common.mvp;

/**
 * Marks a class whose background jobs run one at a time, queued under the class (RxTools2Kt.execute
 * with the class as its tag).
 */
public interface ISingleTask {
}

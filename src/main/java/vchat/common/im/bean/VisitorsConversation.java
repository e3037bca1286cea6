package vchat.common.im.bean;

/**
 * The list entry for the users who visited the signed-in user's profile.
 */
public class VisitorsConversation extends DisplayConversation {
}

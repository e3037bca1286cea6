/*
 * Builds ARouter Postcard objects from route paths and applies the app's PathReplaceService when
 * one is registered. The one-argument buildPostcard derives the group from the replaced path
 * through extractGroup. It then hands the original path to the two-argument overload, which does
 * its own replacement and wraps the result. Invalid input surfaces as HandlerException rather than
 * as a null Postcard.
 */
package vchat.common.util;

import com.alibaba.android.arouter.exception.HandlerException;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.service.PathReplaceService;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.utils.TextUtils;

public class RouteUtil {


    /**
     * Build postcard by path and default group
     */
    public static Postcard buildPostcard(String path) {
        // The path is rejected before any replacement when TextUtils.isEmpty(path) holds.
        if (TextUtils.isEmpty(path)) {
            throw new HandlerException("ARouter::Parameter is invalid!");
        }
        String groupPath = path;
        PathReplaceService pService = ARouter.getInstance().navigation(PathReplaceService.class);
        if (null != pService) {
            groupPath = pService.forString(path);
        }
        // The two-argument overload replaces the path itself, so it gets the one passed in.
        return buildPostcard(path, extractGroup(groupPath));
    }

    /**
     * Extract the default group from path.
     */
    public static String extractGroup(String path) {
        if (TextUtils.isEmpty(path) || !path.startsWith("/")) {
            throw new HandlerException("ARouter::Extract the default group failed, the path must be start with '/' and contain more than 2 '/'!");
        }


        try {
            // The group is the text between the leading '/' and the next one, so "/chat/room"
            // gives indexOf 5 and group "chat". "/chat" has no second '/', so indexOf returns -1,
            // substring throws, and the catch turns that into a HandlerException. "//x" yields an
            // empty group and fails the check below.
            String defaultGroup = path.substring(1, path.indexOf("/", 1));

            if (TextUtils.isEmpty(defaultGroup)) {
                throw new HandlerException("ARouter::Extract the default group failed! There's nothing between 2 '/'!");
            } else {
                return defaultGroup;
            }
        } catch (StringIndexOutOfBoundsException e) {
            throw new HandlerException("ARouter::Extract the default group failed, the path must be start with '/' and contain more than 2 '/'!");
        }
    }

    public static Postcard buildPostcard(String path, String group) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(group)) {
            throw new HandlerException("ARouter::Parameter is invalid!");
        } else {
            PathReplaceService pService = ARouter.getInstance().navigation(PathReplaceService.class);
            if (null != pService) {
                path = pService.forString(path);
            }

            return new Postcard(path, group);
        }
    }
}

package vchat.common.entity.response;

import java.util.List;

/**
 * The share copy the server's configuration gives, for WhatsApp and for the system share: the text
 * and the landing link the user's details are added to.
 */
public class ShareInfo {

    public List<BaseShare> whatsapp;
    public List<BaseShare> sys;

    public static class BaseShare {
        /** The landing page, with a query string. */
        public String link;
        public String desc;
    }
}

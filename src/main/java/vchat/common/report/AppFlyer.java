/*
 * Reports user and purchase events to AppsFlyer through one shared instance obtained from
 * getInstance. Every tracking method builds a fresh map keyed with the current user's id under
 * "af_customer_user_id" and adds event-specific values. It then passes the map, with the app
 * context from KlCore, to AppsFlyerLib.trackEvent. Purchase and pay-submit calls without a source
 * delegate to the five-argument versions with "native", and ad events attach the app's version
 * name.
 */
package vchat.common.report;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.kevin.core.app.KlCore;

import java.util.HashMap;
import java.util.Map;

import vchat.common.manager.UserManager;
import vchat.common.util.DeviceInfoUtil;

public class AppFlyer {

    /**
     * The instance is created lazily when HOLDER is first loaded, and the JVM's class
     * initialization makes that happen once even under concurrent calls.
     */
    public static AppFlyer getInstance() {
        return HOLDER.INSTANCE;
    }

    /**
     * 购买
     */
    public void trackPurchase(Double price, String orderId, int diamond, String productId, String server) {
        // getUser() is dereferenced without a check, so each track call needs a current user
        // object to exist. The price goes under REVENUE here, the diamond count is sent as
        // CONTENT_ID and the order id goes in as the receipt.
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_customer_user_id", UserManager.getInstance().getUser().userId);
        eventValue.put(AFInAppEventParameterName.CURRENCY, "USD");
        eventValue.put(AFInAppEventParameterName.REVENUE, price);
        eventValue.put(AFInAppEventParameterName.CONTENT_ID, diamond);
        eventValue.put(AFInAppEventParameterName.RECEIPT_ID, orderId);
        eventValue.put("of_productname", productId);
        eventValue.put("of_hellowsource", server);
        AppsFlyerLib.getInstance().trackEvent(KlCore.getContext(), AFInAppEventType.PURCHASE, eventValue);
    }
    public void trackPaySubmit(Double price, String orderId, int diamond, String productId,String source) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_customer_user_id", UserManager.getInstance().getUser().userId);
        eventValue.put(AFInAppEventParameterName.CURRENCY, "USD");
        // Unlike the purchase event, the submitted amount goes under PRICE rather than REVENUE,
        // and the event name is the custom "paysubmit".
        eventValue.put(AFInAppEventParameterName.PRICE, price);
        eventValue.put(AFInAppEventParameterName.CONTENT_ID, diamond);
        eventValue.put(AFInAppEventParameterName.RECEIPT_ID, orderId);
        eventValue.put("of_productname", productId);
        eventValue.put("of_hellowsource", source);
        AppsFlyerLib.getInstance().trackEvent(KlCore.getContext(), "paysubmit", eventValue);
    }

    public void trackFillProfile(){
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_customer_user_id", UserManager.getInstance().getUser().userId);
        AppsFlyerLib.getInstance().trackEvent(KlCore.getContext(), "fillprofile", eventValue);
    }

    public void trackLogin() {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_customer_user_id", UserManager.getInstance().getUser().userId);
        AppsFlyerLib.getInstance().trackEvent(KlCore.getContext(), AFInAppEventType.LOGIN, eventValue);
    }

    public void trackOpen(){
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_customer_user_id", UserManager.getInstance().getUser().userId);
        AppsFlyerLib.getInstance().trackEvent(KlCore.getContext(), "open", eventValue);
    }


    /**
     * 购买
     */
    public void trackPurchase(Double price, String orderId, int diamond, String productId) {
        // trackPurchase(9.99, "o1", 100, "p1") sends the same event as trackPurchase(9.99, "o1",
        // 100, "p1", "native").
        trackPurchase(price, orderId, diamond, productId, "native");
    }
    public void trackPaySubmit(Double price, String orderId, int diamond, String productId) {
        trackPaySubmit(price, orderId, diamond, productId, "native");
    }

    public void trackAdImpression() {
        // The version name is read again on each call and added as "version" alongside the user
        // id.
        String version = DeviceInfoUtil.getVersionName(KlCore.getContext());
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_customer_user_id", UserManager.getInstance().getUser().userId);
        eventValue.put("version", version);
        AppsFlyerLib.getInstance().trackEvent(KlCore.getContext(), "AD_IMPRESSION", eventValue);
    }

    public void trackAdRequest() {
        String version = DeviceInfoUtil.getVersionName(KlCore.getContext());
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_customer_user_id", UserManager.getInstance().getUser().userId);
        eventValue.put("version", version);
        AppsFlyerLib.getInstance().trackEvent(KlCore.getContext(), "AD_REQUEST", eventValue);
    }

    private static final class HOLDER {
        private static final AppFlyer INSTANCE = new AppFlyer();
    }
}

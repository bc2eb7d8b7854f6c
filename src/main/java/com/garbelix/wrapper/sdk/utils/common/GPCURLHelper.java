/*
 * Builds passport addresses from a bare host name, leaving %s and %d placeholders for the caller
 * to fill in order.
 */
package com.garbelix.wrapper.sdk.utils.common;

/**
 * Passport page addresses on the host name that the caller gives.
 */
public class GPCURLHelper {

    /**
     * Takes the action (bind or auth) and the time zone.
     */
    public static String getGPCPassportAuthURL(String domain) {
        return "https://" + domain + "/embed/login/index?action=%s&timezone=%s";
    }

    /**
     * Takes the action, the time zone and the auditing flag, 1 or 0.
     */
    public static String getGPCPassportAuthURLWtihAudting(String domain) {
        // Needs a third, integer argument; for example sign_in, Asia/Tokyo and 1 give
        // "?action=sign_in&timezone=Asia/Tokyo&auditing=1".
        return getGPCPassportAuthURL(domain) + "&auditing=%d";
    }

    /**
     * The page redirects here with code, msg, token and is_new_user in the query.
     */
    public static String getGPCPassportResultURL(String domain) {
        return "https://" + domain + "/embed/login/result";
    }
}

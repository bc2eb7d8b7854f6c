/*
 * Supplies the passport screen's inputs from its caller: user agent, host name, scenario number,
 * auditing flag and the extra headers for an address.
 */
package com.garbelix.wrapper.sdk.account.passport.view;

import java.io.Serializable;
import java.util.Map;

/**
 * Implemented by the caller of GPCPassportWebViewActivity. It travels as an Intent extra, so it is
 * Serializable.
 */
public interface IGPCPassportParamsProxy extends Serializable {
    String getUserAgent();

    /**
     * The passport host name, such as "passport.example.com".
     */
    String getDomain();

    /**
     * One of the GPCPassportScenario values.
     */
    int getScenario();

    boolean getIsForAudting();

    Map<String, String> getHeaders(String url);
}

/*
 * Checks GPCPassportWebViewActivity from outside: each test launches it as a caller would, through
 * startActivityForResult from the Unity main activity, then drives the layout's WebViewClient and
 * JavaScript bridge through Robolectric shadows and reads the result it finishes with. Result
 * codes seen are 16897 for success or an index load error, 16898 for a failed result and 16899 for
 * any cancel; extras carry KEY_EXCEPTION_CODE, GPC_PASSPORT_TOKEN and GPC_PASSPORT_IS_NEW_USER.
 * setUp fixes the time zone so the timezone parameter in expected addresses stays the same.
 */
package com.garbelix.wrapper.sdk.account.passport.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.garbelix.wrapper.sdk.R;
import com.garbelix.wrapper.sdk.bridge.GPCBridgeUnityMainActivity;
import com.garbelix.wrapper.sdk.utils.webview.CommonWebViewLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class GPCPassportWebViewActivityTest {
    private static final String DOMAIN = "passport.example.com";
    private static final String INDEX = "https://" + DOMAIN + "/embed/login/index";
    private static final String RESULT = "https://" + DOMAIN + "/embed/login/result";

    static class Proxy implements IGPCPassportParamsProxy {
        private final int scenario;
        private final boolean auditing;

        Proxy(int scenario, boolean auditing) {
            this.scenario = scenario;
            this.auditing = auditing;
        }

        public String getUserAgent() {
            return "GPCTest/1.0";
        }

        public String getDomain() {
            return DOMAIN;
        }

        public int getScenario() {
            return scenario;
        }

        public boolean getIsForAudting() {
            return auditing;
        }

        public Map<String, String> getHeaders(String url) {
            return Collections.singletonMap("X-Game-Id", "75");
        }
    }

    @Before
    public void setUp() {
        // The expected addresses hold this ID as is, with its slash unescaped.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
    }

    /**
     * Captures the Intent the caller would start and builds from it, so the extras path is
     * exercised rather than a hand-made Intent; request code 7 is not checked.
     */
    private static GPCPassportWebViewActivity launch(int scenario, boolean auditing) {
        Activity caller = Robolectric.setupActivity(GPCBridgeUnityMainActivity.class);
        GPCPassportWebViewActivity.startActivityForResult(caller, 7, new Proxy(scenario, auditing), "en");
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(GPCPassportWebViewActivity.class, intent).setup().get();
    }

    private static WebView webView(Activity activity) {
        ViewGroup content = activity.findViewById(R.id.rl_content);
        return ((CommonWebViewLayout) content.getChildAt(0)).getWebView();
    }

    /**
     * Always launches a login without auditing, then hands the URL to the client as if the page
     * navigated there.
     */
    private static GPCPassportWebViewActivity redirect(String url) {
        GPCPassportWebViewActivity activity = launch(1, false);
        WebView webView = webView(activity);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        return activity;
    }

    /**
     * The default given to getBooleanExtra is the opposite of the expected value, so a missing
     * extra fails the check instead of passing by chance.
     */
    private static void assertResult(Activity activity, int resultCode, String code, String token, boolean isNewUser) {
        assertTrue(activity.isFinishing());
        assertEquals(resultCode, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(code, data.getStringExtra("KEY_EXCEPTION_CODE"));
        assertEquals(token, data.getStringExtra("GPC_PASSPORT_TOKEN"));
        assertEquals(isNewUser, data.getBooleanExtra("GPC_PASSPORT_IS_NEW_USER", !isNewUser));
    }

    @Test
    public void loginLoadsIndexWithTimeZoneAuditingUserAgentAndLowercasedHeaders() {
        WebView webView = webView(launch(1, true));
        // Login maps to action sign_in and auditing true to auditing=1; the header name is
        // expected lowercased, X-Game-Id becoming x-game-id.
        assertEquals(INDEX + "?action=sign_in&timezone=Asia/Tokyo&auditing=1", shadowOf(webView).getLastLoadedUrl());
        assertEquals(Collections.singletonMap("x-game-id", "75"), shadowOf(webView).getLastAdditionalHttpHeaders());
        assertEquals("GPCTest/1.0", webView.getSettings().getUserAgentString());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(INDEX + "?action=sign_in&timezone=Asia/Tokyo&auditing=0", shadowOf(webView(launch(1, false))).getLastLoadedUrl());
    }

    @Test
    public void bindingAndAuthLoadIndexWithTheirAction() {
        // Binding and auth get no auditing parameter at all, not auditing=0.
        assertEquals(INDEX + "?action=bind&timezone=Asia/Tokyo", shadowOf(webView(launch(2, false))).getLastLoadedUrl());
        assertEquals(INDEX + "?action=auth&timezone=Asia/Tokyo", shadowOf(webView(launch(3, false))).getLastLoadedUrl());
    }

    @Test
    public void resultRedirectsReportTheirOutcome() {
        // Code 0 with a token succeeds with 16897 and is_new_user=1 reads as true; a non-zero code
        // gives 16898 and passes that code on; the query code=0&broken gives 16898 with code
        // 114101 and an empty token.
        assertResult(redirect(RESULT + "?code=0&msg=ok&token=abc&is_new_user=1"), 16897, "0", "abc", true);
        assertResult(redirect(RESULT + "?code=114102&token=abc"), 16898, "114102", "abc", false);
        assertResult(redirect(RESULT + "?code=0&broken"), 16898, "114101", "", false);

        // The bare result address with no query cancels without any result Intent.
        GPCPassportWebViewActivity noQuery = redirect(RESULT);
        assertTrue(noQuery.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noQuery).getResultCode());
        assertNull(shadowOf(noQuery).getResultIntent());

        // Only the result address is acted on; the same query on the index page leaves the
        // activity running.
        GPCPassportWebViewActivity otherPage = redirect(INDEX + "?code=0");
        assertFalse(otherPage.isFinishing());
    }

    @Test
    public void pageCloseAndBarButtonsCancel() throws Exception {
        GPCPassportWebViewActivity activity = launch(1, false);
        // The bridge's methods are fetched by reflection and made accessible because its class is
        // a private inner class of the layout.
        Object js = shadowOf(webView(activity)).getJavascriptInterface("gpc");
        Method getI18n = js.getClass().getMethod("getI18n");
        getI18n.setAccessible(true);
        assertEquals("en", getI18n.invoke(js));
        Method close = js.getClass().getMethod("close");
        close.setAccessible(true);
        close.invoke(js);
        // close posts to the main looper, so the looper is idled before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertResult(activity, 16899, "", "", false);

        // The bar's back area and close icon cancel the same way the page's close does.
        for (int id : new int[]{R.id.rl_back, R.id.iv_close}) {
            activity = launch(1, false);
            View button = activity.findViewById(id);
            assertTrue(button.performClick());
            assertResult(activity, 16899, "", "", false);
        }
    }

    @Test
    public void backWalksWebHistoryThenCancels() {
        GPCPassportWebViewActivity activity = launch(1, false);
        WebView webView = webView(activity);
        // Two history entries let the web view go back once, so the first back key stays inside
        // the page.
        shadowOf(webView).pushEntryToHistory(INDEX);
        shadowOf(webView).pushEntryToHistory(INDEX + "?step=2");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // With no history left to walk, the second back cancels the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertResult(activity, 16899, "", "", false);
    }

    @Test
    public void onlyAnErrorOfTheLoginIndexEndsTheFlow() {
        GPCPassportWebViewActivity activity = launch(1, false);
        WebView webView = webView(activity);
        // An HTTP error for some other address, such as an image, is ignored.
        shadowOf(webView).getWebViewClient().onReceivedHttpError(webView, request("https://cdn.example.com/logo.png"), null);
        assertFalse(activity.isFinishing());

        // A load error on the address the activity itself loaded ends the flow with 16897 and code
        // 114107, not with the failure code 16898.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(shadowOf(webView).getLastLoadedUrl()), null);
        assertResult(activity, 16897, "114107", "", false);
    }

    @Test
    public void arabicLaysTheScreenOutRightToLeft() {
        // The default locale is restored in finally so later launches lay out left to right.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("ar"));
            Activity activity = launch(1, false);
            assertEquals(View.LAYOUT_DIRECTION_RTL, activity.findViewById(R.id.rl_content).getLayoutDirection());
        } finally {
            Locale.setDefault(locale);
        }
        // Launched after the restore, the same view is left to right, showing the direction
        // follows the locale at launch.
        assertEquals(View.LAYOUT_DIRECTION_LTR, launch(1, false).findViewById(R.id.rl_content).getLayoutDirection());
    }

    /**
     * A main-frame GET request in which only the address varies.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}

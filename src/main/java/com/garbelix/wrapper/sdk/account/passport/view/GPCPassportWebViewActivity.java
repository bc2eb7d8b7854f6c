/*
 * Runs the passport web flow in a WebView and turns its outcome into an activity result for the
 * caller. startActivityForResult packs a params proxy and an i18n string into the intent, and
 * onCreate reads them back, builds the URL for the scenario, and loads it with lowercased headers.
 * A navigation to the passport result URL is parsed into code, msg, token and a new-user flag. The
 * close button, back presses and errors on the login page each set a result through the private
 * setResult helper and finish. The proxy field is used by the user-agent provider, the URL
 * listener and the URL building, so it is read from the intent before any of them run.
 */
package com.garbelix.wrapper.sdk.account.passport.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.garbelix.wrapper.sdk.R;
import com.garbelix.wrapper.sdk.account.passport.bean.GPCPassportScenario;
import com.garbelix.wrapper.sdk.utils.common.GPCLocalizationHelper;
import com.garbelix.wrapper.sdk.utils.common.GPCURLHelper;
import com.garbelix.wrapper.sdk.utils.webview.CommonWebViewLayout;
import com.garbelix.wrapper.sdk.calendar.LogUtils;

import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class GPCPassportWebViewActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "GPCPassportWebView";
    /**
     * Intent extra keys that startActivityForResult writes and onCreate reads back, so the two
     * must stay in step.
     */
    private static final String PASSPORT_PARAMS_PROXY = "passportParamsProxy";
    private static final String I18N = "i18n";
    /**
     * Put into the login URL's third placeholder from getIsForAudting.
     */
    public static final int TRUE = 1;
    public static final int FALSE = 0;

    //通行证返回参数
    public static final String QUERY_CODE = "code";
    public static final String QUERY_MSG = "msg";
    public static final String QUERY_TOKEN = "token";
    /**
     * Compared with the parsed code to choose the result code, and also the default for
     * is_new_user, so a missing flag counts as not new.
     */
    public static final String SUCCESS_CODE = "0";
    public static final String IS_NEW_USER = "is_new_user";

    private RelativeLayout contentLayout;
    private CommonWebViewLayout commonWebViewLayout;
    private IGPCPassportParamsProxy passportParamsProxy;
    private String i18n;
    private OnBackInvokedCallback onBackInvokedCallback;


    /**
     * The caller's requestCode comes back with the result in its onActivityResult; the proxy is
     * read back in onCreate through getSerializableExtra.
     */
    public static void startActivityForResult(Activity activity, int requestCode, IGPCPassportParamsProxy passportParamsProxy, String i18n) {
        Intent intent = new Intent(activity, GPCPassportWebViewActivity.class);
        intent.putExtra(PASSPORT_PARAMS_PROXY, passportParamsProxy);
        intent.putExtra(I18N, i18n);
        activity.startActivityForResult(intent, requestCode);
    }


    @SuppressLint("LongLogTag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to be called before setContentView or Android throws; here it
        // runs even before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The direction is set on the decor view before inflating: Arabic gets right-to-left
        // mirroring and every other language gets left-to-right, whatever the system setting.
        if (GPCLocalizationHelper.isArabic()) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        setContentView(R.layout.activity_gpc_passport_webview);

        // On API 33 and above, back gestures arrive through OnBackInvokedDispatcher. Like
        // onKeyDown, the callback steps back in WebView history first and sets the 16899 result
        // and finishes only when there is no history.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedCallback = new OnBackInvokedCallback() {
                @Override
                public void onBackInvoked() {
                    if (commonWebViewLayout.getWebView().canGoBack()) {
                        commonWebViewLayout.getWebView().goBack();
                    } else {
                        setResult(16899, "", "", "", false);
                        finish();
                    }
                }
            };
            // The same callback object is unregistered in onDestroy, which is why it is kept in a
            // field.
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, onBackInvokedCallback);
        }

        // Read before the WebView layout is built, because the user-agent provider and the URL
        // listener below dereference this field.
        passportParamsProxy = (IGPCPassportParamsProxy) getIntent().getSerializableExtra(PASSPORT_PARAMS_PROXY);
        i18n = getIntent().getStringExtra(I18N);


        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        contentLayout = findViewById(R.id.rl_content);
        commonWebViewLayout = new CommonWebViewLayout(this, new CommonWebViewLayout.WebViewProvider() {
            @Override
            public String getUserAgent() {
                // With no proxy the provider returns an empty user agent instead of null.
                String userAgent = "";
                if (passportParamsProxy != null) {
                    userAgent = passportParamsProxy.getUserAgent();
                }
                return userAgent;
            }

            @Override
            public String getJsName() {
                return "gpc";
            }
        });
        commonWebViewLayout.setI18n(i18n);
        contentLayout.addView(commonWebViewLayout);

        commonWebViewLayout.setWebViewState(new CommonWebViewLayout.WebViewState() {

            @Override
            public void shouldOverrideUrlLoading(WebView webView, String uri) {
                // The match uses contains, so any URL that holds the result URL as a substring
                // starts parsing; other URLs are left alone here.
                if (uri.contains(GPCURLHelper.getGPCPassportResultURL(passportParamsProxy.getDomain()))) {
                    // getQuery returns the decoded query, or null when there is none; with null
                    // the activity finishes without setting a result here.
                    String query = URI.create(uri).getQuery();
                    if (query != null) {
                        String[] queryStrings = query.split("&");
                        try {
                            String code = "";
                            String msg = "";
                            String token = "";
                            String isNewUser = SUCCESS_CODE;
                            // Each pair is split at its first "="; a repeated key keeps its last
                            // value and unknown keys are ignored. A pair without "=" makes indexOf
                            // return -1 and substring throw, which the catch turns into result
                            // 16898 with code "114101". Example:
                            // "code=0&msg=ok&token=abc&is_new_user=1" gives result 16897 with
                            // token "abc" and isNewUser true.
                            for (String q : queryStrings) {
                                int index = q.indexOf("=");
                                String key = q.substring(0, index);
                                String value = q.substring(index + 1);
                                if (QUERY_CODE.equals(key)) {
                                    code = value;
                                } else if (QUERY_MSG.equals(key)) {
                                    msg = value;
                                } else if (QUERY_TOKEN.equals(key)) {
                                    token = value;
                                } else if (IS_NEW_USER.equals(key)) {
                                    isNewUser = value;
                                }
                            }
                            // Only is_new_user exactly "1" marks a new user; when the code is not
                            // "0" the flag is always sent as false.
                            if (SUCCESS_CODE.equals(code)) {
                                setResult(16897, code, msg, token, TextUtils.equals("1", isNewUser));
                            } else {
                                setResult(16898, code, msg, token, false);
                            }
                        } catch (Exception e) {
                            LogUtils.e(TAG, "", e);
                            setResult(16898, "114101", "", "", false);
                        }
                    }
                    finish();
                }
            }

            @Override
            public void closeButtonClickListener() {
                setResult(16899, "", "", "", false);
                finish();
            }

            @Override
            public void onPageFinished(WebView webView, String uri) {

            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                // Load errors and HTTP errors both go through the same URL filter in
                // onRequestError.
                onRequestError(webResourceRequest);
            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                onRequestError(webResourceRequest);
            }
        });


        String url = GPCURLHelper.getGPCPassportAuthURL(passportParamsProxy.getDomain());
        String timezone = TimeZone.getDefault().getID();
        if (GPCPassportScenario.GPCPassportScenarioLogin.getScenario() == passportParamsProxy.getScenario()) {
            // Login uses a template with a third placeholder. Example: with auditing on,
            // "sign_in", a zone ID such as "Europe/Paris" and 1 fill the three slots in order.
            url = String.format(GPCURLHelper.getGPCPassportAuthURLWtihAudting(passportParamsProxy.getDomain()),
                    "sign_in", timezone, passportParamsProxy.getIsForAudting() ? TRUE : FALSE);
        } else if (GPCPassportScenario.GPCPassportScenarioBinding.getScenario() == passportParamsProxy.getScenario()) {
            url = String.format(url, "bind", timezone);
        } else if (GPCPassportScenario.GPCPassportScenarioAuth.getScenario() == passportParamsProxy.getScenario()) {
            url = String.format(url, "auth", timezone);
        } else {
            // An unknown scenario leaves the auth URL unformatted, and it is still loaded below.
            LogUtils.e(TAG, "unknown scenario:" + passportParamsProxy.getScenario());
        }
        Map<String, String> headers = passportParamsProxy.getHeaders(url);
        // Keys are lowercased with Locale.US so the result does not depend on the device locale;
        // "Content-Type" becomes "content-type". Keys that differ only by case collapse into one
        // entry.
        Map<String, String> lowerCaseHeaders = new HashMap<>(headers.size());
        for (String key : headers.keySet()) {
            lowerCaseHeaders.put(key.toLowerCase(Locale.US), headers.get(key));
        }
        commonWebViewLayout.loadUrl(url,lowerCaseHeaders);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, which only happens on API 33 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (onBackInvokedCallback != null) {
                getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(onBackInvokedCallback);
            }
        }
    }

    private void onRequestError(WebResourceRequest webResourceRequest) {
        // Only requests whose URL contains "embed/login/index" close the flow; a failed image at
        // another path, or an empty URL, is ignored and the page stays open.
        if (isIgnoreReceivedErrorByRequest(webResourceRequest)) return;
        setResult(16897, "114107", "", "", false);
        finish();
    }

    private boolean isIgnoreReceivedErrorByRequest(WebResourceRequest webResourceRequest) {
        return TextUtils.isEmpty(webResourceRequest.getUrl().toString())
                || !webResourceRequest.getUrl().toString().contains("embed/login/index");
    }

    /**
     * Every exit path sends these four extras; the cancel paths pass empty strings and false.
     */
    private void setResult(int resultCode, String code, String msg, String token, boolean isNewUser) {
        Intent intent = new Intent();
        intent.putExtra("KEY_EXCEPTION_CODE", code);
        intent.putExtra("KEY_EXCEPTION_MSG", msg);
        intent.putExtra("GPC_PASSPORT_TOKEN", token);
        intent.putExtra("GPC_PASSPORT_IS_NEW_USER", isNewUser);
        setResult(resultCode, intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back bar and the close icon both end the flow with the same result as a back press
        // at the root of history.
        if (id == R.id.rl_back || id == R.id.iv_close) {
            setResult(16899, "", "", "", false);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press with WebView history goes back and consumes the event; at the root it sets
        // the 16899 result, finishes, and still passes the event to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (commonWebViewLayout.getWebView().canGoBack()) {
                commonWebViewLayout.getWebView().goBack();
                return true;
            }
            setResult(16899, "", "", "", false);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}

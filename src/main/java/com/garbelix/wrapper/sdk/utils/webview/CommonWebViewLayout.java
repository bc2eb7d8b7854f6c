/*
 * A FrameLayout filled by one WebView whose user agent and JavaScript name come from a
 * WebViewProvider at construction, and whose page events are relayed to a WebViewState set
 * afterwards. The WebViewClient forwards URL loads, finished pages and both kinds of error to the
 * state, while the JavaScript bridge lets the page read the i18n string and ask to close.
 * setWebViewState must be called before the first load, since every relay calls the state
 * directly.
 */
package com.garbelix.wrapper.sdk.utils.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * Holds one WebView with JavaScript on. The page reaches getI18n() and close() through the
 * interface named by WebViewProvider.getJsName(), and page events go to the WebViewState.
 */
public class CommonWebViewLayout extends FrameLayout {

    private final WebView webView;
    /**
     * Null until setI18n; the page reads it on each getI18n call, so a value set after loading
     * still reaches later calls.
     */
    private String i18n;
    private WebViewState webViewState;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public CommonWebViewLayout(Context context, WebViewProvider provider) {
        super(context);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString(provider.getUserAgent());
        // Registered before any page loads, so the first page already sees the bridge; the
        // activity's tests find it under "gpc".
        webView.addJavascriptInterface(new JsInterface(), provider.getJsName());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webViewState.shouldOverrideUrlLoading(view, url);
                // The web view loads every address; the state only watches for the ones it acts on.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webViewState.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Both error relays also fire for subresources such as images, so the state has to
                // check the request address itself before acting.
                webViewState.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                webViewState.onReceivedHttpError(view, request, errorResponse);
            }
        });
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setI18n(String i18n) {
        this.i18n = i18n;
    }

    public void setWebViewState(WebViewState webViewState) {
        this.webViewState = webViewState;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * The headers go with this request only; navigations the page makes afterwards don't carry
     * them.
     */
    public void loadUrl(String url, Map<String, String> headers) {
        webView.loadUrl(url, headers);
    }

    private class JsInterface {
        @JavascriptInterface
        public String getI18n() {
            // Runs on a WebView background thread and returns whatever i18n holds at that moment.
            return i18n;
        }

        /**
         * The page's close button. JavaScript calls arrive on a background thread, so the state is
         * told on the UI thread.
         */
        @JavascriptInterface
        public void close() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    webViewState.closeButtonClickListener();
                }
            });
        }
    }

    /**
     * Read only once, in the constructor; changing what it returns later has no effect on this web
     * view.
     */
    public interface WebViewProvider {
        String getUserAgent();

        String getJsName();
    }

    /**
     * WebViewClient callbacks already arrive on the UI thread, and close is posted there, so every
     * method here runs on the UI thread.
     */
    public interface WebViewState {
        void shouldOverrideUrlLoading(WebView webView, String uri);

        void closeButtonClickListener();

        void onPageFinished(WebView webView, String uri);

        void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError);

        void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse);
    }
}

/*
 * Stand-in for Apache Cordova 3.x (org.apache.cordova), written from the calls the app makes:
 * the Cordova served today (10+) has another API. Not the original library.
 */
package org.apache.cordova;

import android.graphics.Bitmap;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Hashtable;

/**
 * Tells the plugins and the host about page loads ("onPageStarted", "onPageFinished",
 * "onReceivedError" {errorCode, description, url}), lets plugins take URLs, and answers HTTP auth
 * with the tokens set for a host and realm.
 */
public class CordovaWebViewClient extends WebViewClient {
    protected CordovaInterface cordova;
    protected CordovaWebView appView;
    private final Hashtable<String, AuthenticationToken> authenticationTokens = new Hashtable<String, AuthenticationToken>();

    public CordovaWebViewClient(CordovaInterface cordova) {
        this.cordova = cordova;
    }

    public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
        this.cordova = cordova;
        this.appView = view;
    }

    public void setWebView(CordovaWebView view) {
        this.appView = view;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (appView != null && appView.pluginManager != null && appView.pluginManager.onOverrideUrlLoading(url)) {
            return true;
        }
        if (url.startsWith("file://") || url.startsWith("data:")
                || ((url.startsWith("http://") || url.startsWith("https://")) && Config.isUrlWhiteListed(url))) {
            return false;
        }
        if (appView != null) {
            appView.showWebPage(url, true, false, null);
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (appView != null) {
            appView.postMessage("onPageStarted", url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (appView != null) {
            appView.loadUrlTimeout++;
            // Unlike Cordova's client, finishing about:blank posts no "exit" message here.
            appView.postMessage("onPageFinished", url);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (appView == null) {
            return;
        }
        appView.loadUrlTimeout++;
        JSONObject data = new JSONObject();
        try {
            data.put("errorCode", errorCode);
            data.put("description", description);
            data.put("url", failingUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        appView.postMessage("onReceivedError", data);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        AuthenticationToken token = getAuthenticationToken(host, realm);
        if (token != null) {
            handler.proceed(token.getUserName(), token.getPassword());
        } else {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    private static String key(String host, String realm) {
        return (host == null ? "" : host) + (realm == null ? "" : realm);
    }

    public void setAuthenticationToken(AuthenticationToken authenticationToken, String host, String realm) {
        authenticationTokens.put(key(host, realm), authenticationToken);
    }

    public AuthenticationToken removeAuthenticationToken(String host, String realm) {
        return authenticationTokens.remove(key(host, realm));
    }

    /**
     * The token set for host and realm, else for the host alone, else for the realm alone.
     */
    public AuthenticationToken getAuthenticationToken(String host, String realm) {
        AuthenticationToken token = authenticationTokens.get(key(host, realm));
        if (token == null) {
            token = authenticationTokens.get(key(host, null));
        }
        if (token == null) {
            token = authenticationTokens.get(key(null, realm));
        }
        return token;
    }

    public void clearAuthenticationTokens() {
        authenticationTokens.clear();
    }
}

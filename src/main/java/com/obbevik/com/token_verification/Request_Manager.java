package com.obbevik.com.token_verification;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obbevik.com.app.AppConstants;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the stored login against the account endpoint before a screen sends its own requests.
 * Because base_server_url is "" after a process restart, every check rebuilds the endpoint URLs
 * from the Gateway of the stored login first.
 */
public class Request_Manager {

    private Activity activity;

    public Request_Manager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Posts the stored Token to AppConstants.account. A JSON object answer is saved as
     * "prefs_account" and passed to processSuccessful. No stored token, the answer "failed", an
     * answer that is not a JSON object or a network error go to processFail. Must be called on a
     * thread with a Looper (the UI thread): both callbacks are delivered there later, also when no
     * request is sent, so callers may still change their state after this returns.
     */
    public void tokenVerification(final Request_Response request_response) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        String token = null;
        String gateway = "";
        try {
            JSONObject jsonObjectLogin = new JSONObject(prefs.getString(AppConstants.prefs_login, null));
            if (jsonObjectLogin.has("Token")) {
                token = jsonObjectLogin.getString("Token");
            }
            if (jsonObjectLogin.has("Gateway")) {
                gateway = jsonObjectLogin.getString("Gateway");
            }
        } catch (Exception e) {
            // No stored login, or one that is not a JSON object, counts as no token
        }

        if (token == null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    request_response.processFail(AppConstants.user_profile);
                }
            });
            return;
        }

        // Same default base as LoginActivity.getAccount
        AppConstants.base_server_url = gateway.isEmpty() ? "https://client.relayhub.example/api/" : gateway;
        AppConstants.setURLS();

        RequestParams params = new RequestParams();
        params.put("Token", token);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(AppConstants.req_timeout);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");

        client.post(AppConstants.account, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String account = new String(responseBody);

                if (account.equalsIgnoreCase("failed")) {
                    request_response.processFail(AppConstants.user_profile);
                    return;
                }
                try {
                    new JSONObject(account);
                } catch (JSONException e) {
                    request_response.processFail(AppConstants.user_profile);
                    return;
                }

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(AppConstants.prefs_account, account);
                editor.apply();

                request_response.processSuccessful(account);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                request_response.processFail(AppConstants.no_response);
            }
        });
    }
}

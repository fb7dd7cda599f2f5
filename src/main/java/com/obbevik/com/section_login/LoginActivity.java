/*
 * Signs a user in and sends them on to the calls listing or to the error screen. init fills the
 * fields from saved preferences and may start gotoLogin automatically; gotoLogin checks the input,
 * keeps or clears the remembered credentials, and posts them to the login endpoint. Any reply
 * other than "failed" is stored under prefs_login, and getAccount reads it back, picks the server
 * gateway, and fetches campaigns with the token, opening the listing only when that list is
 * non-empty. The SharedPreferences in prefs carries all state between these steps and across
 * launches, including the prefs_is_login flag that enables auto-login.
 */
package com.obbevik.com.section_login;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obbevik.com.R;
import com.obbevik.com.app.AppConstants;
import com.obbevik.com.common.MethodsActivity;
import com.obbevik.com.section_calls.CallsListingActivityR;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends MethodsActivity {

    EditText et_user_name, et_user_password;
    /**
     * Each box controls whether its field's value is remembered in prefs; unticking writes an
     * empty string, which init reads as nothing saved.
     */
    CheckBox cb_user_name, cb_user_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initMessagesActivity();
        init();
        checkPermissions();
        // Runs after init because the layout listener reads et_user_name, which init assigns.
        getKeyBoardHeight();
    }

    private void getKeyBoardHeight() {
        final RelativeLayout root_view = (RelativeLayout) findViewById(R.id.root_view);
        // The listener fires on every layout pass and is never removed, so the values are
        // rewritten each time the keyboard is open over the username field.
        root_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int layout_height = root_view.getHeight();
                Log.w("Foo", String.format("layout height: %d", layout_height));
                Rect r = new Rect();
                root_view.getWindowVisibleDisplayFrame(r);
                int visible_height = r.bottom - r.top;
                Log.w("Foo", String.format("visible height: %d", visible_height));
                // Example: a 1920-pixel root with a visible frame of 1100 gives 820, above the 200
                // threshold, so the three heights are saved; with the keyboard hidden the gap is
                // small and nothing is written.
                int keyboard_height = layout_height - visible_height;
                Log.w("Foo", String.format("keyboard height: %d", keyboard_height));
                if (keyboard_height > 200) {
                    // Only measurements taken while the username field has focus are stored.
                    if (et_user_name.isFocused()) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("prefs_layout_height", layout_height);
                        editor.putInt("prefs_visible_height", visible_height);
                        editor.putInt("prefs_keyboard_height", keyboard_height);
                        editor.apply();
                        Log.w("keyboard_height", "Saved");
                    }
                }
            }
        });
    }

    private void init() {

        et_user_name = (EditText) findViewById(R.id.et_user_name);
        et_user_password = (EditText) findViewById(R.id.et_user_password);

        cb_user_name = (CheckBox) findViewById(R.id.cb_user_name);
        cb_user_password = (CheckBox) findViewById(R.id.cb_user_password);

        et_user_password.setTransformationMethod(new PasswordTransformationMethod());

        String prefs_user_name = prefs.getString("prefs_user_name", "");
        String prefs_user_password = prefs.getString("prefs_user_password", "");

        // An empty string is both the default and what an unticked box stores, so only a non-empty
        // value restores the text and ticks the box.
        if (prefs_user_name.length() > 0) {
            et_user_name.setText(prefs_user_name);
            cb_user_name.setChecked(true);
        }

        if (prefs_user_password.length() > 0) {
            et_user_password.setText(prefs_user_password);
            cb_user_password.setChecked(true);
        }

        // The listeners save the field's text as it is at the moment of ticking; later edits are
        // persisted only when gotoLogin runs.
        cb_user_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb_user_name.isChecked()) {
                    saveUserName(et_user_name.getText().toString());
                } else {
                    saveUserName("");
                }
            }
        });

        cb_user_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb_user_password.isChecked()) {
                    saveUserPassword(et_user_password.getText().toString());
                } else {
                    saveUserPassword("");
                }
            }
        });

        Boolean prefs_is_login = prefs.getBoolean("prefs_is_login", false);
        // Auto-login needs both saved credentials and the prefs_is_login flag, which getAccount
        // sets only after a non-empty campaigns reply.
        if (prefs_user_name.length() > 0 && prefs_user_password.length() > 0 && prefs_is_login) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The Handler is created on the main thread inside runOnUiThread, so gotoLogin
                    // runs there after 500 ms; null is passed because gotoLogin never reads its
                    // view.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gotoLogin(null);
                        }
                    }, 500);
                }
            });
        }
    }

    /**
     * apply writes asynchronously; an empty string means the name is not remembered.
     */
    private void saveUserName(String user_name) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("prefs_user_name", user_name);
        editor.apply();
    }


    private void saveUserPassword(String user_password) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("prefs_user_password", user_password);
        editor.apply();
    }

    /**
     * Entry point for the login button and for auto-login; the view parameter is not read.
     */
    public void gotoLogin(View view) {

        final String user_name = et_user_name.getText().toString();
        final String user_password = et_user_password.getText().toString();

        // The checks use trimmed text, so whitespace-only input is rejected, but the untrimmed
        // values are saved and sent.
        if (user_name.trim().length() <= 0) {
            showMessage("Username is required.");
        } else if (user_password.trim().length() <= 0) {
            showMessage("Password is required.");
        } else {

            // Re-syncs stored credentials with the current checkbox state before the request, so
            // text edited after ticking is captured too.
            if (cb_user_name.isChecked()) {
                saveUserName(user_name);
            } else {
                saveUserName("");
            }

            if (cb_user_password.isChecked()) {
                saveUserPassword(user_password);
            } else {
                saveUserPassword("");
            }

            // Every later path hides the loading indicator: onFailure, clearAllLogin, or
            // getAccount on each of its branches.
            showLoading();

            RequestParams params = new RequestParams();
            params.put("UserName", user_name);
            params.put("Password", user_password);
            params.put("Source", "android");

            // A new client is built for each request; the form-encoded header matches the
            // RequestParams body.
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(AppConstants.req_timeout);
            client.addHeader("Content-Type", "application/x-www-form-urlencoded");

            client.post("https://api2.answerline.example/permissions/login.aspx", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The body is decoded with the platform default charset.
                    String login_data = new String(responseBody);

                    // The literal reply "failed", in any letter case, means rejected credentials;
                    // any other body is treated as login data and parsed in getAccount.
                    if (login_data.equalsIgnoreCase("failed")) {
                        clearAllLogin();
                        Intent intent = new Intent(LoginActivity.this, LoginErrorActivity.class);
                        intent.putExtra("Login_error", "invalid_user");
                        startActivity(intent);
                    } else {
                        // getAccount reads this value back from prefs rather than taking it as an
                        // argument, so it must be stored first; apply updates the in-memory
                        // preferences at once, so the read sees it.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("prefs_login", login_data);
                        editor.apply();

                        getAccount();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Network or HTTP errors leave the saved credentials as they were.
                    hideLoading();
                    showMessage("Could not receive Response.");
                }
            });
        }
    }

    /**
     * Wipes the remembered credentials and unticks both boxes on the main thread after a 1 ms
     * post; the field text and the prefs_is_login flag are left as they are.
     */
    private void clearAllLogin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        saveUserName("");
                        saveUserPassword("");
                        cb_user_name.setChecked(false);
                        cb_user_password.setChecked(false);
                    }
                }, 1);
            }
        });
    }

    /**
     * Second login step: the stored reply must parse as a JSON object holding a Token, and the
     * account counts as active only if its campaigns list is non-empty.
     */
    private void getAccount() {
        String prefs_login = prefs.getString("prefs_login", null);
        try {
            JSONObject jsonObjectLogin = new JSONObject(prefs_login);

            if (jsonObjectLogin.has("Token")) {
                String gateway = "";
                if (jsonObjectLogin.has("Gateway")) {
                    gateway = jsonObjectLogin.getString("Gateway");
                }
                // A missing or empty Gateway falls back to the default base URL; setURLS is called
                // only after base_server_url is chosen and before AppConstants.campaigns is used
                // below.
                AppConstants.base_server_url = gateway.isEmpty() ? "https://client.relayhub.example/api/" : gateway;
                AppConstants.setURLS();

                RequestParams params = new RequestParams();
                // Only the token is sent; the username and password are not repeated.
                params.put("Token", jsonObjectLogin.getString("Token"));

                AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout(AppConstants.req_timeout);
                client.addHeader("Content-Type", "application/x-www-form-urlencoded");

                client.post(AppConstants.campaigns, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String campaigns_data = new String(responseBody);
                        // Hiding the indicator before parsing means every branch below ends with
                        // it hidden.
                        hideLoading();

                        try {
                            JSONArray campaignsArray = new JSONArray(campaigns_data);
                            // At least one campaign means an active account: the auto-login flag
                            // is set and this activity finishes so back does not return to it.
                            // Example: a reply of [] has length 0 and leads to the inactive_user
                            // screen.
                            if (campaignsArray.length() > 0) {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("prefs_is_login", true);
                                editor.apply();
                                Intent intent = new Intent(LoginActivity.this, CallsListingActivityR.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(LoginActivity.this, LoginErrorActivity.class);
                                intent.putExtra("Login_error", "inactive_user");
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            Intent intent = new Intent(LoginActivity.this, LoginErrorActivity.class);
                            intent.putExtra("Login_error", "inactive_user");
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        hideLoading();
                        showMessage("Could not receive Response.");
                    }
                });
            } else {
                // A JSON login reply without Token ends here with the same message as a network
                // failure.
                hideLoading();
                showMessage("Could not receive Response.");
            }
        } catch (Exception e) {
            // A login response that is not JSON fails like one without a token
            hideLoading();
            showMessage("Could not receive Response.");
        }
    }

    private void checkPermissions() {
        // Runtime permission requests exist only from API 23; below that nothing is asked here.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.CLEAR_APP_CACHE) != PackageManager.PERMISSION_GRANTED
                    ) {
                // If any one of the eight is missing, all eight are requested together under
                // request code 45.
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.WRITE_CALENDAR,
                        Manifest.permission.READ_CALENDAR,
                        Manifest.permission.CLEAR_APP_CACHE,
                }, 45);
            }
        }
    }

    /**
     * Opens the password-reset web page in whatever app handles ACTION_VIEW for that address.
     */
    public void forgotPassword(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://answerline.example/ForgotPassword.aspx"));
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen instead of finishing, so this activity stays in
        // its task.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }
}

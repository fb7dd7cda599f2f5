/*
 * Shows why a login was refused, chosen by the Login_error extra that LoginActivity passes, and
 * returns to the login screen when backToLoginScreen finishes it.
 */
package com.obbevik.com.section_login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obbevik.com.R;

public class LoginErrorActivity extends FragmentActivity {

    TextView tv_Login_error_title, tv_Login_error_message;
    Button btn_login_error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_login_error);

        tv_Login_error_title = (TextView) findViewById(R.id.tv_Login_error_title);
        tv_Login_error_message = (TextView) findViewById(R.id.tv_Login_error_message);
        btn_login_error = (Button) findViewById(R.id.btn_login_error);

        // Starting empty means a missing bundle or extra falls through to the
        // unrecognized-credentials text.
        String login_error = "";
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("Login_error")) {
                    login_error = extras.getString("Login_error");
                }
            }
        } catch (Exception e) {
            Log.d("Error", "" + e.getMessage());
        }

        // Only "inactive_user", in any letter case, selects the deactivation message;
        // "invalid_user" and any other value show the credentials message. The title view is bound
        // but never changed here.
        if (login_error.equalsIgnoreCase("inactive_user")) {
            tv_Login_error_message.setText("Your account has been deactivated\n and your app access disabled.");
        } else {
            tv_Login_error_message.setText("We didn't recognize your Answerline\n Username or Password");
        }
    }

    public void backToLoginScreen(View view) {
        // Finishing uncovers the LoginActivity that started this screen, since it stays open after
        // an error.
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    public void onBackPressed() {
        // As on the login screen, back goes to the home screen rather than closing this activity.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }
}

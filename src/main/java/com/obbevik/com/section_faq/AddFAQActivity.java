/*
 * Screen for writing a question-and-answer pair and posting it to the server for the campaign
 * chosen by index. Tapping either text field raises the keyboard and slides the header up by the
 * logo height. For the answer it also resizes the answer field from keyboard and visible heights
 * saved in preferences and heights measured at first layout, and pushes the question block out of
 * view. The back key or gotoDown reverses these steps, with isQuestion naming the active field and
 * is_keyboard stopping either step from running twice. Submitting verifies the token, then posts
 * form fields, and the success message's tag "1" lets okMessage close the screen with RESULT_OK.
 */
package com.obbevik.com.section_faq;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obbevik.com.R;
import com.obbevik.com.app.AppConstants;
import com.obbevik.com.app.AppController;
import com.obbevik.com.common.MethodsActivity;
import com.obbevik.com.custom_views.EditTextBackEvent;
import com.obbevik.com.token_verification.Request_Manager;
import com.obbevik.com.token_verification.Request_Response;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class AddFAQActivity extends MethodsActivity {

    LinearLayout ll_question;
    EditTextBackEvent et_answer;
    EditTextBackEvent et_question;
    RelativeLayout rl_header;
    RelativeLayout rl_top;
    /**
     * Distance the header slides up and back, taken from the note_logo_height dimension.
     */
    int note_logo_height_valueInPixels;

    /**
     * True from a tap that raises a field until the matching down method runs; the touch listeners
     * skip raising while it is true, and the down methods do nothing while it is false.
     */
    boolean is_keyboard = false;
    /**
     * Both are read from preferences in onCreate and stay 0 when nothing was saved.
     */
    int keyboard_height = 0,visible_height;
    /**
     * Answer field height from its first non-zero layout, restored by gotoDownAnswer after
     * gotoUpAnswer overrides the height.
     */
    int answer_h = 0;
    /**
     * Chooses which down method gotoDown calls; false by default, so gotoDown goes to the answer
     * side until the question is raised.
     */
    boolean isQuestion = false;
    int top_h = 0;
    /**
     * Index into AppController's campaignFilterArrayList; stays 0 when the intent carries no
     * "selected_index" extra.
     */
    int selected_index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
        setContentView(R.layout.activity_add_faq);

        initMessagesActivity();

        ll_question = (LinearLayout) findViewById(R.id.ll_question);

        et_answer = (EditTextBackEvent) findViewById(R.id.et_answer);
        // The listener keeps firing on every layout, but the zero check keeps only the first
        // non-zero height, so later resizing in gotoUpAnswer never overwrites the value
        // gotoDownAnswer restores.
        et_answer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(answer_h == 0) {
                    answer_h = et_answer.getHeight();
                    Log.w("Foo", String.format("layout height: %d", answer_h));
                }
            }
        });


        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        // Same first-layout capture as answer_h; top_h is read in gotoUpAnswer, so it stays 0 if
        // the answer is tapped before this layout has run.
        rl_top.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(top_h == 0) {
                    top_h = rl_top.getHeight();
                    Log.w("Foo", String.format("top_h layout height: %d", top_h));
                }
            }
        });

        try {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                if (b.containsKey("selected_index")) {
                    selected_index = b.getInt("selected_index");
                }
            }
        } catch (Exception e) {
            Log.d("Error", "" + e.getMessage());
        }

        try {
            keyboard_height = prefs.getInt("prefs_keyboard_height", 0);
            visible_height = prefs.getInt("prefs_visible_height", 0);
        }catch (Exception e){
            e.printStackTrace();
        }
        note_logo_height_valueInPixels = (int) getResources().getDimension(R.dimen.note_logo_height);

        rl_header = (RelativeLayout) findViewById(R.id.rl_header);

        et_question = (EditTextBackEvent) findViewById(R.id.et_question);
        // The cursor stays hidden until gotoUpQuestion shows it, and gotoDownQuestion hides it
        // again.
        et_question.setCursorVisible(false);
        et_question.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener(){
            @Override
            public void onImeBack(EditTextBackEvent ctrl, String text) {
                Log.d("onImeBack", "onImeBack");
                // Passes null, so gotoDownQuestion skips hideKeyboard and only restores hint,
                // cursor and header.
                gotoDownQuestion(null);
            }
        });
        et_question.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_UP is always consumed, so the field's own tap handling does not run for
                // it; focus and keyboard are driven here, and every other action returns false to
                // pass through.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if(!is_keyboard){
                        is_keyboard = true;
                        et_question.requestFocus();
                        gotoUpQuestion();
                    }
                    return true;
                }
                return false;
            }
        });


        et_answer.setCursorVisible(false);
        et_answer.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener(){
            @Override
            public void onImeBack(EditTextBackEvent ctrl, String text) {
                Log.d("onImeBack", "onImeBack");
                gotoDownAnswer(null);
            }
        });
        et_answer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if(!is_keyboard){
                        is_keyboard = true;
                        et_answer.requestFocus();
                        gotoUpAnswer();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Marks the question as active, clears an empty field's hint so it does not show while typing,
     * forces the soft keyboard open and slides the header from margin 0 to minus the logo height
     * over 100 ms.
     */
    public void gotoUpQuestion(){
        isQuestion = true;
        if(et_question.getText().length() == 0) {
            et_question.setHint("");
        }
        et_question.setCursorVisible(true);
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInputFromWindow(et_question.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

        // ObjectAnimator finds setMarginTop on the helper from the "marginTop" property name and
        // calls it on each frame with the interpolated value.
        ObjectAnimator anim = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header),
                "marginTop", new int[] { 0, -note_logo_height_valueInPixels});
        anim.setDuration(100);
        anim.start();
    }

    /**
     * Runs only while is_keyboard is true, so a second call, or a call when the answer was never
     * raised, changes nothing.
     */
    public void gotoDownQuestion(View v){
        if(is_keyboard) {
            isQuestion = false;
            is_keyboard = false;
            if (v != null) {
                hideKeyboard(v);
            }
            if(et_question.getText().length() == 0) {
                et_question.setHint(R.string.enter_your_question);
            }
            et_question.setCursorVisible(false);
            ObjectAnimator anim = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header),
                    "marginTop", new int[] { -note_logo_height_valueInPixels, 0});
            anim.setDuration(100);
            anim.start();
        }
    }

    /**
     * Sizes the answer field to fill the space left above the keyboard, hides the question block,
     * then opens the keyboard and slides the header up like gotoUpQuestion.
     */
    public void gotoUpAnswer(){
        isQuestion = false;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) et_answer.getLayoutParams();
        int note_bottom_height = (int) getResources().getDimension(R.dimen.note_bottom_height);
        int side_item_height = (int) getResources().getDimension(R.dimen.side_item_height);
        int add_faq_lbl_h = (int) getResources().getDimension(R.dimen.add_faq_lbl_h);
        int note_logo_height = (int) getResources().getDimension(R.dimen.note_logo_height);
        // top_h_without_logo is how far the top block extends past the logo. Example: visible
        // 1000, side item 60, label 40, top_h 200, logo 80 gives top_h_without_logo 120 and height
        // 1000-60-40-120 = 780.
        int top_h_without_logo = top_h - note_logo_height;

        // Lifts the field by the keyboard height less the bottom bar; for example keyboard 300 and
        // note_bottom_height 50 give a bottom margin of 250.
        layoutParams.bottomMargin = keyboard_height - note_bottom_height;
        int my_hieght = visible_height - side_item_height - add_faq_lbl_h - top_h_without_logo;
        Log.d("my_height",""+visible_height+"="+my_hieght);
        layoutParams.height = my_hieght;
        et_answer.setLayoutParams(layoutParams);

        ViewGroup.MarginLayoutParams layoutParams_Q = (ViewGroup.MarginLayoutParams) ll_question.getLayoutParams();
        // A negative top margin of question_h moves the question block up out of view while the
        // answer is edited.
        layoutParams_Q.topMargin = -(int) getResources().getDimension(R.dimen.question_h);
        ll_question.setLayoutParams(layoutParams_Q);

        if(et_answer.getText().length() == 0) {
            et_answer.setHint("");
        }
        et_answer.setCursorVisible(true);
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInputFromWindow(et_answer.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

        ObjectAnimator anim = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header),
                "marginTop", new int[] { 0, -note_logo_height_valueInPixels});
        anim.setDuration(100);
        anim.start();
    }

    /**
     * Undoes gotoUpAnswer in reverse: question block back to margin 0, answer field back to zero
     * bottom margin and the answer_h height, then hint, cursor and header.
     */
    public void gotoDownAnswer(View v){
        if(is_keyboard) {
            isQuestion = false;
            ViewGroup.MarginLayoutParams layoutParams_Q = (ViewGroup.MarginLayoutParams) ll_question.getLayoutParams();
            layoutParams_Q.topMargin = 0;
            ll_question.setLayoutParams(layoutParams_Q);

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) et_answer.getLayoutParams();
            layoutParams.bottomMargin = 0;
            layoutParams.height = answer_h;
            et_answer.setLayoutParams(layoutParams);

            is_keyboard = false;
            if (v != null) {
                hideKeyboard(v);
            }
            if(et_answer.getText().length() == 0) {
                et_answer.setHint(R.string.enter_your_answer);
            }
            et_answer.setCursorVisible(false);
            ObjectAnimator anim = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header),
                    "marginTop", new int[] { -note_logo_height_valueInPixels, 0});
            anim.setDuration(100);
            anim.start();
        }
    }

    /**
     * Lowers whichever field isQuestion names; with nothing raised, gotoDownAnswer is reached and
     * returns at once because is_keyboard is false.
     */
    public void gotoDown(View v){
        if(isQuestion) {
            gotoDownQuestion(v);
        }else{
            gotoDownAnswer(v);
        }
    }

    /**
     * Hides the keyboard before finishing and plays the slide-down exit animation.
     */
    public void gotoBack(View v){
        hideKeyboard(v);
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slid_out_down);
    }


    /**
     * Lowers any raised field first so the layout is restored before messages show, then checks
     * that both fields hold more than whitespace, stopping at the first empty one.
     */
    public void addFAQ(View v){
        gotoDown(v);

        if(et_question.getText().toString().trim().length() == 0){
            showMessage("Your question is missing.");
            return;
        }

        if(et_answer.getText().toString().trim().length() == 0){
            showMessage("Your answer is missing.");
            return;
        }

        showLoading();
        Request_Manager rm = new Request_Manager(AddFAQActivity.this);
        // The token is verified before the post; the post itself reads the token from the
        // "prefs_login" JSON saved in preferences.
        rm.tokenVerification(new Request_Response() {
            @Override
            public void processSuccessful(Object object) {
                String loginData = prefs.getString("prefs_login", null);
                JSONObject loginJson;
                try {
                    loginJson = new JSONObject(loginData);

                    if (loginJson.has("Token")) {
                        RequestParams paramsPost = new RequestParams();
                        paramsPost.put("Token", loginJson.getString("Token"));
                        paramsPost.put("Table", "faq");
                        // get throws for an index outside the campaign list, and the surrounding
                        // catch turns that, like a JSON parse error, into the failure message.
                        paramsPost.put("CampaignID", "" + AppController.getInstance().campaignFilterArrayList.get(selected_index).getCampaignID());
                        paramsPost.put("request", "" + et_question.getText().toString());
                        paramsPost.put("response", "" + et_answer.getText().toString());
                        paramsPost.put("priority", "1");

                        // Form-encoded post to AppConstants.insert_status with the req_timeout
                        // limit; priority is always sent as "1".
                        AsyncHttpClient client = new AsyncHttpClient();
                        client.setTimeout(AppConstants.req_timeout);
                        client.addHeader("Content-Type","application/x-www-form-urlencoded");
                        client.post(AppConstants.insert_status, paramsPost, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                hideLoading();
                                Log.d("onSuccess", "=" + new String(responseBody));
                                // Tag "1" marks the message as a success so okMessage can close
                                // the screen.
                                showMessage("FAQ update successfully.").setTag("1");
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                hideLoading();
                                showMessage("Could not receive Response.");
                            }
                        });
                    }
                }catch (Exception e){
                    hideLoading();
                    showMessage("Could not receive Response.");
                }
            }
            @Override
            public void processFail(Object object) {
                hideLoading();
                showMessage("Could not receive Response.");
            }
        });

    }


    /**
     * Gives ObjectAnimator a setMarginTop setter for the header, since RelativeLayout has no
     * margin property of its own; each call writes the top margin back through setLayoutParams so
     * the header moves on the next layout pass.
     */
    private static class RelativeLayoutAnimatorHelper
    {
        RelativeLayout rl_header;

        public RelativeLayoutAnimatorHelper(RelativeLayout rl_header)
        {
            this.rl_header = rl_header;
        }

        public void setMarginTop(int margin)
        {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) rl_header.getLayoutParams();
            mlp.topMargin = margin;
            rl_header.setLayoutParams(mlp);
        }
    }

    @Override
    public void okMessage(View view) {
        // Only the success message carries tag "1"; for it the screen finishes with RESULT_OK and
        // the slide-down exit, and every message still goes to the base okMessage.
        if(view.getTag().toString().equalsIgnoreCase("1")){
            setResult(RESULT_OK, new Intent());
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slid_out_down);
        }
        super.okMessage(view);
    }
}

/*
 * Lets the user page through the shared FAQ list held by AppController, edit each question and
 * answer, and save or delete it on the server. init_viewpager inflates one page per FAQ.
 * initSelectedPage binds the shown page by pointing the et_question, et_answer and ll_question
 * fields at its views and tagging the delete, save and arrow buttons with its index. Tapping a
 * field raises the keyboard and slides the header up by the logo height through
 * RelativeLayoutAnimatorHelper. Back or a page change reverses that. Save and delete each run a
 * token verification first and then post form data carrying the stored login token; a successful
 * delete removes the item from the shared list and rebuilds the pager.
 */
package com.obbevik.com.section_faq;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obbevik.com.R;
import com.obbevik.com.adapter.ViewPagerAdapter;
import com.obbevik.com.app.AppConstants;
import com.obbevik.com.app.AppController;
import com.obbevik.com.common.SideMenu;
import com.obbevik.com.custom_views.EditTextBackEvent;
import com.obbevik.com.model.FAQ;
import com.obbevik.com.token_verification.Request_Manager;
import com.obbevik.com.token_verification.Request_Response;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UpdateFAQActivity extends SideMenu{
    RelativeLayout rl_delete,rl_header,rl_top;
    LinearLayout ll_question;
    /**
     * Editors of the page last bound by initSelectedPage; save, delete and the keyboard methods
     * all act through these, so they must be rebound whenever the shown page changes.
     */
    EditTextBackEvent et_question,et_answer;
    LayoutInflater layoutInflater;
    private ViewPager viewpager = null;
    private List<View> list = null;
    /**
     * Page to open first, from the "selected_index" extra; stays 0 when the extra is absent, and
     * is reused unchanged when the pager is rebuilt after a delete.
     */
    int selected_index;
    ViewPagerAdapter viewPagerAdapter = null;
    ImageButton ib_save,ib_left,ib_right;
    /**
     * Set when a tap raises the keyboard and cleared by gotoDownQuestion/gotoDownAnswer; it stops
     * a second tap from raising it again and turns the gotoDown methods into no-ops when nothing
     * is raised.
     */
    boolean is_keyboard = false;
    /**
     * keyboard_height and visible_height come from preferences and stay 0 if those keys were never
     * stored; only gotoUpAnswer uses them, to size the expanded answer field.
     */
    int keyboard_height = 0;
    int visible_height;
    /**
     * Natural height of the answer field, captured once from the first laid-out page and shared by
     * all pages; gotoDownAnswer restores the field to this height.
     */
    int answer_h = 0;
    /**
     * Tells gotoDown which field's keyboard state to undo.
     */
    boolean isQuestion = false;
    /**
     * Height of rl_top, recorded the first time a layout pass reports it as non-zero.
     */
    int top_h=0;
    /**
     * Distance the header slides up while a field is being edited.
     */
    int note_logo_height_valueInPixels;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
        setContentView(R.layout.activity_update_faq);
        layoutInflater = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
        rl_delete = findViewById(R.id.rl_delete);

        ib_save = findViewById(R.id.ib_save);
        ib_left = findViewById(R.id.ib_left);
        ib_right = findViewById(R.id.ib_right);
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if(bundle.containsKey("selected_index")){
                    selected_index = bundle.getInt("selected_index");
                }
            }
        } catch (Exception e) {
            Log.d("Error", e.getMessage() + "");
        }
        note_logo_height_valueInPixels = (int) getResources().getDimension(R.dimen.note_logo_height);
        rl_header = findViewById(R.id.rl_header);
        initDrawerLayout();
        // The delete, save and arrow views must already be found above, because init_viewpager
        // sets their visibility and initSelectedPage tags them.
        init_viewpager();
        try {
            // getInt falls back to 0 when a key is missing, so the answer sizing in gotoUpAnswer
            // works with zeros until the values are stored.
            keyboard_height = prefs.getInt("prefs_keyboard_height", 0);
            visible_height = prefs.getInt("prefs_visible_height", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        rl_top = findViewById(R.id.rl_top);

        // The listener stays registered, but the top_h==0 check means only the first non-zero
        // height is kept.
        rl_top.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(top_h==0){
                    top_h = rl_top.getHeight();
                    Log.w("Foo",String.format("top_h layout height: %d", top_h));
                }
            }
        });
    }
    private void init_viewpager() {
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        // Each call builds a fresh page list and adapter, so a rebuild after a delete discards
        // every previous page view together with its edits.
        list = new ArrayList<View>();
        viewPagerAdapter = new ViewPagerAdapter(list);
        viewpager.setAdapter(viewPagerAdapter);
        for (int i = 0; i < AppController.getInstance().faqArrayList.size(); i++) {
            FAQ faq = AppController.getInstance().faqArrayList.get(i);
            // Each page shows the request text as the question and the response text as the
            // answer.
            View page_view = layoutInflater.inflate(R.layout.page_update_faq, null);

            EditTextBackEvent et_question = (EditTextBackEvent) page_view.findViewById(R.id.et_question);
            et_question.setText(faq.getRequest());

            EditTextBackEvent et_answer = (EditTextBackEvent) page_view.findViewById(R.id.et_answer);
            et_answer.setText(faq.getResponse());
            list.add(page_view);
        }
        viewPagerAdapter.notifyDataSetChanged();
        // With no FAQ left there is no page for Save and Delete to act on.
        ib_save.setVisibility(list.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        rl_delete.setVisibility(list.isEmpty() ? View.INVISIBLE : View.VISIBLE);

        // A rebuild after a delete replaces the listener added by the previous build.
        viewpager.clearOnPageChangeListeners();
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int i, float v, int i1) {
            }

            // Order matters here: gotoDown runs while the fields still point at the previous page
            // and closes its keyboard, and only then does initSelectedPage rebind them to the new
            // page. ll_question is null only before the first page has been bound.
            public void onPageSelected(int pos) {
                Log.d("onPageSelected", "=" + pos);
                if(ll_question != null)
                    gotoDown(null);
                initSelectedPage(pos);
            }
            public void onPageScrollStateChanged(int i) {
            }
        });
        // setCurrentItem fires onPageSelected only when the position changes. A freshly set
        // adapter already sits at page 0, so landing on page 0 (index 0, or a higher index
        // clamped after a delete) never triggers it, and the first page is bound explicitly
        // below. The isEmpty check keeps list.get(0) from failing when there are no FAQs.
        viewpager.setCurrentItem(selected_index);
        if(viewpager.getCurrentItem()==0 && !list.isEmpty()){
            initSelectedPage(0);
        }
    }
    private void initSelectedPage(int pos){
        // Throws if pos is outside the list, so callers must pass a valid index; init_viewpager
        // guards the empty case.
        View view = list.get(pos);
        ll_question = view.findViewById(R.id.ll_question);
        et_question = view.findViewById(R.id.et_question);
        et_answer = view.findViewById(R.id.et_answer);
        // Each page registers its own listener when it is bound. Once answer_h is known, any later
        // listener removes itself on its first callback without changing the height.
        et_answer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(answer_h==0){
                    answer_h = et_answer.getHeight();
                    Log.w("Foo",String.format("layout height: %d", answer_h));
                }
                // Once the height is known, this page's listener is no longer needed.
                if(answer_h!=0)
                    et_answer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // The cursor stays hidden until a tap calls gotoUpQuestion/gotoUpAnswer, which shows it.
        et_question.setCursorVisible(false);
        et_question.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener(){

            @Override
            public void onImeBack(EditTextBackEvent et, String text){
                Log.d("onImeBack","onImeBack");
                gotoDownQuestion(null);
            }
        });
        // Every ACTION_UP is consumed, even while the keyboard is already up, so the field's
        // default tap handling never runs and the keyboard is raised by gotoUpQuestion instead.
        // Other touch events fall through.
        et_question.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if(e.getAction()==MotionEvent.ACTION_UP) {
                    if (!is_keyboard) {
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
            public void onImeBack(EditTextBackEvent et, String text){
                Log.d("onImeBack","onImeBack");
                gotoDownAnswer(null);
            }
        });
        et_answer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if(e.getAction()==MotionEvent.ACTION_UP) {
                    if (!is_keyboard) {
                        is_keyboard = true;
                        et_answer.requestFocus();
                        gotoUpAnswer();
                    }
                    return true;
                }
                return false;
            }
        });

        // The index is stored as a string and parsed back by deleteFAQ, updateFAQ, gotoLeft and
        // gotoRight to know which FAQ they act on.
        rl_delete.setTag(pos+"");
        ib_save.setTag(pos+"");
        ib_left.setTag(pos+"");
        ib_right.setTag(pos+"");

        // Example with three FAQs: pos 0 shows the dimmed left arrow and the normal right arrow,
        // pos 2 the normal left and the dimmed right, and pos 1 both normal. With a single FAQ
        // both arrows are dimmed.
        if(pos == 0){
            ib_left.setImageResource(R.drawable.update_faq_left_unselect);
        }else{
            ib_left.setImageResource(R.drawable.update_faq_left);
            ib_right.setImageResource(R.drawable.update_faq_right);
        }
        if(pos == AppController.getInstance().faqArrayList.size()-1){
            ib_right.setImageResource(R.drawable.update_faq_right_unselect);
        }else{
            if(pos>0) {
                ib_left.setImageResource(R.drawable.update_faq_left);
            }
            ib_right.setImageResource(R.drawable.update_faq_right);
        }
    }
    public void gotoBack(View view){
        hideKeyboard(view);
        finish();
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }
    /**
     * Clears the hint so an empty field looks blank while typing, forces the keyboard open and
     * animates the header margin from 0 to minus the logo height over 100 ms.
     */
    public void gotoUpQuestion(){
        isQuestion = true;
        if(et_question.getText().length()==0){
            et_question.setHint("");
        }
        et_question.setCursorVisible(true);
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(et_question.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        ObjectAnimator anim = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", 0, -note_logo_height_valueInPixels);
        anim.setDuration(100);
        anim.start();
    }
    public void gotoDownQuestion(View view){
        // Does nothing unless a tap raised the keyboard; otherwise it restores the hint, hides the
        // cursor and slides the header back to a top margin of 0.
        if(is_keyboard) {
            isQuestion = false;
            is_keyboard = false;
            if (et_question != null)
                hideKeyboard(et_question);
            if (et_question.getText().length() == 0) {
                et_question.setHint(R.string.enter_your_question);
            }
            et_question.setCursorVisible(false);
            ObjectAnimator anim = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", -note_logo_height_valueInPixels, 0);
            anim.setDuration(100);
            anim.start();
        }
    }
    public void gotoUpAnswer(){
        isQuestion = false;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) et_answer.getLayoutParams();
        int note_bottom_height = (int) getResources().getDimension(R.dimen.note_bottom_height);
        int side_item_height = (int) getResources().getDimension(R.dimen.side_item_height);
        int add_faq_lbl_h = (int) getResources().getDimension(R.dimen.add_faq_lbl_h);
        // Reads the same dimension as the field of this name.
        int note_logo_height_valueInPixels = (int) getResources().getDimension(R.dimen.note_logo_height);
        // The header is moved up by the logo height while editing, so the top area loses that
        // much. Example: top_h 300 and logo 100 give top_h_without_logo 200. With visible_height
        // 1200, side item 100 and label 50, my_height is 1200-100-50-200 = 850.
        int top_h_without_logo = top_h - note_logo_height_valueInPixels;
        // Lifts the answer's bottom edge clear of the keyboard; for example, a keyboard height of
        // 700 and a bottom bar of 120 give a margin of 580.
        params.bottomMargin = keyboard_height - note_bottom_height;
        int my_height = visible_height-side_item_height-add_faq_lbl_h-top_h_without_logo;
        Log.d("my_height","="+my_height);
        params.height = my_height;
        et_answer.setLayoutParams(params);

        // A negative top margin equal to the question block's height pushes that block above the
        // top edge, so the answer field takes its space.
        ViewGroup.MarginLayoutParams params_question = (ViewGroup.MarginLayoutParams) ll_question.getLayoutParams();
        int question_h = (int) getResources().getDimension(R.dimen.question_h);
        params_question.topMargin = -question_h;
        ll_question.setLayoutParams(params_question);

        if(et_answer.getText().length()==0){
            et_answer.setHint("");
        }
        et_answer.setCursorVisible(true);
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(et_answer.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        ObjectAnimator anim = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", 0, -note_logo_height_valueInPixels);
        anim.setDuration(100);
        anim.start();
    }
    public void gotoDownAnswer(View view){
        // Undoes gotoUpAnswer in reverse: the question block returns to margin 0 and the answer
        // gets back the height captured in answer_h before the keyboard is hidden.
        if(is_keyboard) {
            isQuestion = false;
            ViewGroup.MarginLayoutParams params_question = (ViewGroup.MarginLayoutParams) ll_question.getLayoutParams();
            params_question.topMargin = 0;
            ll_question.setLayoutParams(params_question);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) et_answer.getLayoutParams();
            params.bottomMargin = 0;
            params.height = answer_h;
            et_answer.setLayoutParams(params);
            is_keyboard = false;
            if (et_answer != null)
                hideKeyboard(et_answer);
            if (et_answer.getText().length() == 0) {
                et_answer.setHint(R.string.enter_your_answer);
            }
            et_answer.setCursorVisible(false);
            ObjectAnimator anim = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", -note_logo_height_valueInPixels, 0);
            anim.setDuration(100);
            anim.start();
        }
    }
    /**
     * onPageSelected calls this before a page change, so whichever field had the keyboard is
     * closed using the old page's views.
     */
    public void gotoDown(View view){
        if(isQuestion){
            gotoDownQuestion(view);
        }else{
            gotoDownAnswer(view);
        }
    }
    public void deleteFAQ(View view){
        // The page index travels on the confirmation view returned by showMessageWithSelection,
        // and okMessage reads it back from the OK button's tag.
        showMessageWithSelection("Are you sure?").setTag(view.getTag().toString());
    }
    @Override
    public void okMessage(View view){
        // The confirm button of the delete prompt starts a token check and then the deletion. Any
        // other OK button closes the screen with RESULT_OK.
        if(view.getId() == R.id.ib_ok_button_) {
            showLoading();
            final int index = Integer.parseInt(view.getTag().toString());
            Request_Manager manager = new Request_Manager(this);
            manager.tokenVerification(new Request_Response() {
                @Override
                public void processSuccessful(Object object) {
                    deleteFAQ(index);
                }
                @Override
                public void processFail(Object errorMessage) {
                    hideLoading();
                    showMessage("Could not receive Response.");
                }
            });
        }else{
            setResult(RESULT_OK, new Intent());
            finish();
            overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
        }
        // The inherited handling runs in both branches.
        super.okMessage(view);
    }
    private void deleteFAQ(final int index){
        // The ID is read from the shared list before the request, using the index captured when
        // the prompt was confirmed.
        int question_id =AppController.getInstance().faqArrayList.get(index).getID();
        // The stored login JSON supplies the token; if it has no "Token" key, no request is sent.
        String loginPrefs = prefs.getString("prefs_login", null);
        try {
            JSONObject login_result = new JSONObject(loginPrefs);
            if(login_result.has("Token")) {
                String token_value = login_result.getString("Token");
                RequestParams params = new RequestParams();
                params.put("Token", token_value);
                params.put("Table", "faq");
                params.put("ID", question_id+"");
                AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout(AppConstants.req_timeout);
                client.addHeader("Content-Type", "application/x-www-form-urlencoded");
                // Posts the row ID and table name "faq" as form fields to the delete endpoint; the
                // response body is only logged, and any success status counts as deleted.
                client.post(AppConstants.delete, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        hideLoading();
                        Log.d("onSuccess","="+new String(responseBody));
                        // The item leaves the shared list only after the server confirms. The
                        // rebuild then reopens the page at selected_index, clamped to the shorter
                        // list, rather than at the deleted position.
                        AppController.getInstance().faqArrayList.remove(index);
                        init_viewpager();
                        // RESULT_OK tells the caller that the shared list changed.
                        setResult(RESULT_OK, new Intent());
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        hideLoading();
                        showMessage("Could not receive Response.");
                    }
                });
            }
        } catch (Exception e) {
        }
    }
    /**
     * Save button entry point; the tag holds the index of the bound page, and the update is sent
     * only after the token check succeeds.
     */
    public void updateFAQ(View view){
        showLoading();
        final int index = Integer.parseInt(view.getTag().toString());
        Request_Manager manager = new Request_Manager(this);
        manager.tokenVerification(new Request_Response() {
            @Override
            public void processSuccessful(Object object) {
                updateFAQ(index);
            }
            @Override
            public void processFail(Object errorMessage) {
                hideLoading();
                showMessage("Could not receive Response.");
            }
        });
    }
    private void updateFAQ(int index){
        int question_id =AppController.getInstance().faqArrayList.get(index).getID();
        String loginPrefs = prefs.getString("prefs_login", null);
        try {
            JSONObject login_result = new JSONObject(loginPrefs);
            if(login_result.has("Token")) {
                String token_value = login_result.getString("Token");
                RequestParams params = new RequestParams();
                params.put("Token", token_value);
                params.put("Table", "faq");
                params.put("ID", question_id+"");
                // The text is taken from the fields of the page bound last, which is the page
                // shown when Save was pressed.
                params.put("request", et_question.getText().toString()+"");
                params.put("response", et_answer.getText().toString()+"");
                // Priority is always sent as "1".
                params.put("priority", "1");
                AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout(AppConstants.req_timeout);
                client.addHeader("Content-Type", "application/x-www-form-urlencoded");
                client.post(AppConstants.update, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        hideLoading();
                        Log.d("onSuccess","="+new String(responseBody));
                        // The success message is tagged "1"; dismissing it through okMessage's
                        // non-delete branch closes the screen with RESULT_OK.
                        showMessage("FAQ updated successfully.").setTag("1");
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        hideLoading();
                        showMessage("Could not receive Response.");
                    }
                });
            }
        } catch (Exception e) {
        }
    }
    // Target for ObjectAnimator's "marginTop" property on the header
    private static class RelativeLayoutAnimatorHelper {

        /**
         * Header whose top margin is animated.
         */
        RelativeLayout rl_header;

        public RelativeLayoutAnimatorHelper(RelativeLayout rl_header) {
            this.rl_header = rl_header;

        }

        /**
         * ObjectAnimator locates this setter by reflection from the property name "marginTop".
         * Each frame reassigns the layout params, which triggers a new layout of the header.
         */
        public void setMarginTop(int margin) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)rl_header.getLayoutParams();
            layoutParams.topMargin = margin;
            rl_header.setLayoutParams(layoutParams);
        }
    }
    /**
     * Example: tag "2" gives next 1, so the pager moves back one page, and its onPageSelected
     * listener rebinds the page and resets both arrows. With tag "0" the pager stays put and only
     * the left arrow is dimmed.
     */
    public void gotoLeft(View view){
        int pos = Integer.parseInt(view.getTag().toString());
        int next = pos-1;
        if(next>=0){
            ib_left.setImageResource(R.drawable.update_faq_left);
            viewpager.setCurrentItem(next);
        }

        if(pos==0){
            ib_left.setImageResource(R.drawable.update_faq_left_unselect);
        }else{
            ib_right.setImageResource(R.drawable.update_faq_right);
        }
    }
    /**
     * Example with three FAQs: tag "1" moves to page 2, while tag "2" gives next 3, which fails
     * the size check, so the pager stays and the right arrow is dimmed.
     */
    public void gotoRight(View view){
        int pos = Integer.parseInt(view.getTag().toString());
        int next = pos+1;
        if(next<AppController.getInstance().faqArrayList.size()){
            ib_right.setImageResource(R.drawable.update_faq_right);
            viewpager.setCurrentItem(next);
        }

        if(pos==AppController.getInstance().faqArrayList.size()-1){
            ib_right.setImageResource(R.drawable.update_faq_right_unselect);
        }else{
            ib_left.setImageResource(R.drawable.update_faq_left);
        }
    }
}

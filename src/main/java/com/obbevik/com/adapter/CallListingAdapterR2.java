/*
 * Lists CallDetail records and lets the user play each call's recording from a per-row long-press
 * menu. A tap opens the call's detail or closes an open menu; a long press opens that row's menu
 * and makes its play button and progress text the current ones. The menu's right view downloads
 * the recording with a POST, follows one 302 with a GET, saves it to a single reused file and
 * plays it with one shared MediaPlayer. All rows share one menu, play button, progress view,
 * player and HTTP client, so only one recording loads or plays at a time, and stopLoading resets
 * all of them.
 */
package com.obbevik.com.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obbevik.com.R;
import com.obbevik.com.app.AppConstants;
import com.obbevik.com.model.CallDetail;
import com.obbevik.com.section_calls.CallsListingActivityR;
import com.obbevik.com.util.CircleTransform;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class CallListingAdapterR2 extends RecyclerView.Adapter<CallListingAdapterR2.MyViewHolder> {

    LayoutInflater mInflater;
    /**
     * The size units are powers of 1024: KB is 1024 bytes, MB is 1,048,576 bytes and GB is
     * 1,073,741,824 bytes.
     */
    private static final double BYTE = 1024.0;
    private static final double KB = BYTE;
    private static final double MB = KB * KB;
    private static final double GB = MB * KB;
    /**
     * Formats at most two decimals and drops trailing zeros, so 1.50 prints as "1.5" and 2.0 as
     * "2".
     */
    private static DecimalFormat twoDecimalForm = new DecimalFormat("#.##");
    private Context context;
    private ArrayList<CallDetail> callDetailArrayList;
    private Animation animRotate;
    /**
     * Menu of the row that was long-pressed last, or null when none is open. Download callbacks
     * compare their row's menu against it to decide whether the result still belongs to the row on
     * screen.
     */
    private LinearLayout pre_ll_long_press_menu = null;
    Animation anim_zoom_out, animSlideUp;
    /**
     * Play button and progress text of the row that was long-pressed last. They are set only in
     * onLongClick, and the loading, progress and playback code changes whichever row they point
     * to.
     */
    private ImageView ib_play_current = null;
    private TextView tv_progress_current = null;
    /**
     * Null means nothing is loaded, so a tap on the right view starts a download. Otherwise the
     * tap toggles pause and resume.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Playback position in milliseconds, saved by pauseCampaign and used by resumeCampaign to
     * seek.
     */
    private int current_play_length = 0;
    /**
     * One client serves every row, so client.cancelAllRequests in stopLoading aborts whatever
     * download is running, whichever row started it.
     */
    AsyncHttpClient client = null;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rl_main, view_left, view_right;
        public TextView tv_name, tv_date, tv_phone, tv_status, tv_campaign_download_progress, tv_call_type;
        public ImageView iv_user_image_campaign, ib_play;
        public LinearLayout ll_long_press_menu;

        public MyViewHolder(View view) {
            super(view);
            tv_campaign_download_progress = view.findViewById(R.id.tv_campaign_download_progress);
            ib_play = view.findViewById(R.id.ib_play);
            rl_main = view.findViewById(R.id.rl_main);
            ll_long_press_menu = view.findViewById(R.id.ll_long_press_menu);
            view_left = view.findViewById(R.id.view_left);
            view_right = view.findViewById(R.id.view_right);
            tv_name = view.findViewById(R.id.tv_name);
            tv_date = view.findViewById(R.id.tv_date);
            tv_phone = view.findViewById(R.id.tv_phone);
            tv_call_type = view.findViewById(R.id.tv_call_type);
            tv_status = view.findViewById(R.id.tv_status);
            iv_user_image_campaign = view.findViewById(R.id.iv_user_image_campaign);
        }
    }

    /**
     * The three animations are loaded once and reused for every row. The rotate animation is the
     * loading spinner on the current play button.
     */
    public CallListingAdapterR2(Context context, ArrayList<CallDetail> callDetailArrayList) {
        this.context = context;
        this.callDetailArrayList = callDetailArrayList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        animRotate = AnimationUtils.loadAnimation(this.context, R.anim.rotate);
        anim_zoom_out = AnimationUtils.loadAnimation(this.context, R.anim.zoom_out);
        animSlideUp = AnimationUtils.loadAnimation(this.context, R.anim.slide_up);

        client = new AsyncHttpClient();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_campaign_listing2, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final CallDetail callDetail = callDetailArrayList.get(position);

        // A recycled holder may still show the menu it had for another row, so each bind starts
        // with the menu hidden.
        holder.ll_long_press_menu.setVisibility(View.GONE);
        // The bind-time position is stored as a string tag, and the click handlers parse it back
        // to find the record.
        holder.rl_main.setTag("" + position);
        holder.rl_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While a menu is open, a tap anywhere on a row closes it instead of navigating.
                // The context must be a CallsListingActivityR, or the cast fails.
                if (pre_ll_long_press_menu != null && pre_ll_long_press_menu.getVisibility() == View.VISIBLE) {
                    closeItem();
                } else {
                    ((CallsListingActivityR) context).gotoCallDetail(view.getTag().toString());
                }
            }
        });

        holder.rl_main.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Hides the menu of a different row, so at most one menu is visible at a time.
                if (pre_ll_long_press_menu != null && pre_ll_long_press_menu != holder.ll_long_press_menu) {
                    pre_ll_long_press_menu.setVisibility(View.GONE);
                }
                // Stops playback and downloads that belong to the old row before the current
                // widgets are switched, so stopLoading resets the old row's button and not the new
                // one's.
                if (ib_play_current != null) {
                    stopLoading();
                }
                holder.ll_long_press_menu.setVisibility(View.VISIBLE);
                holder.ll_long_press_menu.startAnimation(anim_zoom_out);
                pre_ll_long_press_menu = holder.ll_long_press_menu;
                tv_progress_current = holder.tv_campaign_download_progress;
                ib_play_current = holder.ib_play;

                return true;
            }
        });
        // When both names are empty, the name is a single space and trims to empty, so "...." is
        // shown.
        String name = (callDetail.getFirstName() + " " + callDetail.getLastName());
        if (name.trim().length() > 0) {
            holder.tv_name.setText(name);
        } else {
            holder.tv_name.setText("....");
        }
        holder.tv_date.setText(callDetail.getCreated() + ", " + callDetail.getTimeZone());
        holder.tv_phone.setText(callDetail.getPhoneNumber());

        // Any failure while loading the avatar is swallowed, and the row keeps whatever image the
        // view already had.
        try {
            Uri user_image_uri = callDetail.getUser_image_uri();
            if (user_image_uri != null) {
                Picasso.with(context)
                        .load(user_image_uri)
                        .error(R.drawable.compaign_item_avatar)         // optional
                        .placeholder(R.drawable.compaign_item_avatar)   // optional
                        .transform(new CircleTransform())
                        .into(holder.iv_user_image_campaign);
            } else {
                holder.iv_user_image_campaign.setImageResource(R.drawable.compaign_item_avatar);
            }
        } catch (Exception e) {
        }

        holder.tv_call_type.setText(callDetail.getCallResult());
        // Shows only the first letter, and only for a status longer than two characters. For
        // example, "Active" shows "A". For a shorter status, this bind does not set tv_status.
        if (callDetail.getStatus().length() > 2) {
            holder.tv_status.setText("" + callDetail.getStatus().charAt(0));
        }

        holder.view_left.setTag("" + position);
        holder.view_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CallsListingActivityR) context).gotoAddNote(view.getTag().toString());
            }
        });

        holder.view_right.setTag("" + position);
        holder.view_right.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.R)
            @Override
            public void onClick(View view) {
                // Branches on the shared player, not on the row: with no player, a download
                // starts; with one, the tap pauses or resumes it.
                if (mediaPlayer == null) {
                    Log.d("mediaPlayer", "null");
                    showLoading();
                    // A tap while an earlier download still runs replaces that download, so only
                    // one player is made.
                    client.cancelAllRequests(true);
                    // Passes the menu that is open now. The callbacks play or show progress only
                    // while that same menu is still pre_ll_long_press_menu.
                    loadFile(Integer.parseInt(view.getTag().toString()), pre_ll_long_press_menu);
                } else {
                    if (mediaPlayer.isPlaying()) {
                        Log.d("mediaPlayer", "isPlaying");
                        pauseCampaign();
                    } else {
                        Log.d("mediaPlayer", "not_isPlaying");
                        resumeCampaign();
                    }
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return callDetailArrayList.size();
    }

    /**
     * True only while some row's menu exists and is visible.
     */
    public boolean isLongPressed() {
        if (pre_ll_long_press_menu != null && pre_ll_long_press_menu.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hides the open menu, stops any load or playback, and forgets the menu. A download that
     * finishes later then fails the menu check and is not played.
     */
    public void closeItem() {
        Log.d("closeItem", "closeItem");
        if (pre_ll_long_press_menu != null) {
            pre_ll_long_press_menu.setVisibility(View.GONE);
            if (ib_play_current != null) {
                stopLoading();
            }
            pre_ll_long_press_menu = null;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    private void loadFile(final int position, final LinearLayout ll_long_press_menu) {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            Environment.isExternalStorageManager();
        }

        // Stored login JSON. If it is missing or unparsable, no request is sent and the row's
        // button goes back to play; without a Token nothing is sent either.
        String prefs_login = PreferenceManager.getDefaultSharedPreferences(context).getString("prefs_login", null);
        try {
            // createFile deletes any earlier recording, so the download writes into a fresh file
            // at the same path.
            File saveFile = new File(createFile(context));

            JSONObject loginJson = new JSONObject(prefs_login);
            if (loginJson.has("Token")) {
                RequestParams params = new RequestParams();
                params.put("Token", loginJson.getString("Token"));
                params.put("LeadID", callDetailArrayList.get(position).getLeadID() + "");
                params.put("UCN", callDetailArrayList.get(position).getUCN() + "");

                // Timeout and header are set on the shared client before each request.
                client.setTimeout(AppConstants.req_timeout);
                client.addHeader("Content-Type", "application/x-www-form-urlencoded");
                Log.d("params", "LeadID=" + callDetailArrayList.get(position).getLeadID()
                        + " UCN=" + callDetailArrayList.get(position).getUCN());

                // The response body is written into saveFile by the file handler, and progress
                // arrives through onProgress.
                client.post(AppConstants.recording, params,
                        new FileAsyncHttpResponseHandler(saveFile) {

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable e, final File saveFile) {
                                Log.d("FileBB", "onFailure");
                                // Follow a 302 redirect to the recording's actual location
                                if (statusCode == 302) {
                                    String newUrl = null;
                                    // Takes the first Location header. If there is none, the
                                    // download ends as a failure.
                                    for (Header header : headers) {
                                        if (header.getName().equals("Location")) {
                                            newUrl = header.getValue();
                                            break;
                                        }
                                    }

                                    if (newUrl != null) {
                                        loadFileOnRedirection(newUrl, position, ll_long_press_menu);
                                    } else {
                                        tv_progress_current.setText("");
                                        stopLoading();
                                    }
                                } else {
                                    tv_progress_current.setText("");
                                    stopLoading();
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, final File saveFile) {
                                Log.d("FileBB", position + "=" + saveFile.getName());
                                tv_progress_current.setText("");
                                // Plays only if the menu that started this download is still the
                                // open, visible one. Otherwise the file stays on disk until the
                                // next createFile deletes it.
                                if (ll_long_press_menu == pre_ll_long_press_menu && pre_ll_long_press_menu.getVisibility() == View.VISIBLE) {
                                    myPlay(saveFile.getAbsolutePath());
                                }
                            }

                            @Override
                            public void onProgress(long bytesWritten, long totalSize) {
                                // For example, 1536 bytes written gives 1536 / 1024 = 1.5, shown
                                // as "1.5 KBs".
                                String getSize = convertBytesToSuitableUnit(bytesWritten);
                                Log.d("FileBB", position + " onProgress " + getSize);
                                // Progress is shown only while the starting row is still current,
                                // because tv_progress_current always points at the latest
                                // long-pressed row.
                                if (ll_long_press_menu == pre_ll_long_press_menu) {
                                    tv_progress_current.setText(getSize);
                                }
                                super.onProgress(bytesWritten, totalSize);
                            }
                        });
            }
        } catch (Exception ignored) {
            stopLoading();
        }
    }

    /**
     * Fetches the recording from a redirect target with a GET and no form parameters. A stored
     * Token is still required before the request is sent. Any failure here, including a further
     * redirect, resets the row rather than following it.
     */
    private void loadFileOnRedirection(String redirectionUrl, final int position, final LinearLayout ll_long_press_menu) {
        String prefs_login = PreferenceManager.getDefaultSharedPreferences(context).getString("prefs_login", null);
        try {
            // Calls createFile again, which deletes whatever the POST left at the same path before
            // this GET writes to it.
            File saveFile = new File(createFile(context));
            JSONObject loginJson = new JSONObject(prefs_login);
            if (loginJson.has("Token")) {

                client.setTimeout(AppConstants.req_timeout);
                client.addHeader("Content-Type", "application/x-www-form-urlencoded");
                client.get(redirectionUrl,
                        new FileAsyncHttpResponseHandler(saveFile) {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable e, final File saveFile) {
                                Log.d("FileBB", "onFailure");
                                tv_progress_current.setText("");
                                stopLoading();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, final File saveFile) {
                                Log.d("FileBB", position + "=" + saveFile.getName());
                                tv_progress_current.setText("");
                                if (ll_long_press_menu == pre_ll_long_press_menu && pre_ll_long_press_menu.getVisibility() == View.VISIBLE) {
                                    myPlay(saveFile.getAbsolutePath());
                                }
                            }

                            @Override
                            public void onProgress(long bytesWritten, long totalSize) {
                                String getSize = convertBytesToSuitableUnit(bytesWritten);
                                Log.d("FileBB", position + " onProgress " + getSize);
                                if (ll_long_press_menu == pre_ll_long_press_menu) {
                                    tv_progress_current.setText(getSize);
                                }
                                super.onProgress(bytesWritten, totalSize);
                            }
                        });
            }
        } catch (Exception ignored) {
            stopLoading();
        }
    }

    /**
     * Builds the one path used for every recording and deletes any file already there, so only one
     * recording is kept on disk. Above Android Q it uses the app's internal files folder.
     * Otherwise it uses an SAS folder on external storage, creating it if needed.
     */
    public static String createFile(Context context) {
        File sas_file = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            sas_file = new File(context.getFilesDir(), "current_call.mp3");
        } else {
            File sdCard = Environment.getExternalStorageDirectory();
            File dir = new File(sdCard.toString() + "/SAS");
            dir.mkdirs();

            sas_file = new File(dir, "current_call.mp3");
        }

        if (sas_file.exists()) {
            sas_file.delete();
        }
        return sas_file.getAbsolutePath();
    }

    /**
     * Picks the largest unit whose value is at least 1. For example, 5,242,880 bytes / MB = 5
     * gives "5 MB", and 512 bytes stays "512 B". Zero and negative counts stay in bytes.
     */
    public static String convertBytesToSuitableUnit(final long byteCount) {
        String result = byteCount + " B";
        double bytes = byteCount;

        if ((bytes / GB) >= 1) {
            result = twoDecimalForm.format(bytes / GB) + " GB";
        } else if ((bytes / MB) >= 1) {
            result = twoDecimalForm.format(bytes / MB) + " MB";
        } else if ((bytes / KB) >= 1) {
            result = twoDecimalForm.format(bytes / KB) + " KBs";
        }

        return result;
    }

    /**
     * Acts only when a row has been long-pressed. It swaps that row's button to a spinning loading
     * icon.
     */
    private void showLoading() {
        if (ib_play_current != null) {
            ib_play_current.setImageResource(R.drawable.icon_loading);
            ib_play_current.bringToFront();
            ib_play_current.startAnimation(animRotate);
        }
    }

    private void myPlay(String filePath) {
        try {
            // Very small downloads are treated as having no audio
            if (new File(filePath).length() > (30 * 1024)) {
                // prepare() blocks until the player is ready, so start() can follow it straight
                // away.
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(filePath);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } else {
                // MediaPlayer.create returns null when it cannot create the player. The start()
                // call then throws, and the catch block resets the row.
                mediaPlayer = MediaPlayer.create(context, R.raw.noaudio);
                mediaPlayer.start();
            }
            // When playback ends, stopLoading releases the player and nulls it, so the next tap
            // downloads the recording again.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.d("onCompletion", "onCompletion");
                    stopLoading();
                }
            });
        } catch (Exception e) {
            Log.d("Error", "myPlay");
            // A file the player cannot prepare is released, and the row shows play again.
            stopLoading();
            return;
        }

        // On a successful start, the spinner stops and the button shows the stop icon.
        if (ib_play_current != null) {
            animRotate.cancel();
            animRotate.reset();
            ib_play_current.clearAnimation();
            ib_play_current.setImageResource(R.drawable.stop_btn_white);
        }
    }

    private void pauseCampaign() {
        try {
            mediaPlayer.pause();
            // Saves the position at the moment of the pause, so resumeCampaign can seek back to
            // it. If there is no player or no current button, the exception is only logged.
            current_play_length = mediaPlayer.getCurrentPosition();
            ib_play_current.setImageResource(R.drawable.compaign_item_play);
        } catch (Exception e) {
            Log.d("Error", "pauseCampaign");
        }
    }

    private void resumeCampaign() {
        try {
            // Seeks to the saved pause position before starting again.
            mediaPlayer.seekTo(current_play_length);
            mediaPlayer.start();
            ib_play_current.setImageResource(R.drawable.stop_btn_white);
        } catch (Exception e) {
            Log.d("Error", "resumeCampaign");
        }
    }

    /**
     * Resets all shared playback state, and it is also called from onLongClick, closeItem and each
     * failure path. Releasing a null player throws; the throw is only logged, and finally still
     * sets the player to null. The button and progress text are reset only when a current row
     * exists. Every request on the shared client is cancelled.
     */
    private void stopLoading() {
        try {
            mediaPlayer.release();
        } catch (Exception e) {
            Log.d("Error", "stopLoading");
        } finally {
            mediaPlayer = null;
        }
        if (ib_play_current != null) {
            animRotate.cancel();
            animRotate.reset();
            ib_play_current.clearAnimation();
            ib_play_current.setImageResource(R.drawable.compaign_item_play);

            tv_progress_current.setText("");
        }
        if (client != null) {
            client.cancelAllRequests(true);
        }
    }
}

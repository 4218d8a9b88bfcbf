/*
 * Screen for writing a club announcement, either a new one or an edit of an existing one, chosen
 * by whether the serialized params are EditClubAnnouncementActivityParams. onCreate reads the
 * params, wires the views and the progress controller, then builds an edit or create presenter
 * over one ClubRepository. Publishing hands the text to the presenter, which reports back through
 * onSuccess or onError. The publish button is enabled only while the text is non-empty. It is
 * disabled by a tap until onError enables it again.
 */
package com.belraren.mobile.ui.club.create;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belraren.mobile.model.club.ClubAnnouncementActivityParams;
import com.belraren.mobile.model.club.EditClubAnnouncementActivityParams;
import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.ui.club.create.fragment.ExecuteStateController;
import com.belraren.mobile.ui.club.repository.ClubRepository;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import app.log.LogUtils;
import app.log.StringUtils;
import app.util.AnimationHelper;
import app.util.AppAnalytics;

import org.jetbrains.annotations.NotNull;

public class ClubAnnounceActivity extends BaseActivity implements AnnouncementView{

    public static final String EXTRA_CLUB_PARAMS = "club_params";
    private ClubAnnouncementActivityParams clubParams;
    private static final String TAG = ClubAnnounceActivity.class.getSimpleName();
    private EditText announcementEditText;
    private TextView wordCountView;
    private ImageView backView;
    private TextView titleView;
    private View publishView;
    private ProgressBar progressBar;
    /**
     * Created at the end of initViews, and read by createPublisher, so that call must come after
     * initViews.
     */
    private ExecuteStateController progressListener;
    /**
     * ClubRepository that createPublisher hands to whichever presenter it builds.
     */
    private ClubRepository announcePresenter;
    private AnnouncementPresenter publisher;


    /**
     * Only edit mode returns data, holding the edited story id under update_announcement_story_id.
     * Create mode returns null.
     */
    private Intent buildResultIntent() {
        if(clubParams instanceof EditClubAnnouncementActivityParams) {
            Intent data = new Intent();
            data.putExtra("update_announcement_story_id", ((EditClubAnnouncementActivityParams) clubParams).getStoryId());
            return data;
        }
        return null;
    }

    private void createPublisher() {
        // A null clubParams fails the instanceof check and so gets the create presenter.
        if(clubParams instanceof EditClubAnnouncementActivityParams) {
            publisher = new EditAnnouncementPresenter(this, progressListener,  announcePresenter);
        }else{
            publisher = new CreateAnnouncementPresenter(this, progressListener, announcePresenter);
        }
    }

    private void initViews() {
        if(clubParams instanceof EditClubAnnouncementActivityParams) {
            announcementEditText.setText(((EditClubAnnouncementActivityParams) clubParams).getAnnouncement());
        }
        titleView.setText(getString(clubParams instanceof EditClubAnnouncementActivityParams ? R.string.club_edit_club_info : R.string.club_post_announcement));
        backView.setOnClickListener(v -> finish());
        announcementEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateWordCount(s);
                updatePublishState(s.length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Syncs the counter and the publish button once for the starting text, because the
        // edit-mode prefill at the top ran before the watcher was attached.
        updateWordCount(announcementEditText.getText());
        updatePublishState(announcementEditText.getText().length());
        publishView.setOnClickListener(v -> {
            // Without params nothing is sent or logged. The button is disabled before submitting,
            // so further taps wait until onError enables it again.
            if(clubParams == null) return;
            if(AnimationHelper.isDoubleClick()) return;
            publishView.setEnabled(false);
            // Empty text is not submitted, but the analytics event below is logged either way.
            if(announcementEditText.getText().length() > 0) {
                publisher.submit(clubParams, announcementEditText.getText().toString());
            }
            Bundle b = new Bundle();
            b.putString("clubid", clubParams.getClubId());
            AppAnalytics.logEvent("club_announcement_send", b);
        });
        // Built after the publish listener but before createPublisher runs, so the presenter
        // receives this instance rather than null.
        progressListener = new ExecuteStateController() {
            @Override
            public void onStateChanged(int oldState, int newState) {
                super.onStateChanged(oldState, newState);
                // STATE_IDLE hides the progress bar and STATE_LOADING shows it. Other states leave it
                // unchanged.
                switch (newState) {
                    case ExecuteStateController.STATE_IDLE:
                        progressBar.setVisibility(View.GONE);
                        break;
                    case ExecuteStateController.STATE_LOADING:
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                }
            }
        };
    }


    private void readParams(Intent intent) {
        if(intent != null) {
            // The extra is cast to ClubAnnouncementActivityParams, and a missing extra leaves
            // clubParams null.
            clubParams = (ClubAnnouncementActivityParams) intent.getSerializableExtra(EXTRA_CLUB_PARAMS);
        }

    }

    private void updatePublishState(int length) {
        if(length > 0) {
            publishView.setEnabled(true);
        }else{
            publishView.setEnabled(false);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        announcePresenter= new ClubRepository();
        setContentView(R.layout.activity_club_announcement);
        titleView = findViewById(R.id.tv_title);
        announcementEditText = findViewById(R.id.ed_announcement);
        wordCountView = findViewById(R.id.tv_word_count);
        publishView = findViewById(R.id.tv_publish);
        backView = findViewById(R.id.iv_back);
        progressBar = findViewById(R.id.pb_execute_progress);
        readParams(getIntent());
        initViews();
        createPublisher();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(publisher != null) {
            // It may be null if onCreate did not reach createPublisher.
            publisher.dispose();
        }
    }

    private void updateWordCount(CharSequence s) {
        wordCountView.setTextColor(s.length() > 0 ? getResources().getColor(R.color.color_text_yellow) : getResources().getColor(R.color.color_white));
        // Shows the edit text's current length in characters. For example, typing 12 characters
        // shows 12 in yellow, and clearing the text shows 0 in white.
        wordCountView.setText(String.valueOf(announcementEditText.length()));
    }


    @Override
    public void onSuccess(@NotNull String returnAnnouncement) {
        ToastUtils.onDataSource(returnAnnouncement);
        // The result code is 200, with the intent from buildResultIntent, which is null in create
        // mode.
        setResult(200,buildResultIntent());
        finish();
    }

    @Override
    public void onError(@Nullable String errorMessage) {
        LogUtils.logWtf(TAG, errorMessage);
        publishView.setEnabled(true);
        // Re-enabling publish lets the user retry, and an empty or null message falls back to the
        // default error string.
        ToastUtils.onDataSource(StringUtils.isEmpty(errorMessage) ? getResources().getString(R.string.club_announcement_error_text) : errorMessage);
    }




}

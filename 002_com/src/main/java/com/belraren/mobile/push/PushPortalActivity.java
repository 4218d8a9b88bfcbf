/*
 * Opened from a push notification, it turns the message into one navigation step and then
 * finishes. It reads a PushMessageBody from raw extras when the intent action is
 * "push_notification", or otherwise from the serialized EXTRA_PUSH_MESSAGE_BODY extra; without a
 * body it opens the main screen. A present notification id triggers a mark-as-read request whose
 * result is not awaited. The type field then picks the target: main screen, topic or song
 * collection, a video with an optional bonus, a web link, a deep link, or a chat.
 */
package com.belraren.mobile.push;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.belraren.mobile.ui.personal.PersonalApi;
import com.belraren.mobile.ui.video.source.CurrentSource;
import com.belraren.mobile.ui.video.source.PushEventHolder;

import app.net.RetrofitClient;
import app.network.download.SchedulerTransformers;
import app.log.StringUtils;
import app.util.NavigationUtils;
import app.util.PendingCounter;
import app.util.PushBonusHolder;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;

public class PushPortalActivity extends Activity {

    public static final String EXTRA_PUSH_MESSAGE_BODY = "push_message_body";
    public static final String EXTRA_IS_PUSH_EVENT = "IS_PUSH_EVENT";

    private static final String TAG = "PushPortalActivity";
    /**
     * Holds the mark-read subscription; onDestroy disposes it.
     */
    private CompositeDisposable disposables;

    private PushMessageBody pushMessageBody;

    /**
     * Every value arrives as a string extra. A missing type becomes 0, the main screen. A
     * non-numeric type or bonus_amount makes Integer.valueOf throw NumberFormatException, which
     * nothing here catches. A missing bonus_amount leaves the field at 0, so no bonus is built
     * later. title and content are not read and stay empty.
     */
    private void parseIntentExtras(Bundle extras) {
        if (extras.getString("type") == null) {
            pushMessageBody.type = 0;
        } else {
            pushMessageBody.type = Integer.valueOf(extras.getString("type"));
        }
        pushMessageBody.topic_id = extras.getString("topic_id");
        pushMessageBody.song_id = extras.getString("song_id");
        pushMessageBody.recording_id = extras.getString("recording_id");
        pushMessageBody.link = extras.getString("link");
        pushMessageBody.deeplink_url = extras.getString("deeplink_url");
        pushMessageBody.image = extras.getString("image");
        pushMessageBody.image_big = extras.getString("image_big");
        pushMessageBody.push_id = extras.getString("push_id");
        pushMessageBody.title_prefix = extras.getString("title_prefix");
        pushMessageBody.bonus_type = extras.getString("bonus_type");

        pushMessageBody.avatar = extras.getString("avatar");
        pushMessageBody.is_followed = extras.getString("is_followed");
        pushMessageBody.user_id = extras.getString("user_id");
        pushMessageBody.nick_name = extras.getString("nick_name");


        pushMessageBody.notification_id = extras.getString("notification_id");

        String bonusAmount = extras.getString("bonus_amount");

        if (bonusAmount != null) {
            pushMessageBody.bonus_amount = Integer.valueOf(bonusAmount);
        }
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disposables = new CompositeDisposable();
        if (getIntent() != null) {
            final String action = getIntent().getAction();
            // Raw extras come with the action "push_notification"; any other action, including
            // null, expects the whole body as one serialized extra.
            if (action != null && action.equals("push_notification")) {
                // Without extras the body stays null, and the check below sends the user to the
                // main screen.
                if (getIntent().getExtras() != null) {
                    pushMessageBody = new PushMessageBody();
                    parseIntentExtras(getIntent().getExtras());
                }
            } else {
                pushMessageBody = (PushMessageBody) getIntent().getSerializableExtra(EXTRA_PUSH_MESSAGE_BODY);
            }
        }
        if (pushMessageBody == null) {
            NavigationUtils.navigateToMain(this);
            finish();
            return;
        }

        // The request runs on the schedulers from SchedulerTransformers, and both success and
        // error go to empty consumers, so its outcome never changes navigation.
        if (!StringUtils.isNullOrEmptyTrimmed(pushMessageBody.notification_id)) {
            JSONObject object = new JSONObject();
            try {
                object.put("notification_id", pushMessageBody.notification_id);
            } catch (Exception e) {
            }
            disposables.add(RetrofitClient.getRetrofit().create(PersonalApi.class)
                    .markNotificationRead(object)
                    .compose(SchedulerTransformers.observableSchedulers())
                    .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer()));

            // ignore result
        }

        StringBuffer deepLink = new StringBuffer();
        // For types 1, 2, 4 and 5, an empty required field skips both navigation and finish; an
        // unknown type falls to default, which does the same.
        switch (pushMessageBody.type) {
            case 0:
                NavigationUtils.navigateToMain(this);
                finish();
                break;
            case 1:
                if (!StringUtils.isEmpty(pushMessageBody.topic_id)) {
                    deepLink.append("moyin://topiccollection/?topicID=")
                            .append(pushMessageBody.topic_id);
                    NavigationUtils.navigateToMainWithLink(this, deepLink.toString());
                    finish();
                }
                break;
            case 2:
                if (!StringUtils.isEmpty(pushMessageBody.song_id)) {
                    deepLink.append("moyin://songcollection/?songID=")
                            .append(pushMessageBody.song_id);
                    NavigationUtils.navigateToMainWithLink(this, deepLink.toString());
                    finish();
                }
                break;
            case 3:
                // The video path builds a PushEvent from the body, makes it the current video
                // source and parks any bonus in PushBonusHolder before opening the main screen in
                // push mode.
                if (!StringUtils.isEmpty(pushMessageBody.recording_id)) {
                    PendingCounter.getInstance().setValue(2);
                    PushEvent pushEvent = new PushEvent.Builder()
                            .videoId(pushMessageBody.recording_id)
                            .pushId(pushMessageBody.push_id)
                            .bonusType(pushMessageBody.bonus_type)
                            .bonusAmount(pushMessageBody.bonus_amount)
                            .build();
                    CurrentSource.getInstance()
                            .setCurrent(new PushEventHolder(pushEvent));
                    // The bonus is null when bonus_amount was absent or not positive, or when
                    // bonus_type is empty; in that case nothing is stored in PushBonusHolder.
                    PushBonus pushBonus = pushEvent.getBonus();
                    if (pushBonus != null) {
                        PushBonusHolder.getInstance().setPushBonus(pushBonus);
                    }
                    NavigationUtils.navigateToMainFromPush(this, true);
                    finish();
                }
                break;
            case 4:
                if (!StringUtils.isEmpty(pushMessageBody.link)) {
                    NavigationUtils.navigateToMainWithLink(this, pushMessageBody.link);
                    finish();
                }
                break;
            case 5:
                if (!StringUtils.isEmpty(pushMessageBody.deeplink_url)) {
                    NavigationUtils.navigateToMainWithLink(this, pushMessageBody.deeplink_url);
                    finish();
                }
                break;
            case 6:
                StringBuffer stringBuffer = new StringBuffer();
                NavigationUtils.navigateToMainWithLink(this, stringBuffer.append("moyin://message/chat?")
                        .append("followed=").append(pushMessageBody.is_followed
                                + "&name=").append(Uri.encode(pushMessageBody.nick_name) + "&avatar=")
                        .append(Uri.encode(pushMessageBody.avatar) + "&id=").append(Uri.encode(pushMessageBody.user_id))
                        .toString());
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels the mark-read request if it is still running when the activity goes
        // away.
        if (disposables != null) {
            disposables.dispose();
        }
    }
}

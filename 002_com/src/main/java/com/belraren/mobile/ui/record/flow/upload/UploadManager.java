/*
 * Runs one publish as a sequence on RxJava's io scheduler: build the create request, upload the
 * file if the answer gives an upload address, report the play address, then save the cover frame.
 * Only onStart runs on the caller's thread; progress, success and failure arrive on background
 * threads, so a listener that touches views must switch to the main thread itself. Progress climbs
 * to 99 from the bytes sent and is set to 100 once the file is stored, or at once when there is
 * nothing to upload. The shared instance keeps no state between calls.
 */
package com.belraren.mobile.ui.record.flow.upload;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belraren.mobile.model.record.RecordCreate;
import com.belraren.mobile.model.record.TOPInfo;
import com.belraren.mobile.ui.record.RecordApi;
import com.belraren.mobile.ui.record.cover.CoverExtractor;
import com.belraren.mobile.ui.record.model.LabeledItem;
import com.belraren.mobile.ui.record.model.ShareDraft;
import com.belraren.mobile.widgets.mention.MentionSpan;

import java.io.File;
import java.io.IOException;

import app.net.RetrofitClient;
import app.util.CommonUtils;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Publishes a finished video: creates the recording (RecordApi POST /recording) with the draft's
 * text and its mentions, cover text, prop, topics, music, place and club; sends the file to the
 * upload address the answer gives (PUT with its headers); then reports the stored file (POST
 * /recording/{id}/stat). The frame at the draft's cover time is kept in the image cache under the
 * recording id, where the share panel and the works list read the cover.
 */
public class UploadManager {
    private static final UploadManager INSTANCE = new UploadManager();
    private static final MediaType VIDEO = MediaType.parse("video/mp4");

    public static UploadManager getInstance() {
        return INSTANCE;
    }

    public void upload(Context context, ShareDraft model, UploadCallback callback) {
        callback.onStart();
        RecordApi api = RetrofitClient.getRetrofit().create(RecordApi.class);
        api.createRecording(buildParams(model))
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                    // A missing body, data or recording each end as the same failure, before
                    // anything is uploaded.
                    RecordCreate created = response != null ? response.data : null;
                    if (created == null || created.recording == null) {
                        callback.onFailure(new IOException("no recording created"));
                        return;
                    }
                    File file = new File(model.getVideoPath());
                    String playUrl = created.recording.url;
                    // With no upload address the file is not sent, and recording.url is what the
                    // stat call and onSuccess receive; a play_url in the upload config replaces
                    // it.
                    if (created.upload_config != null && created.upload_config.url != null) {
                        // This blocks until the PUT is answered and throws on a status outside
                        // 2xx, which skips every step below.
                        put(created.upload_config, file, callback);
                        if (created.upload_config.play_url != null) {
                            playUrl = created.upload_config.play_url;
                        }
                    }
                    callback.onProgress(100);
                    String id = created.recording.id;
                    // ignoreElements drops any answer and blockingGet waits on this thread,
                    // returning the error or null.
                    Throwable statError = api.updateRecordingStat(id, id, playUrl).ignoreElements().blockingGet();
                    if (statError != null) {
                        callback.onFailure(statError);
                        return;
                    }
                    File cover = CommonUtils.getCacheFile(id);
                    // The cover time is cast to long, dropping any fraction, and the extractor is
                    // given the cache file's folder; the file it returns is renamed to the id's
                    // cache name.
                    new File(CoverExtractor.extract((long) model.getCoverTime(), model.getVideoPath(), cover.getParent())).renameTo(cover);
                    callback.onSuccess(new LabeledItem(id, playUrl));
                }, callback::onFailure);
    }

    /**
     * Topic and mention arrays and club_id, duration, width and height are always sent, with the
     * arrays empty when the draft has none; song, place and cover text are added only when
     * present, and only the first prop id is sent.
     */
    private static JSONObject buildParams(ShareDraft model) {
        JSONObject params = new JSONObject();
        params.put("description", model.getDescription());
        JSONArray topics = new JSONArray();
        if (model.getTopInfos() != null) {
            for (TOPInfo topic : model.getTopInfos()) {
                topics.add(topic.topicId);
            }
        }
        params.put("topic_ids", topics);
        if (model.getBgmInfo() != null) {
            params.put("song_id", model.getBgmInfo().getId());
        }
        if (model.getPlaceInfo() != null) {
            params.put("place_id", model.getPlaceInfo().place_id);
        }
        params.put("club_id", model.getClubId());
        if (model.getCoverSubtitle() != null) {
            params.put("subtitle_info", model.getCoverSubtitle().toString());
        }
        if (model.getFaceUIds() != null && !model.getFaceUIds().isEmpty()) {
            params.put("faceu_id", model.getFaceUIds().get(0));
        }
        JSONArray mentions = new JSONArray();
        if (model.getMentions() != null) {
            // a mention's moyinId holds the user's id (VideoPublishFragment.handleFriendResult)
            for (MentionSpan mention : model.getMentions()) {
                mentions.add(mention.moyinId);
            }
        }
        params.put("mentions", mentions);
        params.put("duration", model.getMaxDuration());
        params.put("width", model.getWidth());
        params.put("height", model.getHeight());
        return params;
    }

    private static void put(RecordCreate.UploadConfig config, File file, UploadCallback callback) throws IOException {
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return VIDEO;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // At least 1, so an empty file cannot cause a division by zero.
                long total = Math.max(file.length(), 1);
                long sent = 0;
                try (Source source = Okio.source(file)) {
                    long read;
                    // Each read moves up to 64 KiB into the sink, and the flush pushes it out
                    // before it is counted. Scaling by 99 keeps the upload short of 100: a
                    // 1,000,000-byte file reports 65,536 × 99 / 1,000,000 = 6 after its first
                    // 65,536 bytes.
                    while ((read = source.read(sink.buffer(), 64 * 1024)) != -1) {
                        sink.flush();
                        sent += read;
                        callback.onProgress((int) (sent * 99 / total));
                    }
                }
            }
        };
        Request.Builder request = new Request.Builder().url(config.url).put(body);
        if (config.headers != null) {
            for (String key : config.headers.keySet()) {
                // Every configured header is copied; String.valueOf turns non-string values into
                // text.
                request.header(key, String.valueOf(config.headers.get(key)));
            }
        }
        try (Response response = RetrofitClient.getOkHttpClient().newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("upload failed: " + response.code());
            }
        }
    }
}

/*
 * Turns a GalleryData plus key and page into a Single<VideoListState> by choosing a server request
 * from the data's type. Template, user and hashtag lists are paged and pass on the server's
 * has_more flag. Hot videos and boards are fetched in two steps: first a rank list, then the
 * recordings for the comma-joined ids of its entries. An id list is fetched directly. Each
 * response goes through ResponseChecker.checkResponse before its data is read. Two further helpers
 * return a fixed RankData and a fixed template JSON text shaped like those responses.
 */
package com.belraren.mobile.ui.video.gallery.model;

import android.text.TextUtils;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.personal.WorksInfo;
import com.belraren.mobile.model.topic.TopicInfo;
import com.belraren.mobile.model.tour.RecordingTemplateInfo;
import com.belraren.mobile.model.video.RankData;
import com.belraren.mobile.model.video.RankDataContent;
import com.belraren.mobile.model.video.VideoListState;
import com.belraren.mobile.ui.personal.PersonalApi;
import com.belraren.mobile.ui.topic.api.TopicApi;
import com.belraren.mobile.ui.video.ResponseChecker;
import com.belraren.mobile.ui.video.VideoApi;
import com.belraren.mobile.ui.web.api.DiscoverApi;

import app.net.RetrofitClient;
import app.log.LogUtils;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.List;

public class GalleryLoader {
    private static final String TAG = "GalleryLoader";

    /**
     * Dispatches on data.getType() and casts data to the subclass whose constructor sets that
     * type, so the object's class must match its type code. key is the template category or the
     * hot-video range. Board and id-list loads use neither key nor page, and hot-video loads
     * ignore page.
     */
    public static Single<VideoListState> loadGallery(GalleryData data,
                                                                     int key,
                                                                     int page) {
        switch (data.getType()) {
            case GalleryData.TYPE_RECORDING_TEMPLATE:
                return loadRecordingTemplates(key, page);
            case GalleryData.TYPE_HOT_VIDEO:
                GalleryDataVideo dataVideo = (GalleryDataVideo) data;
                return loadHotVideos(dataVideo, key);
            case GalleryData.TYPE_DYNAMIC_BOARD:
                GalleryDataBoard boardVideo = (GalleryDataBoard) data;
                return loadBoardVideos(boardVideo);
            case GalleryData.TYPE_HOT_USER:
                GalleryDataUser dataUser = (GalleryDataUser) data;
                return loadWorks(dataUser.getUid(), page, dataUser.getIndex());
            case GalleryData.TYPE_HOT_HASHTAG:
                GalleryDataHashtag dataTopic = (GalleryDataHashtag) data;
                return loadTopicVideos(dataTopic.getTopicId(), page, dataTopic.getIndex());
            case GalleryData.TYPE_VIDEO_LIST:
                GalleryDataVideoList dataVideoList = (GalleryDataVideoList) data;
                return loadVideosByIds(dataVideoList.getVideoIdParams(), dataVideoList.getIndex());
            // Types with no case here, such as TYPE_VIDEO_BEAUTY, TYPE_VIDEO_FOOD,
            // TYPE_VIDEO_TALENT and TYPE_HOT_VIDEO_24H, get an immediate VideoListState(-1) with
            // no request, the same value GalleryController dispatches on error.
            default:
                return Single.just(new VideoListState(-1));
        }
    }

    /**
     * Picks one of three template requests: the default category uses fetchTemplates for page 1
     * and fetchTemplatesPage for any other page, while every other category sends
     * fetchTemplatesByCategory with both values. Example: category 0, page 2 calls
     * fetchTemplatesPage(2); category 3, page 1 calls fetchTemplatesByCategory(3, 1).
     */
    private static Single<VideoListState> loadRecordingTemplates(int category, int page){
        Single<GeneralResponse<RecordingTemplateInfo>> ob;
        if(category == GalleryData.CATEGORY_DEFAULT) {
            if(page == 1) {
                ob = RetrofitClient.getRetrofit().create(VideoApi.class).fetchTemplates();
            }
            else{
                ob = RetrofitClient.getRetrofit().create(VideoApi.class).fetchTemplatesPage(page);
            }
        }else{
            ob = RetrofitClient.getRetrofit().create(VideoApi.class).fetchTemplatesByCategory(category, page);
        }

        return ob.map(
                response -> {
                    ResponseChecker.checkResponse(response);
                    RecordingTemplateInfo templateInfo =  response.data;
                    // The third argument is CATEGORY_DEFAULT whatever category was requested,
                    // where the other loaders pass the data's index; has_more is passed on as
                    // received.
                    VideoListState state = new VideoListState(templateInfo.recordings, templateInfo.has_more, GalleryData.CATEGORY_DEFAULT);
                    List<RecordingTemplateInfo.VideoTemplateCategory> list = templateInfo.template_category;
                    // The category list is set only when the response includes one, so a page
                    // without template_category leaves the state's own default.
                    if(list != null)
                        state.setCategoryList(list);
                    return state;
                }
        );
    }

    /**
     * Fetches recordings for a comma-separated id string in one request. Single.fromObservable
     * turns the Observable-based call into a Single, which signals an error if the Observable
     * completes without an item.
     */
    private static Single<VideoListState> loadVideosByIds(String param, int index){
        LogUtils.logVerbose(TAG, "getVideosByIds param= " + param);
        return Single.fromObservable(RetrofitClient.getRetrofit().create(VideoApi.class)
                .fetchRecordings(param)
                .map(response -> {
                    ResponseChecker.checkResponse(response);
                    return response.data;
                })
                .map(videos -> new VideoListState(videos, false, index)));
    }

    /**
     * Loads one page of a user's recordings; addUserInfo is called on the WorksInfo before its
     * recordings go into the state, and the index from GalleryDataUser is passed through.
     */
    private static Single<VideoListState> loadWorks(String userId, int page, int index){
        return Single.fromObservable(RetrofitClient.getRetrofit().create(PersonalApi.class)
                .getUserRecordings(userId, page)).map(
                response ->
                {
                    ResponseChecker.checkResponse(response);

                    WorksInfo workInfo = response.data;
                    workInfo.addUserInfo();
                    return new VideoListState(workInfo.recordings, workInfo.has_more, index);
                }
        );
    }

    /**
     * Loads one page of a topic's recordings; here the check and conversion run on the Observable
     * before it becomes a Single, while loadWorks maps the Single instead.
     */
    private static Single<VideoListState> loadTopicVideos(String topicId, int page, int index){
        return Single.fromObservable(RetrofitClient.getRetrofit().create(TopicApi.class)
                .getTopicRecordings(topicId, page, 1).map(response -> {
                    ResponseChecker.checkResponse(response);
                    TopicInfo topicInfo = response.data;
                    return new VideoListState(topicInfo.recordings_info,topicInfo.has_more, index);
                }));
    }


    /**
     * Two requests in a row: the rank list for the category, then loadVideosByIds for the ids it
     * lists, in rank order. The cast on the lambda fixes its type for flatMap.
     */
    private static Single<VideoListState> loadHotVideos(GalleryDataVideo data, int category) {
        return loadRankData(category).flatMap(
                (io.reactivex.functions.Function<RankData, SingleSource<? extends VideoListState>>) rankData -> {

                    // An absent or empty rank list becomes an error instead of an empty request,
                    // so GalleryController receives onError and dispatches VideoListState(-1).
                    if(rankData.content == null || rankData.content.size() == 0)
                        return Single.error(new Exception("RankData has empty data."));

                    List<String> recordingList = new ArrayList<>();
                    for(RankDataContent content : rankData.content){
                        recordingList.add(content.recording_id);
                    }
                    // Example: entries with recording_id values "a", "b" and "c" give the param
                    // "a,b,c".
                    String param = TextUtils.join(",", recordingList);

                    LogUtils.logVerbose(TAG, "getHotVideosByCategory param= " + param);

                    // The index comes from the GalleryDataVideo, not from the category used for
                    // the rank request.
                    return loadVideosByIds(param, data.getIndex());
                }
        );
    }

    /**
     * Same two-step load as loadHotVideos, but the rank list comes from loadBoardRank for the
     * data's board name, so key and page play no part.
     */
    private static Single<VideoListState> loadBoardVideos(GalleryDataBoard data) {
        return loadBoardRank(data.getBoard()).flatMap(
                (io.reactivex.functions.Function<RankData, SingleSource<? extends VideoListState>>) rankData -> {

                    if(rankData.content == null || rankData.content.size() == 0)
                        return Single.error(new Exception("RankData has empty data."));

                    List<String> recordingList = new ArrayList<>();
                    for(RankDataContent content : rankData.content){
                        recordingList.add(content.recording_id);
                    }
                    String param = TextUtils.join(",", recordingList);

                    LogUtils.logVerbose(TAG, "getHotVideosByCategory param= " + param);

                    return loadVideosByIds(param, data.getIndex());
                }
        );
    }


    /**
     * Only CATEGORY_24HR_HOT (0) asks for the "daily" range; every other value,
     * CATEGORY_WEEKLY_HOT or not, asks for "weekly". Example: category 1 and category 5 both load
     * the weekly list.
     */
    private static Single<RankData> loadRankData(int category){
        if (category == GalleryData.CATEGORY_24HR_HOT) {
            return RetrofitClient.getRetrofit().create(DiscoverApi.class)
                    .getHotVideosByRange("daily")
                    .map( response -> {
                        ResponseChecker.checkResponse(response);
                        return response.data;
                    });
        } else {
            return RetrofitClient.getRetrofit().create(DiscoverApi.class)
                    .getHotVideosByRange("weekly")
                    .map( response -> {
                        ResponseChecker.checkResponse(response);
                        return response.data;
                    });
        }
    }

    /**
     * Board rankings always use the "daily" range with the board name as second argument; each
     * response is checked before its RankData is returned.
     */
    private static Single<RankData> loadBoardRank(String board){
        return RetrofitClient.getRetrofit().create(DiscoverApi.class)
                .getHotVideos("daily", board)
                        .map( response -> {
                            ResponseChecker.checkResponse(response);
                            return response.data;
                        });
    }


    /**
     * Mock RankData of hot videos.
     * 分别为 24hr视频热门，周視頻熱門
     * @param rankType  GalleryData.RANK_TYPE_VIDEO
     * @param category  GalleryData.CATEGORY_24HR_HOT, GalleryData.CATEGORY_WEEKLY_HOT
     */
    private static Single<RankData> mockRankData(int rankType, int category){
        // For RANK_TYPE_VIDEO, builds a RankData of five fixed recording ids for the 24-hour or
        // the weekly category, in the shape loadRankData returns. Any other pair gets an empty
        // content list, the case the flatMap in loadHotVideos rejects as an error.
        if(rankType == GalleryData.RANK_TYPE_VIDEO && category == GalleryData.CATEGORY_24HR_HOT) {
            RankData data = new RankData();
            data.content = new ArrayList<RankDataContent>();

            RankDataContent content0 = new RankDataContent();
            content0.recording_id = "288265560523835424";
            data.content.add(content0);

            RankDataContent content1 = new RankDataContent();
            content1.recording_id = "288265560523833577";
            data.content.add(content1);

            RankDataContent content2 = new RankDataContent();
            content2.recording_id = "288265560523835420";
            data.content.add(content2);

            RankDataContent content3 = new RankDataContent();
            content3.recording_id = "288265560523833161";
            data.content.add(content3);

            RankDataContent content4 = new RankDataContent();
            content4.recording_id = "288265560523832186";
            data.content.add(content4);

            return Single.just(data);
        }else  if(rankType == GalleryData.RANK_TYPE_VIDEO && category == GalleryData.CATEGORY_WEEKLY_HOT) {
            RankData data = new RankData();
            data.content = new ArrayList<RankDataContent>();

            RankDataContent content0 = new RankDataContent();
            content0.recording_id = "288265560523835417";
            data.content.add(content0);

            RankDataContent content1 = new RankDataContent();
            content1.recording_id = "288265560523834247";
            data.content.add(content1);

            RankDataContent content2 = new RankDataContent();
            content2.recording_id = "288265560523835404";
            data.content.add(content2);

            RankDataContent content3 = new RankDataContent();
            content3.recording_id = "144150372448955516";
            data.content.add(content3);

            RankDataContent content4 = new RankDataContent();
            content4.recording_id = "288265560523835422";
            data.content.add(content4);

            return Single.just(data);
        }else{
            RankData data = new RankData();
            data.content = new ArrayList<RankDataContent>();

            return Single.just(data);
        }
    }


    /**
     * Returns a fixed JSON text with the fields loadRecordingTemplates reads from
     * RecordingTemplateInfo: has_more, template_category and recordings, each recording carrying
     * author, song, tag and template details.
     */
    private static String mockTemplateJson(){
        String json = " {\n" +
                "\t\t\"has_more\": true,\n" +
                "\t\t\"template_category\": [{\n" +
                "\t\t\t\t\"id\": \"1\",\n" +
                "\t\t\t\t\"title\": \"範本類別名稱-1\"\n" +
                "\t\t\t},\n" +
                "\t\t\t{\n" +
                "\t\t\t\t\"id\": \"2\",\n" +
                "\t\t\t\t\"title\": \"範本類別名稱-2\"\n" +
                "\t\t\t}\n" +
                "\t\t],\n" +
                "\t\t\"recordings\": [{\n" +
                "\t\t\t\"user_id\": 144150372447944874,\n" +
                "\t\t\t\"description\": \"\",\n" +
                "\t\t\t\"total_time\": 12,\n" +
                "\t\t\t\"static_cover_url\": \"https://cdn.example/recording/288265560523802079/cover_static.webp\",\n" +
                "\t\t\t\"small_static_cover_url\": \"https://cdn.example/recording/288265560523802079/cover_static_small.webp\",\n" +
                "\t\t\t\"dynamic_cover_url\": \"https://cdn.example/recording/288265560523802079/cover_dynamic.webp\",\n" +
                "\t\t\t\"small_dynamic_cover_url\": \"https://cdn.example/recording/288265560523802079/cover_dynamic_small.webp\",\n" +
                "\t\t\t\"create_time\": 1531301709,\n" +
                "\t\t\t\"recording_id\": 288265560523802079,\n" +
                "\t\t\t\"video_url\": \"http://vod.example/sample/video.mp4\",\n" +
                "\t\t\t\"recording_author\": {\n" +
                "\t\t\t\t\"user_id\": 144150372447944874,\n" +
                "\t\t\t\t\"moyin_id\": 1100899,\n" +
                "\t\t\t\t\"nick_name\": \"测试用户\",\n" +
                "\t\t\t\t\"signature\": \"请叫我测试用户\",\n" +
                "\t\t\t\t\"avatar\": \"http://avatar.example/132\",\n" +
                "\t\t\t\t\"gender\": 1,\n" +
                "\t\t\t\t\"age\": 25,\n" +
                "\t\t\t\t\"birthday\": \"1993-03-21\",\n" +
                "\t\t\t\t\"constellation\": 1,\n" +
                "\t\t\t\t\"cover\": \"\",\n" +
                "\t\t\t\t\"type\": 0,\n" +
                "\t\t\t\t\"followed\": false\n" +
                "\t\t\t},\n" +
                "\t\t\t\"song_info\": {\n" +
                "\t\t\t\t\"id\": 71,\n" +
                "\t\t\t\t\"singer_id\": 1,\n" +
                "\t\t\t\t\"name\": \"莫名其妙愛上你\",\n" +
                "\t\t\t\t\"cover\": \"https://cdn.example/song/71/cover.jpg\",\n" +
                "\t\t\t\t\"url\": \"https://cdn.example/song/71/song.mp3\",\n" +
                "\t\t\t\t\"duration\": 36,\n" +
                "\t\t\t\t\"order\": 10,\n" +
                "\t\t\t\t\"status\": 0,\n" +
                "\t\t\t\t\"description\": \"\",\n" +
                "\t\t\t\t\"tag_id\": 1,\n" +
                "\t\t\t\t\"tag_name\": \"Hot精选\",\n" +
                "\t\t\t\t\"status_memo\": \"显示\"\n" +
                "\t\t\t},\n" +
                "\t\t\t\"singer_info\": {\n" +
                "\t\t\t\t\"id\": 1,\n" +
                "\t\t\t\t\"name\": \"歌手1\"\n" +
                "\t\t\t},\n" +
                "\t\t\t\"topic_info\": null,\n" +
                "\t\t\t\"aside\": {\n" +
                "\t\t\t\t\"recording_id\": 288265560523802079,\n" +
                "\t\t\t\t\"like_count\": 0,\n" +
                "\t\t\t\t\"comment_count\": 0,\n" +
                "\t\t\t\t\"share_count\": 0,\n" +
                "\t\t\t\t\"view_count\": 1,\n" +
                "\t\t\t\t\"tag_id\": null,\n" +
                "\t\t\t\t\"liked\": false,\n" +
                "\t\t\t\t\"hot_count\": 99,\n" +
                "\t\t\t\t\"hot_total\": 0,\n" +
                "\t\t\t\t\"hot_latest\": 0,\n" +
                "\t\t\t\t\"hot_type\": \"\"\n" +
                "\t\t\t},\n" +
                "\t\t\t\"tags\": [{\n" +
                "\t\t\t\t\t\"id\": 1,\n" +
                "\t\t\t\t\t\"tag_name\": \"原创\",\n" +
                "\t\t\t\t\t\"image\": \"https://cdn.example/userType/29/image.jpg\",\n" +
                "\t\t\t\t\t\"location\": 1\n" +
                "\t\t\t\t},\n" +
                "\t\t\t\t{\n" +
                "\t\t\t\t\t\"id\": 2,\n" +
                "\t\t\t\t\t\"tag_name\": \"官方\",\n" +
                "\t\t\t\t\t\"image\": \"https://cdn.example/userType/29/image.jpg\",\n" +
                "\t\t\t\t\t\"location\": 2\n" +
                "\t\t\t\t}\n" +
                "\t\t\t],\n" +
                "\t\t\t\"template_info\": {\n" +
                "\t\t\t\t\"id\": \"1\",\n" +
                "\t\t\t\t\"category_id\": \"1\",\n" +
                "\t\t\t\t\"category_title\": \"我是類別title\",\n" +
                "\t\t\t\t\"sort\": \"100\"\n" +
                "\t\t\t}\n" +
                "\t\t}]\n" +
                "\t}";
        return json;
    }


}

/*
 * Supports the invite pop-up. It picks the ad slot and background drawable from the user's
 * inviting stage and counts pop-ups in preferences. loadAdvertisement fetches ads from the server,
 * caches them as JSON and prefetches each image variant to disk. getCachedAdvertisements reads
 * that cache back, and getAdImageUrl picks the variant that matches screen density. Whether the
 * dialog is up is held only in a static flag for the running process.
 */
package app.util;

import android.content.Context;
import android.util.DisplayMetrics;

import app.config.StorageConfig;
import app.log.StringUtils;
import app.net.RetrofitClient;
import app.network.download.SchedulerTransformers;
import app.net.observer.GeneralDataObserver;
import app.pref.CommonPrefs;

import com.alibaba.fastjson.JSON;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.main.Advertisement;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.main.api.AdvertisingApi;
import com.belraren.shortvideo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请弹窗广告管理
 */
public class InviteAdManager {

    /**
     * Base preference key. The stored key is what CommonPrefs.appendDateSuffix returns for it, so
     * reads and writes must both build it that way.
     */
    public static final String INVITE_DIALOG_POP_KEY = "invite_dialog_pop";

    /**
     * Static and not persisted, so it starts false again in each new process.
     */
    private static boolean inviteDialogShown = false;

    public static void setInviteDialogShown(boolean shown) {
        inviteDialogShown = shown;
    }

    /**
     * 获取该阶段广告位
     */
    public static int getAdPosition() {
        int stage = UserSession.getInstance().getInvitingStage();
        // Stage 2 maps to slot 6. Stages 0 and 1 and every other value, including negatives, map
        // to slot 5.
        switch (stage) {
            case 0:
                return 5;
            case 1:
                return 5;
            case 2:
                return 6;
            default:
                return 5;
        }
    }

    /**
     * 获取弹窗背景
     */
    public static int getAdBackgroundRes() {
        int stage = UserSession.getInstance().getInvitingStage();
        // Any stage other than 2 uses the first-stage background.
        if (stage != 2) {
            return R.drawable.bg_stage1_ad;
        } else {
            return R.drawable.bg_stage2_ad;
        }
    }

    /**
     * 返回邀请地址
     */
    public static String getInviteUrl() {
        return ConfigManager.getInstance().getInviteUrl();
    }

    /**
     * 获取弹窗已经弹出的次数
     */
    public static int getInviteDialogPopCount() {
        return CommonPrefs.getInstance().getIntWithDefault(
                CommonPrefs.appendDateSuffix(INVITE_DIALOG_POP_KEY), 0);
    }

    public static void loadAdvertisement() {
        int position = InviteAdManager.getAdPosition();
        RetrofitClient.getRetrofit()
                .create(AdvertisingApi.class)
                .fetchAdvertisement(position)
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<Advertisement>() {
                    @Override
                    public void handleValue(Advertisement data) {
                        if (data != null) {
                            try {
                                // An empty list clears the cache to an empty string, which
                                // getCachedAdvertisements reads as no ads. A null list throws
                                // here, and the catch below leaves the cache as it was.
                                if (data.advertising.size() == 0) {
                                    CommonPrefs.getInstance().putString("advertisement_task_data", "");
                                } else {
                                    CommonPrefs.getInstance().putString("advertisement_task_data", JSON.toJSONString(data.advertising));
                                    //load image, cache to local
                                    for (int i = 0; i < data.advertising.size(); i++) {
                                        ImageLoaderHelper.getLoader().prefetchToDiskCache(data.advertising.get(i).image, StorageConfig.getInstance().getContext());
                                        ImageLoaderHelper.getLoader().prefetchToDiskCache(data.advertising.get(i).image_2x, StorageConfig.getInstance().getContext());
                                        ImageLoaderHelper.getLoader().prefetchToDiskCache(data.advertising.get(i).image_3x, StorageConfig.getInstance().getContext());
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }

                    // On a server error or request failure nothing is written, so the cache from
                    // the last successful load stays in use.
                    @Override
                    public void notifyError(String msg) {

                    }

                    @Override
                    public void onFailure(Throwable e) {

                    }
                });
    }

    /**
     * 弹窗数量+1
     */
    public static void incrementInviteDialogPop() {
        // Reads the current count, defaulting to 0, and stores count + 1 under the same suffixed
        // key, so the first call for a fresh key stores 1.
        int count = CommonPrefs.getInstance().getIntWithDefault(
                CommonPrefs.appendDateSuffix(INVITE_DIALOG_POP_KEY), 0);
        CommonPrefs.getInstance().putInt(
                CommonPrefs.appendDateSuffix(INVITE_DIALOG_POP_KEY), count + 1);
    }

    public static boolean isInviteDialogShown() {
        return inviteDialogShown;
    }

    public static List<Advertisement.AdvertiseInfo> getCachedAdvertisements() {
        // Starts as an empty list, so callers get an empty result rather than null when the cache
        // is empty or fails to parse.
        List<Advertisement.AdvertiseInfo> dataList = new ArrayList<>();
        try {
            String cache = CommonPrefs.getInstance().getStringOrEmpty("advertisement_task_data");
            if (!StringUtils.isEmpty(cache)) {
                dataList = JSON.parseArray(cache, Advertisement.AdvertiseInfo.class);
            }
        } catch (Throwable t) {

        }
        return dataList;
    }

    public static String getAdImageUrl(Advertisement.AdvertiseInfo data){
        Context context = StorageConfig.getInstance().getContext();
        if(context != null && data != null) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // For example, 240 dpi (HIGH) gives image, 320 dpi (XHIGH) gives image_2x, and 480 or
            // 640 dpi give image_3x. A value that matches no case, such as 400 or 420 dpi, falls
            // back to image_2x.
            switch (displayMetrics.densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                case DisplayMetrics.DENSITY_MEDIUM:
                case DisplayMetrics.DENSITY_HIGH:
                    return data.image;
                case DisplayMetrics.DENSITY_XHIGH:
                    return data.image_2x;
                case DisplayMetrics.DENSITY_XXHIGH:
                case DisplayMetrics.DENSITY_XXXHIGH:
                    return data.image_3x;
                default:
                    return data.image_2x;
            }
        }
        // Null when there is no stored context or no ad.
        return null;
    }

}

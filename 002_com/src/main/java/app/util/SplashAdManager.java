/*
 * Picks which splash advertisement to show from an ad list stored as JSON in CommonPrefs, and
 * records which ads have been shown. Image ads (no video_url) are drawn at random among those
 * inside their start/end time window. Video ads are chosen only once their video is cached, and
 * uncached videos are passed to VideoPreloader. The chosen ad's id is held in one static field
 * that callers set, read and finally mark as shown, which adds it to a persisted list of shown
 * ids.
 */
package app.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.belraren.mobile.model.main.Advertisement;
import com.belraren.mobile.model.main.Advertisement.AdvertiseInfo;
import com.belraren.mobile.ui.LangApplication;
import com.belraren.mobile.ui.video.prefetch.VideoPreloader;
import app.pref.CommonPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * All state is static, so every caller shares one pending ad id and one persisted shown-ads list.
 */
public class SplashAdManager {

  /**
   * Preference key for the list of ad ids already shown; markCurrentAdShown writes it and
   * isAdShown reads it.
   */
  private static final String SHOWED_AD_KEY = "showedAd";

  /**
   * Id of the pending splash ad, with -1 meaning none; consuming or marking the ad does not reset
   * it.
   */
  private static int currentAdId = -1;

  /**
   * Returns a random image ad that is in its time window, or null. The shown-ads list is not
   * consulted here.
   */
  public static Advertisement.AdvertiseInfo pickRandomAd() {
    AdvertiseInfo result = null;
    List<AdvertiseInfo> ads = loadAdList();
    if (ads == null || ads.size() == 0) {
      return result;
    }
    // Only ads without a video_url are candidates; video ads go through findVideoAd instead.
    List<AdvertiseInfo> filteredAds = new ArrayList<>();
    for (AdvertiseInfo ad : ads) {
      if (ad.video_url == null) {
        filteredAds.add(ad);
      }
    }
    int count = filteredAds.size();
    if (count == 0) {
      return result;
    }
    // Draws are with replacement and stop after at most count + 1 tries, so with 3 candidates and
    // only one in its window, that ad can be missed and null returned.
    int c = 0;
    while (true) {
      // A new Random is created on each draw.
      int index = new Random().nextInt(count);
      AdvertiseInfo ad = filteredAds.get(index);
      if (ad != null && isAdInTimeWindow(ad)) {
        result = ad;
        break;
      }
      // c starts at 0 and is checked before incrementing, so the loop makes up to count + 1 draws.
      if (c >= count) {
        break;
      } else {
        c++;
      }
    }
    return result;
  }

  public static void setCurrentAdId(int adId) {
    currentAdId = adId;
  }

  public static int getCurrentAdId() {
    return currentAdId;
  }

  /**
   * Looks up the ad whose id equals currentAdId and returns its url, or "" when the list is
   * missing, empty or has no match.
   */
  public static String getCurrentAdUrl() {
    List<AdvertiseInfo> ads = loadAdList();
    if (ads == null || ads.size() == 0) {
      return "";
    }
    for (AdvertiseInfo ad : ads) {
      if (ad.id == currentAdId) {
        return ad.url;
      }
    }
    return "";
  }

  /**
   * Returns the first ad whose video is already cached, not yet shown and in its time window, or
   * null. Every uncached video URL is queued for preloading, so a later call can find that ad
   * ready.
   */
  public static AdvertiseInfo findVideoAd() {
    AdvertiseInfo result = null;
    List<AdvertiseInfo> ads = loadAdList();
    if (ads == null || ads.size() == 0) {
      return result;
    }
    List<String> urls = new ArrayList<>();
    for (AdvertiseInfo ad : ads) {
      if (ad.video_url != null) {
        // Cached and uncached videos are checked in one pass, so preloading is requested even when
        // a result was found.
        if (!LangApplication.getProxyCacheServer().isCached(ad.video_url)) {
          urls.add(ad.video_url);
        } else {
          // result == null keeps the first match in list order; later matches are still scanned
          // only for their preload URLs.
          if (!isAdShown(ad.id) && isAdInTimeWindow(ad) && result == null) {
            result = ad;
          }
        }
      }
    }
    // Called even when the URL list is empty.
    new VideoPreloader(true).preload(urls.toArray(new String[urls.size()]));
    return result;
  }

  public static boolean hasAdList() {
    List<AdvertiseInfo> ads = loadAdList();
    return ads != null && ads.size() != 0;
  }

  /**
   * True once setCurrentAdId has stored an id other than -1.
   */
  public static boolean hasPendingSplashAd() {
    return currentAdId != -1;
  }

  /**
   * The player takes the pending splash ad: it counts as shown from now on.
   */
  public static void consumeSplashAd() {
    markCurrentAdShown();
  }

  /**
   * Appends currentAdId to the persisted shown list; nothing is stored while the id is -1.
   */
  public static void markCurrentAdShown() {
    if (currentAdId != -1) {
      List<Integer> adIds = CommonPrefs.getInstance().getIntList(SHOWED_AD_KEY);
      if (adIds == null) {
        adIds = new ArrayList<>();
      }
      // No duplicate check, so marking the same ad twice stores its id twice; isAdShown only tests
      // for presence, so this does not change its answer.
      adIds.add(currentAdId);
      CommonPrefs.getInstance().putIntList(SHOWED_AD_KEY, adIds);
    }
  }

  /**
   * Parses the stored JSON ad list on every call; any parse exception is swallowed and null is
   * returned, which callers treat the same as an empty list.
   */
  private static List<AdvertiseInfo> loadAdList() {
    List<AdvertiseInfo> ads = null;
    try {
      ads = JSON.parseObject(CommonPrefs.getInstance().getStringOrEmpty("splash_advertisement_list"), new TypeReference<List<Advertisement.AdvertiseInfo>>() {
      });
    } catch (Exception ignored) {
    }
    return ads;
  }

  /**
   * Linear scan of the persisted shown ids; a missing list means nothing has been shown.
   */
  public static boolean isAdShown(int adId) {
    List<Integer> adIds = CommonPrefs.getInstance().getIntList(SHOWED_AD_KEY);
    if (adIds != null) {
      for (int id : adIds) {
        if (id == adId) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Times are compared in seconds since the epoch, so start_time and end_time are expected in
   * seconds.
   */
  private static boolean isAdInTimeWindow(AdvertiseInfo ad) {
    long curInterval = System.currentTimeMillis() / 1000;
    // Both bounds are exclusive: with start_time 100 and end_time 200, the ad is eligible only for
    // 101 through 199.
    return curInterval > ad.start_time && curInterval < ad.end_time;
  }
}

/*
 * Builds a GalleryDataVideoList from a link's query parameters and returns null when the link or
 * its videoIDs parameter is empty. The index, title and rankType parameters each pass through a
 * private helper, so a missing value reaches the constructor as 0 or an empty string rather than
 * null.
 */
package app.util;

import android.net.Uri;
import android.text.TextUtils;

import com.belraren.mobile.ui.video.gallery.model.GalleryDataVideoList;

public class GalleryLinkParser {
    private static int parseIndex(String indexStr) {
        // A missing or non-numeric index defaults to 0.
        return StringUtils.parseIntOrDefault(indexStr, 0);
    }

    /**
     * Maps "video" to 1 and "user" to 2. Any other value, including null, empty or a different
     * case such as "Video", gives 0.
     */
    private static int parseRankType(String rankType) {
        if (!TextUtils.isEmpty(rankType)) {
            if ("video".equals(rankType)) {
                return 1;
            }

            if ("user".equals(rankType)) {
                return 2;
            }
        }

        return 0;
    }

    private static String parseTitle(String title) {
        return TextUtils.isEmpty(title) ? "" : title;
    }

    public static GalleryDataVideoList parseGalleryData(String link) {
        if (TextUtils.isEmpty(link)) {
            return null;
        }
        Uri uri = Uri.parse(link);
        // videoIDs is passed on as the raw string; it is not split or checked here.
        String videoIds = uri.getQueryParameter("videoIDs");
        if (TextUtils.isEmpty(videoIds)) {
            return null;
        }
        int position = parseIndex(uri.getQueryParameter("index"));
        String title = parseTitle(uri.getQueryParameter("title"));
        int rankType = parseRankType(uri.getQueryParameter("rankType"));
        return new GalleryDataVideoList(title, videoIds, position, rankType);
    }
}

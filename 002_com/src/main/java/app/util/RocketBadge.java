/*
 * Shows a rocket level badge image in a view, or hides the view, depending on the level and on
 * whether ConfigManager enables the rocket system.
 */
package app.util;

import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.shortvideo.R;

public class RocketBadge {

    private static final int LEVEL_NONE = 0;

    private static final int LEVEL_1 = 1;

    private static final int LEVEL_2 = 2;

    private static final int LEVEL_3 = 3;

    public static void setRocketLevel(int level, SimpleDraweeView iv) {
        if (!ConfigManager.getInstance().isRocketSystemEnabled()) {
            iv.setVisibility(View.GONE);
            return;
        }
        // Levels 1 to 3 load the matching drawable. 0 and any other value, such as 4 or -1, end
        // with the view GONE. When the system is disabled, the view is hidden whatever the level.
        if (level != LEVEL_NONE) {
            iv.setVisibility(View.VISIBLE);
        }

        if (level == LEVEL_1) {
            ImageLoaderHelper.getLoader().loadImage(R.drawable.ic_rocket_level_1, iv);
        } else if (level == LEVEL_2) {
            ImageLoaderHelper.getLoader().loadImage(R.drawable.ic_rocket_level_2, iv);
        } else if (level == LEVEL_3) {
            ImageLoaderHelper.getLoader().loadImage(R.drawable.ic_rocket_level_3, iv);
        } else {
            iv.setVisibility(View.GONE);
        }
    }
}

/*
 * Compound view showing a club's title and an icon for a public or private club. setClubInfo hides
 * the view for wall type 4. Otherwise it fills the title, colors it from ConfigManager or a
 * fallback color resource, and loads the icon through ImageLoaderHelper.
 */
package com.belraren.mobile.ui.wall.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.util.ConfigManager
import com.facebook.drawee.view.SimpleDraweeView
import com.belraren.library.image.ImageLoaderHelper
import com.belraren.mobile.model.club.ClubInfo
import com.belraren.shortvideo.R

class ClubInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val titleView: TextView
    private val typeIconView: SimpleDraweeView

    init {
        // Inflating with attach set to true makes the layout's views children of this FrameLayout,
        // so the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_club_info_view, this, true)
        titleView = findViewById(R.id.tv_story_club_name)!!
        typeIconView = findViewById(R.id.img_story_club_type)!!
    }

    fun setClubInfo(clubInfo: ClubInfo?, wallType: Int) {
        if (wallType == 4) {
            visibility = View.GONE
            return
        }
        // A null club keeps whatever visibility and content the previous call left.
        if(clubInfo == null) {
            return
        }
        visibility = View.VISIBLE
        titleView.text = clubInfo.title
        if (ConfigManager.getInstance().getClubTitleColor() != null) {
            // Color.parseColor throws IllegalArgumentException when the configured string is not a
            // valid color.
            titleView.setTextColor(Color.parseColor(ConfigManager.getInstance().getClubTitleColor()))
        } else {
            titleView.setTextColor(ContextCompat.getColor(context, R.color.color_text_yellow))
        }

        val iconResId = if (clubInfo.isPublicClub()) {
             R.drawable.icon_public_club;
        } else {
            R.drawable.icon_private_club;
        }
        ImageLoaderHelper.getLoader().displayImage(iconResId,typeIconView)
    }

    fun reset() {
    }

}

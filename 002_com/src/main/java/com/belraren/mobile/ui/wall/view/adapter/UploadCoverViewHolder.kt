package com.belraren.mobile.ui.wall.view.adapter

import android.net.Uri
import android.view.View
import com.facebook.drawee.view.SimpleDraweeView
import com.belraren.library.image.ImageLoaderHelper
import com.belraren.mobile.ui.wall.playback.story.TextWallItem
import com.belraren.shortvideo.R
import java.io.File

class UploadCoverViewHolder(itemView: View) : WallItemViewHolder2(itemView) {


    private val coverView: SimpleDraweeView = itemView.findViewById(R.id.img_upload_cover)!!


    /**
     * item.tag holds a local file path. A null or blank path clears the cover a recycled holder
     * last showed and returns early.
     */
    fun bindItem(item: TextWallItem) {
        val localPath = item.getTag()
        if (localPath.isNullOrBlank()) {
            coverView.controller = null
            return
        }
        // Converts the path to a file URI string, the form the image loader is given here.
        val imageUrl = Uri.fromFile(File(localPath)).toString()
        ImageLoaderHelper.getLoader().displayImage(imageUrl, coverView)
    }
}

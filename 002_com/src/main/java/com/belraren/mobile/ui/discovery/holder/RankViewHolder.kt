/*
 * Fills a row with two ranking entries, one for music and one for effects. Each entry is a title
 * plus a clickable layout that passes a string from the ranking data to the router. bind sets both
 * texts and replaces both click listeners, so a reused holder acts on the data from its latest
 * bind.
 */
package com.belraren.mobile.ui.discovery.holder

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.UriRouter
import com.belraren.mobile.ui.discovery.viewdto.RankingData
import com.belraren.shortvideo.R

class RankViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val musicRankLayout : RelativeLayout
    private val effectRankLayout : RelativeLayout
    private val musicRankTitle : TextView
    private val effectRankTitle : TextView

    companion object {
        private fun onMusicClick(viewHolder: RankViewHolder, rankingData: RankingData, v: View) {
            UriRouter.open(viewHolder.itemView.context, rankingData.titleText)
        }

        private fun onEffectClick(viewHolder: RankViewHolder, rankingData: RankingData, v: View) {
            UriRouter.open(viewHolder.itemView.context, rankingData.linkUrl)
        }
    }

    init {
        // The layouts are cast from View, so these ids must point at RelativeLayout views or
        // construction throws.
        this.musicRankLayout = itemView.findViewById<View>(R.id.rank_music_rl)!! as RelativeLayout
        this.effectRankLayout = itemView.findViewById<View>(R.id.rank_special_effect)!! as RelativeLayout
        musicRankTitle = itemView.findViewById(R.id.rank_title_tv)!!
        effectRankTitle = itemView.findViewById(R.id.rank_special_effect_title)!!
    }

    fun bind(data: RankingData) {

        musicRankTitle.text = data.nameText

        // The listeners capture the data passed to this bind call rather than a field, so every
        // rebind must set them again.
        musicRankLayout.setOnClickListener({ v ->
            onMusicClick(this, data, v)
        })

        effectRankTitle.text = data.coverUrl
        effectRankLayout.setOnClickListener({ v ->
            onEffectClick(this, data, v)
        })
    }
}

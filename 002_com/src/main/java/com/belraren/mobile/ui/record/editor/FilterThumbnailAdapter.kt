/*
 * Provides a RecyclerView adapter that shows StickerResource icons as images in rows inflated from
 * item_image_view. setItems copies the given list into the adapter's own list and redraws every
 * row. Each bound row gets a click handler that passes its position and item to the click
 * listener. Clicks that AnimationHelper reports as double clicks are dropped. The listener can be
 * set through setItemClickListener or the internal property.
 */
package com.belraren.mobile.ui.record.editor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import app.util.AnimationHelper

import com.belraren.shortvideo.R

/**
 * Thumbnail list adapter
 */
class FilterThumbnailAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The adapter keeps its own copy, so later changes to the caller's list do not affect the rows
     * shown.
     */
    private val items: MutableList<StickerResource> = mutableListOf()
    internal var itemListener: OnItemClickListener? = null

    fun setItems(items: List<StickerResource>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_image_view, parent, false)
        return ImageViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates ImageViewHolder.
        val imageViewHolder = holder as ImageViewHolder
        imageViewHolder.bind(items[position])

        // The bound position is captured in the click handler; setItems uses a full
        // notifyDataSetChanged, which rebinds rows with fresh positions.
        imageViewHolder.itemView.setOnClickListener { view: View -> onItemClick(position, view) }
    }

    private fun onItemClick(position: Int, view: View) {
        if (AnimationHelper.isDoubleClick()) {
            return
        }

        // With no listener set, clicks are silently ignored.
        if (itemListener != null) {
            itemListener!!.onItemSelected(position, items[position])
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Item click callback
     */
    interface OnItemClickListener {
        fun onItemSelected(position: Int, item: StickerResource)
    }

    fun setItemClickListener(listener: OnItemClickListener) {
        this.itemListener = listener
    }

    class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imageView: ImageView = itemView.findViewById(R.id.image_view)

        fun bind(imageResource: StickerResource) {
            imageView.setImageResource(imageResource.iconId)
        }
    }
}

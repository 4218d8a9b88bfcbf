/*
 * Shows text stickers in a RecyclerView and tracks one selected row. setItems replaces the whole
 * list and preselects its last entry. A tap records that row as selected, tells the registered
 * listener, and rebinds every row so only that row shows as selected. updateItem replaces one
 * entry in place and redraws just that row.
 */
package com.belraren.mobile.ui.record.editor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.AnimationHelper
import com.belraren.shortvideo.R

class StickerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = mutableListOf<TextStickerResource>()
    private var listener: OnItemClickListener? = null
    /**
     * A value of -1 means no row is selected; setItems sets it to lastIndex, which is also -1 for
     * an empty list.
     */
    private var selectedIndex = -1

    fun setItems(items: List<TextStickerResource>) {
        this.items.clear()
        this.items.addAll(items)
        this.selectedIndex = this.items.lastIndex
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_text_sticker_view, parent, false)

        return TextStickerViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = holder as TextStickerViewHolder
        item.bind(items[position], position == selectedIndex)

        holder.itemView.setOnClickListener {
            // Taps that AnimationHelper.isDoubleClick reports are dropped before any selection or
            // listener call happens.
            if (AnimationHelper.isDoubleClick()) {
                return@setOnClickListener
            }

            selectedIndex = position
            listener?.onItemClick(position, items[position])
            // A full refresh is needed because the previously selected row must also be rebound to
            // clear its selected state.
            notifyDataSetChanged()
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun updateItem(index: Int, sticker: TextStickerResource) {
        // Indexes at or past the end of the list are ignored, and nothing is redrawn.
        if (index >= items.size) {
            return
        }

        items[index] = sticker
        notifyItemChanged(index)
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, item: TextStickerResource)
    }

    class TextStickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val imageView: ImageView = itemView.findViewById(R.id.image_view)
        private val textView: TextView = itemView.findViewById(R.id.text_view)

        fun bind(item: TextStickerResource, selected: Boolean) {
            imageView.setImageResource(item.sticker.iconId)
            itemView.isSelected = selected
            // Empty text hides the label entirely with GONE rather than leaving it blank. Stickers
            // fresh from StickerFactory.getTextStickers are in this state.
            if (item.text.isNotEmpty()) {
                textView.visibility = View.VISIBLE
                textView.text = item.text
            } else {
                textView.visibility = View.GONE
            }
        }
    }
}

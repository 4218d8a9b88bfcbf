/*
 * A clickable text span that passes every tap to the given click listener and keeps the default
 * link styling except the underline.
 */
package com.belraren.mobile.ui.update

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

// 设置超链接的点击事件
class ClickListenerSpan(private val mListener: View.OnClickListener) : ClickableSpan(){

    override fun onClick(widget: View) {
        mListener.onClick(widget)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false // 去除超链接的下划线
    }
}

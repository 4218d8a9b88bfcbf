package com.belraren.mobile.ui.record.editor

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference

/**
 * Keeps a copy of a panel's stickers to go back to when an edit is cancelled. The value is kept
 * as JSON, so later changes to the live list do not reach the copy; get() builds a fresh one.
 */
class StickerBackupHolder<T> {
    private var json: String? = null

    fun put(value: T?) {
        json = if (value == null) null else JSON.toJSONString(value)
    }

    fun set(value: T?) = put(value)

    fun get(type: TypeReference<T>): T? = json?.let { JSON.parseObject(it, type) }

    fun clear() {
        json = null
    }
}

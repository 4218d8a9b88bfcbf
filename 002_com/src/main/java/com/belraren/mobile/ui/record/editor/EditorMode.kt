package com.belraren.mobile.ui.record.editor

/** The editor panel open in the video editor (NONE: no panel). */
enum class EditorMode {
    NONE,
    FILTER,
    CUT,
    COVER,
    MUSIC,
    STICKER,
    SUBTITLE
}

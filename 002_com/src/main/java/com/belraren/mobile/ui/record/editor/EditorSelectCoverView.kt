/*
 * Lets the user pick a cover frame from the video and lay a styled caption of at most three lines
 * over it, inside an editor panel. show() sizes the caption container over the video, tells the
 * listener to hide other controls and seek to the current cover time, and CoverDrawView range
 * changes flow back through onTimeRangeSelected. Picking a style reveals the draggable caption and
 * the text input, typing is mirrored into the caption, and each style change records a
 * CoverSubtitle whose position is stored relative to the container. Two copies of the caption are
 * kept: confirm() commits the working coverSubtitle as savedCoverSubtitle and reads the cover time
 * from the draw view, while cancel() clears the caption and falls back to the committed copy.
 * setVideoInfo and setVideoSection supply the duration, aspect ratio and section bounds that
 * show() and the range callback rely on.
 */
package com.belraren.mobile.ui.record.editor

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.log.KeyboardUtils
import app.log.StringUtils
import app.util.CoverSubtitleUtils
import app.util.DensityUtils
import app.util.ScreenMetrics
import com.belraren.mobile.model.record.DraftInfo
import com.belraren.mobile.model.video.CoverSubtitle
import com.belraren.mobile.ui.record.cover.CoverDrawView
import com.belraren.mobile.ui.record.cover.ThumbnailAdapter
import com.belraren.mobile.ui.record.layout.VideoLayoutHelper
import com.belraren.mobile.ui.record.model.MentionUser
import com.belraren.mobile.ui.record.view.CoverSubtitleView
import com.belraren.mobile.ui.record.view.CoverTextAdapter
import com.belraren.mobile.ui.record.view.CoverTextDraggableLayout
import com.belraren.mobile.ui.record.view.CoverTextView
import com.belraren.shortvideo.R

class EditorSelectCoverView : RelativeLayout, EditorPanel, View.OnClickListener {

    /**
     * Aspect-ratio class from CoverSubtitleUtils; it picks the caption font size in show() and the
     * width ratio and divisor in updateLayoutParams().
     */
    private var videoRatioType = 0
    /**
     * Bounds of the current video section; the cover time follows the picked range only while the
     * draw view's range lies inside them.
     */
    private var sectionStart: Long = 0
    private var sectionEnd: Long = 0
    private var videoDuration: Long = 0
    private var videoWidth = 0
    private var videoHeight = 0

    private var subViewListener: EditorPanelListener? = null

    private var leftButton: TextView? = null
    private var thumbnailRecycler: RecyclerView? = null
    private var thumbnailAdapter: ThumbnailAdapter? = null
    private var coverDrawView: CoverDrawView? = null
    private var textDraggableLayout: CoverTextDraggableLayout? = null
    private var textStyleAdapter: CoverTextAdapter? = null

    private var subtitleView: CoverSubtitleView? = null
    private var coverTextView: CoverTextView? = null
    private var textInputContainer: RelativeLayout? = null
    private var textInput: EditText? = null
    /**
     * Cover frame time committed by confirm() or restored from a draft; show() starts the draw
     * view there and seeks to it, and setVideoInfo resets it to 0.
     */
    internal var coverTime: Long = 0
    /**
     * Working caption, rewritten by saveCoverSubtitle; savedCoverSubtitle holds the copy last
     * confirmed or restored, which cancel() brings back.
     */
    internal var coverSubtitle: CoverSubtitle? = null
    private var savedCoverSubtitle: CoverSubtitle? = null

    /**
     * Caption line count as measured after the last layout pass; starts at 0 and is clamped to 3
     * once the limit is exceeded.
     */
    private var lineCount: Int = 0
    /**
     * One-based style id: the adapter position plus one, so position 0 is style 1.
     */
    private var styleId: Int = 0
    /**
     * Size of the draggable container, measured on the first global layout after a style is chosen
     * while both are still 0; saveCoverSubtitle divides by these.
     */
    private var containerWidth: Int = 0
    private var containerHeight: Int = 0


    /**
     * Get mEditorMode enum
     *
     * @return mEditorMode
     */
    override val mEditorMode: EditorMode
        get() = EditorMode.COVER;

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    private fun initViews() {
        // Inflates with attach true, so every later findViewById searches this panel's own layout.
        val view = LayoutInflater.from(context).inflate(R.layout.editor_select_cover_layout, this, true)
        leftButton = view.findViewById<TextView>(R.id.left_btn)
        leftButton?.setOnClickListener {
            cancel()
        }
        view.findViewById<View>(R.id.right_btn).setOnClickListener { confirm() }
        view.findViewById<TextView>(R.id.title).setText(R.string.select_cover)

        thumbnailRecycler = view.findViewById<RecyclerView>(R.id.recycler_view)
        coverDrawView = view.findViewById<CoverDrawView>(R.id.cover_draw_view)
        coverDrawView?.setOnCoverListener(object: CoverDrawView.OnCoverListener {
            override fun onRangeChanged(begin: Float, end: Float) {
                // Ignores ranges outside the video or empty or reversed ones; e.g. with duration
                // 10000, begin 4000 and end 4000 is dropped.
                if (begin < 0 || begin >= videoDuration || end <= 0 || end > videoDuration || begin >= end)
                    return
                // The cover time follows begin only when the draw view's own start and end lie
                // within the section; e.g. section 2000..8000 with start 3000 and end 5000 gives
                // begin, while end 9000 gives 0.
                coverDrawView?.coverTime = if (sectionStart <= (coverDrawView?.startTime?.toLong() ?: 0L) &&
                        (coverDrawView?.endTime?.toLong() ?: videoDuration) <= sectionEnd)
                    begin.toLong()
                else
                    0L
                // The listener is told of the range even when the cover time fell back to 0.
                subViewListener?.onTimeRangeSelected(begin.toLong(), end.toLong())
            }
        })

        textStyleAdapter = CoverTextAdapter(context)
        // The adapter reports a zero-based position; showTextStyle turns it into the one-based
        // styleId.
        textStyleAdapter?.setOnStyleSelectedListener {
            showTextStyle(it)
        }
        var textStyleRecycler = findViewById<RecyclerView>(R.id.cover_style_recycler_view)
        var layoutManager = LinearLayoutManager(context)
        layoutManager.setOrientation(RecyclerView.HORIZONTAL)
        textStyleRecycler.setLayoutManager(layoutManager)
        textStyleRecycler.setAdapter(textStyleAdapter)


        // The container, the caption text and its close button all route taps to onClick, which
        // tells them apart by view id.
        textDraggableLayout = view.findViewById(R.id.cover_text_container)
        textDraggableLayout?.setOnClickListener(this)
        subtitleView = view.findViewById(R.id.cover_text_layout)
        coverTextView = subtitleView?.coverText

        coverTextView?.setOnClickListener(this)
        subtitleView?.closeCoverText?.setOnClickListener(this)
        textInputContainer = view.findViewById(R.id.cover_text_input_container)
        textInput = view.findViewById(R.id.cover_text_input)
        textInput?.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Every keystroke is mirrored into the caption through handleTextChange; the other
                // two callbacks do nothing.
                handleTextChange(s)
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        layoutManager = LinearLayoutManager(context)
        layoutManager.setOrientation(RecyclerView.HORIZONTAL)
        thumbnailRecycler?.setLayoutManager(layoutManager)
        // The thumbnail strip gets its own horizontal layout manager, since one LayoutManager
        // instance can't be attached to two RecyclerViews.
        thumbnailAdapter = ThumbnailAdapter(context, R.dimen.video_thumbnail_cover_height)
        thumbnailRecycler?.setAdapter(thumbnailAdapter)
        val done = view.findViewById<ImageView>(R.id.cover_text_okay)
        done?.setOnClickListener(this)
    }

    private fun handleTextChange(s: CharSequence) {
        // Lets both the caption and its container lay out again so the new text gets measured.
        subtitleView?.setCanOnLayout(true)
        textDraggableLayout?.setCanOnLayout(true)

        // Once the caption has gone past three lines it is no longer updated from the input;
        // lineCount here comes from the previous posted check below.
        if (lineCount <= 3) {
            coverTextView?.setText(s.toString(), TextView.BufferType.SPANNABLE)
        }
        // the cover text is limited to three lines; drop the last typed character beyond that
        coverTextView?.post {
            // Posted so the line count is read after the caption has been laid out with the new
            // text.
            lineCount = coverTextView?.lineCount ?: 0
            if (lineCount > 3) {
                lineCount = 3
                val text = coverTextView?.text.toString()
                // Rewriting the input with one character fewer fires onTextChanged again, which
                // runs this method on the shorter text; the cursor is then moved to its end.
                val new = text.substring(0, text.length - 1)
                coverTextView?.setText(s.toString(), TextView.BufferType.SPANNABLE)
                val textInput = textInput
                textInput?.setText(new)
                if (textInput != null) {
                    textInput.setSelection(textInput.text?.length ?: 0)
                }
            }
        }
    }

    override fun setOnSubViewListener(listener: EditorPanelListener) {
        subViewListener = listener
    }

    override fun setThumbnailList(list: List<MentionUser>) {
        thumbnailAdapter?.setThumbs(list)
    }

    override fun setVideoInfo(videoWidth: Int, videoHeight: Int, videoDuration: Long, videoFrameRate: Float) {
        // The cover time is reset before the new video is taken, so a time picked for an earlier
        // video isn't reused.
        resetCoverTime()
        this.videoDuration = videoDuration
        coverDrawView?.setVideoDuration(videoDuration)
        this.videoHeight = videoHeight
        this.videoWidth = videoWidth
        videoRatioType = CoverSubtitleUtils.getAspectRatioType(this.videoWidth, this.videoHeight)
    }

    fun setVideoSection(start: Long, end: Long) {
        // Read by the range callback; while both are 0, any draw-view end above 0 gives a cover
        // time of 0.
        sectionStart = start
        sectionEnd = end
    }

    fun resetCoverTime() {
        coverTime = 0
    }

    override fun seekTo(seekTime: Long) {

    }

    override fun show() {
        val width = ScreenMetrics.getInstance().screenWidth
        val height = ScreenMetrics.getInstance().availableHeight
        coverDrawView?.setStartTime(coverTime)
        coverDrawView?.invalidate()

        // The panel gets the available height less 200dp; e.g. 2000px at density 3 leaves 1400px.
        val panelHeight = height - DensityUtils.dpToPx(200f, context)
        coverTextView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, CoverSubtitleUtils.getFontSizeForType(videoRatioType).toFloat())
        // Start and end default to 0 when the draw view is missing, so the listener would then get
        // the range 0..0.
        val start = coverDrawView?.startTime ?: 0f
        val end = coverDrawView?.endTime ?: 0f

        visibility = VISIBLE

        // Asks the listener to hide its own controls while this panel is up; hide() sends the
        // reverse.
        subViewListener?.onVisibilityChanged(GONE);

        subViewListener?.onPanelLayoutChanged(false, width, panelHeight)
        subViewListener?.onTimeRangeSelected(start.toLong(), end.toLong())
        subViewListener?.onSeekRequested(coverTime.toInt())
        // The caption is restored before the container is sized; updateLayoutParams then hides the
        // container again if no valid caption exists.
        showCoverSubtitle()
        updateLayoutParams(width, panelHeight)
    }


    override fun hide() {
        val width = ScreenMetrics.getInstance().screenWidth
        val availableHeight = ScreenMetrics.getInstance().availableHeight
        visibility = GONE
        // Closes the keyboard along with the panel, then gives the listener back full-height
        // layout and a cut range of 0..0.
        KeyboardUtils.hideKeyboard(textInput)
        subViewListener?.onVisibilityChanged(View.VISIBLE)
        subViewListener?.onPanelLayoutChanged(true, width, availableHeight)
        subViewListener?.onCutRangeChanged(true, 0, 0)
    }


    override fun cancel() {
        // clearCoverText nulls the working caption first; the committed copy is then put back and
        // its style reselected, style id 1 mapping to position 0.
        clearCoverText()
        hide()
        coverSubtitle = savedCoverSubtitle
        if (coverSubtitle != null) {
            textStyleAdapter?.selectIndex(coverSubtitle!!.style_id.toInt() - 1)
        }
    }

    override fun confirm() {
        // Saves the working caption, commits it as the copy cancel() returns to, and takes the
        // cover time from the draw view's current choice, or 0 if the draw view is missing.
        saveCoverSubtitle()
        hide()
        savedCoverSubtitle = coverSubtitle
        coverTime = coverDrawView?.coverTime ?: 0
    }

    /**
     * 判断是否正在显示
     */
    override fun isShowing(): Boolean {
        return visibility == View.VISIBLE
    }

    override fun restoreDraft(draftInfo: DraftInfo) {
        // Takes the draft's cover time and, when its text isn't blank, parses it into both the
        // working and the committed caption; a blank text keeps whatever caption was already
        // there.
        coverTime = draftInfo.coverTime
        if (!draftInfo.coverText.isNullOrBlank()) {
            coverSubtitle = CoverSubtitle(draftInfo.coverText)
            savedCoverSubtitle = coverSubtitle
        }
        if (coverSubtitle != null && coverSubtitle!!.isValidData) {
            coverTextView?.setText(coverSubtitle!!.text)
            // The style position is the one-based style id minus one, as elsewhere in this class.
            val pos: Int = coverSubtitle!!.style_id.toInt() - 1
            textStyleAdapter?.selectPending(pos)
        }
    }

    private fun showCoverSubtitle() {
        // Only a valid caption is shown; otherwise nothing changes here and updateLayoutParams
        // later hides the container.
        if (coverSubtitle != null && coverSubtitle!!.isValidData) {
            if (subtitleView != null && subtitleView!!.visibility == View.GONE) {
                subtitleView?.visibility = VISIBLE
            }
            if (textDraggableLayout != null && textDraggableLayout!!.visibility == GONE)
                textDraggableLayout?.visibility = VISIBLE

            // show cover subtitle
            setCoverTextStyle(coverSubtitle?.style_id)
            // Converts the stored thousandths back to pixels at the container's current size.
            positionCoverText()
        }
    }

    private fun clearCoverText() {
        // Hides container and input, empties both text views and drops the style selection and
        // working caption; the committed copy is left for cancel() to restore.
        textDraggableLayout?.visibility = GONE
        textInputContainer?.visibility = GONE

        coverTextView?.setText("")
        textInput?.setText("")
        textStyleAdapter?.clearSelection()
        coverSubtitle = null
        KeyboardUtils.hideKeyboard(textInput)
    }

    private fun showTextStyle(position: Int) {
        if (subtitleView?.visibility != VISIBLE) {
            subtitleView?.visibility = VISIBLE
        }
        if (textDraggableLayout?.visibility != VISIBLE)
            textDraggableLayout?.visibility = VISIBLE

        // Container size is captured on the next global layout; the listener removes itself so it
        // runs only once.
        if (containerWidth == 0 && containerHeight == 0) {
            textDraggableLayout?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    textDraggableLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    containerWidth = textDraggableLayout?.width ?: 0
                    containerHeight = textDraggableLayout?.height ?: 0
                }
            })
        }
        subtitleView?.setCanOnLayout(true)
        textDraggableLayout?.setCanOnLayout(true)

        // With no caption text yet, the input is opened so the user can type it.
        if (StringUtils.isEmpty(coverTextView?.text.toString())) {
            showTextInput()
        }
        styleId = position + 1
        // setCoverTextStyle resets the caption to the working caption's text, so the typed text is
        // kept here and put back after it.
        val typedText = coverTextView?.text.toString()
        setCoverTextStyle(styleId.toString())
        coverTextView?.setText(typedText, TextView.BufferType.SPANNABLE)

        // A style change thus updates the working caption right away, with the caption's current
        // position.
        saveCoverSubtitle()
    }

    private fun setCoverTextStyle(id: String?) {
        coverTextView?.setStyle(id)
        val text = coverSubtitle?.text ?: ""
        coverTextView?.setText(text, TextView.BufferType.SPANNABLE)

        // Highlight styles are centred in the container; other styles sit at the start edge,
        // vertically centred.
        if (CoverSubtitleUtils.isHighlightStyle(id)) {
            centerCoverText()
        } else {
            alignCoverTextStart()
        }
    }

    private fun showTextInput() {
        textInputContainer?.visibility = VISIBLE
        KeyboardUtils.showKeyboard(textInput)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Tapping the container or the done icon locks layout and closes input and keyboard;
            // tapping the caption reopens the input with only the caption allowed to lay out
            // again.
            R.id.cover_text_container, R.id.cover_text_okay -> {
                subtitleView?.setCanOnLayout(false)
                textDraggableLayout?.setCanOnLayout(false)
                textInputContainer?.visibility = GONE
                KeyboardUtils.hideKeyboard(textInput)

            }
            R.id.cover_text -> {
                subtitleView?.setCanOnLayout(true)
                textDraggableLayout?.setCanOnLayout(false)
                showTextInput()

            }
            R.id.close_cover_text -> clearCoverText()
        }
    }

    private fun saveCoverSubtitle() {
        // Does nothing unless the caption view is visible, leaving the working caption as it was.
        if (subtitleView == null || subtitleView!!.visibility != VISIBLE) return
        var x = subtitleView!!.x
        var y = subtitleView!!.y
        // positions are kept in thousandths of the container size
        x /= containerWidth
        y /= containerHeight
        x *= 1000
        y *= 1000
        coverSubtitle = CoverSubtitle(styleId.toString(), x.toInt(), y.toInt(), coverTextView?.text.toString())
    }

    private fun centerCoverText() {
        // The text and its frame are both centred, and the drag container is told to keep the
        // caption horizontally centred.
        coverTextView?.setGravity(Gravity.CENTER)
        textDraggableLayout?.setIsCenterHorizontal(true)
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        subtitleView?.layoutParams = layoutParams
    }

    private fun alignCoverTextStart() {
        coverTextView?.setGravity(Gravity.START)
        textDraggableLayout?.setIsCenterHorizontal(false)
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.CENTER_VERTICAL or Gravity.START
        subtitleView?.layoutParams = layoutParams
    }

    /**
     * Returns the committed or restored cover time, not the draw view's live value.
     */
    fun getCoverTime(): Long {
        return coverTime
    }

    fun getCoverSubtitle(): CoverSubtitle? {
        return coverSubtitle
    }

    fun reset() {
    }

    fun updateKeyboardOffset(height: Int) {
        val availableHeight = ScreenMetrics.getInstance().availableHeight
        // Places the input just above the keyboard; e.g. available height 2000, keyboard 800 and
        // input 120 give y 1080. A height of 0 means the keyboard closed, so editing ends as it
        // does on the done icon.
        val bottom = availableHeight - height - (textInputContainer?.height ?: 0)
        textInputContainer?.y = bottom.toFloat()
        if (height == 0) {
            subtitleView?.setCanOnLayout(false)
            textDraggableLayout?.setCanOnLayout(false)
            textInputContainer?.visibility = GONE
        }
    }

    override fun handleBack(): Boolean {
        if (visibility == VISIBLE) {
            // Back acts like the left button, which cancels, and is consumed only while the panel
            // is visible.
            leftButton?.callOnClick()
            return true
        }
        return false
    }


    private fun updateLayoutParams(width: Int, height: Int) {
        // Ratio type 1 narrows the container to 79% of the width; the result is then divided by
        // the value mapStyleIndex returns for the ratio type.
        val widthRatio = if (videoRatioType == 1) 0.79f else 1f
        val layoutParams = VideoLayoutHelper.createLayoutParams(width, height, videoWidth, videoHeight, widthRatio)
        layoutParams.width /= CoverSubtitleUtils.mapStyleIndex(videoRatioType)
        textDraggableLayout?.layoutParams = layoutParams
        // Without a valid caption the container stays hidden until a style is picked.
        if (coverSubtitle == null || !coverSubtitle!!.isValidData) {
            textDraggableLayout?.visibility = GONE
        }
    }

    private fun positionCoverText() {
        val xAxis = if (coverSubtitle != null) coverSubtitle!!.x_axis else 0
        val yAxis = if (coverSubtitle != null) coverSubtitle!!.y_axis else 0
        val width = textDraggableLayout?.width ?: 0
        val height = textDraggableLayout?.height ?: 0
        // Reverses saveCoverSubtitle: 250 thousandths of a 720px-wide container gives x 180. The
        // container's current size is used, which is 0 before it has been laid out.
        val x = width * xAxis / 1000
        val y = height * yAxis / 1000
        textDraggableLayout?.getDragHelper()?.moveChildTo(subtitleView, x, y)
    }
}

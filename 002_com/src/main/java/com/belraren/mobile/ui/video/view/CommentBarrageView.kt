/*
 * Lays scrolling comment barrages over a video page and keeps them in step with playback, the host
 * lifecycle and a shared on/off switch. Comments go to the presenter through addComments; a
 * delayed runnable from startShowingMessages later has the presenter hand them back through
 * setData to the wrapper, and syncWithLifecycle then decides whether to resume or pause. The
 * switch state lives in a MutableLiveData given by setLifeCycle: toggling writes to it, and its
 * observer copies the value into barrageEnabled. Hiding lowers alpha instead of changing
 * visibility, and dataDirty blocks any showing until fresh comments arrive.
 */
package com.belraren.mobile.ui.video.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import app.log.LogUtils
import app.util.AppSettings
import com.belraren.mobile.model.comment.CommentItem
import com.belraren.mobile.widgets.ToastUtils
import com.belraren.shortvideo.R
import android.widget.ImageView
import master.flame.danmaku.ui.widget.DanmakuView

/**
 * 视频播放页评论弹幕
 */
class CommentBarrageView @JvmOverloads
constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), BarrageDelegate {

    companion object {
        const val TAG = "CommentBarrageView"
        const val FULL_ALPHA = 1.0f
        /**
         * hideView and showView compare alpha against these two values and write alpha only when
         * it differs; a hidden view keeps alpha just above zero.
         */
        const val MIN_ALPHA = 0.01f
    }

    // The presenter holds this view as its delegate, so dispatchComments calls back into setData
    // here.
    private val presenter = CommentBarragePresenter(this)
    // Each read repeats findViewById, and every use goes through a safe call.
    private val danmakuView: DanmakuView? get() = findViewById(R.id.danmakuView)
    private val danmakuSwitch: ImageView? get() = findViewById(R.id.danmakuSwitch)
    // Created only by initDanmakuWrapper; while it is null, setData drops the comments it
    // receives.
    private var danmakuWrapper: CommentBarrageWrapper? = null
    private var adapterCallback: AdapterCallback? = null
    // Built on the first startShowingMessages call and reused after that, so removeCallbacks can
    // cancel a posted run before the same instance is posted again.
    private var barrageRunnable: Runnable? = null
    // pause2 sets this from its argument and resume2 forces it to true; syncWithLifecycle resumes
    // on RESUMED only while it is true.
    private var autoPlay: Boolean = true
    // The runnable dispatches comments again when started is false or playComplete is true.
    private var started: Boolean = false
    private var playComplete: Boolean = false
    private var paused: Boolean = false
    private var rightNavMode: Boolean = false
    // Set by toggleSwitch in one branch; the next resume2 that finds comments clears it, resets,
    // and restarts after 10 ms.
    private var pendingRestart: Boolean = false
    // Set only by initDanmakuWrapper.
    private var initialized: Boolean = false
    private var barrageEnabled: Boolean = false
    // Starts true and is set again by invalidateData; only addComments clears it. While it is
    // true, both the runnable and resumeAndShow return without showing anything.
    private var dataDirty = true
    // lifecycleOwner and switchLiveData are set together by setLifeCycle.
    private var lifecycleOwner: LifecycleOwner? = null
    private var switchLiveData: MutableLiveData<Boolean>? = null

    /**
     * Used to measure the visibility of the View.
     */
    private var viewVisible: Boolean = true

    // The layout is inflated before the switch lookup; otherwise findViewById finds nothing, and
    // the click listener and the first image are skipped.
    init {
        LogUtils.logVerbose(TAG, "init()")

        // add danmakuView
        inflate(context, R.layout.view_comment_barrage, this)

        danmakuSwitch?.setOnClickListener { toggleSwitch() }
        updateSwitchImage()
    }

    // Runs after new comments reach the wrapper. When the owner is RESUMED, or the danmaku is
    // already paused, nothing is paused here, and a resume happens only if the state is RESUMED,
    // the danmaku is prepared and paused, and autoPlay is on. In every other case, including
    // having no owner, it calls pause2(false, true). Example: STARTED with the danmaku running
    // leads to that pause.
    private fun syncWithLifecycle() {
        val state = lifecycleOwner?.lifecycle?.currentState
        if (state == Lifecycle.State.RESUMED || isDanmakuPaused()) {
            if(state == Lifecycle.State.RESUMED && isDanmakuPrepared() && isDanmakuPaused() && autoPlay){
                LogUtils.logVerbose(TAG, "handleError() state=RESUMED and view is pause, resume")
                resumeAndShow()
            }
        } else {
            LogUtils.logVerbose(TAG, "handleError() state!=RESUMED, pause")
            pause2(autoPlay = false, showSwitch = true)
        }
    }

    // Clears viewVisible, so toggleSwitch ignores taps until showView runs again.
    private fun hideView() {
        viewVisible = false
        if (alpha > MIN_ALPHA) {
            alpha = MIN_ALPHA
        }
        LogUtils.logVerbose(TAG, "hideView() alpha=$alpha")
    }

    private fun showView() {
        viewVisible = true
        if (alpha < FULL_ALPHA) {
            alpha = FULL_ALPHA
        }
        LogUtils.logVerbose(TAG, "showView() alpha=$alpha")
    }

    // Showing the switch also restores the whole view, so the switch never appears inside a faded
    // view; hiding the switch leaves alpha as it is.
    private fun showSwitch(show: Boolean) {
        LogUtils.logVerbose(TAG, "showSwitch(show=$show)")
        val visibility = if (show) View.VISIBLE else View.GONE

        // force to show the view
        if (show) {
            showView()
        }

        danmakuSwitch?.visibility = visibility
    }

    // Flips the shared LiveData and then reads barrageEnabled back from it, with null treated as
    // false: a null value becomes true on the first tap, and with no LiveData set the result stays
    // false.
    private fun toggleSwitch() {
        // view is hide, return
        if (!viewVisible) {
            LogUtils.logVerbose(TAG, "toggleSwitch() hide view, return")
            return
        }

        switchLiveData?.let {
            val value = it.value ?: false
            it.setValue(!value)
        }

        barrageEnabled = switchLiveData?.value ?: false
        LogUtils.logVerbose(TAG, "toggleSwitch() value=$barrageEnabled")

        showSwitch(true)
        updateSwitchImage()

        val stringId = if (barrageEnabled) {
            R.string.comment_barrage_open_toast
        } else {
            R.string.comment_barrage_close_toast
        }

        ToastUtils.showCustomShortRes(stringId)

        // paused && switch off(remove the view)
        if (paused && !barrageEnabled) {
            showSwitch(false)
            stop(clearVisibleBarrages = true)
        }
        // !paused && switch on(reset data)
        else if (!paused && barrageEnabled) {
            pendingRestart = true
        }

        // The posted task reads barrageEnabled when it runs, 200 ms later, so it stores the state
        // at that moment rather than the state at the tap.
        postDelayed({
            AppSettings.setCommentBarrage(barrageEnabled)
        }, 200)
    }

    private fun updateSwitchImage() {
        val resId = if (barrageEnabled) {
            R.drawable.ic_comment_barrage_on
        } else {
            R.drawable.ic_comment_barrage_off
        }
        danmakuSwitch?.setImageResource(resId)
    }

    // Each call marks the view initialized and builds a new wrapper around the current
    // danmakuView, with this view as controller, replacing any earlier wrapper.
    fun initDanmakuWrapper() {
        LogUtils.logVerbose(TAG, "createWrapper()")
        initialized = true
        danmakuWrapper = CommentBarrageWrapper(
                mAppContext = context,
                mDanmakuView = danmakuView,
                mController = this
        ).apply {
            setupDanmaku()
        }
    }

    // Empties the presenter's comments and releases the danmaku view.
    fun destroy() {
        LogUtils.logVerbose(TAG, "destroy()")
        presenter.clear()
        danmakuView?.release()
    }

    // Marks the loaded comments stale and fades the view; nothing shows again until addComments
    // clears the flag.
    fun invalidateData() {
        LogUtils.logVerbose(TAG, "invalidateData()")
        dataDirty = true
        hideView()
    }

    fun isInitialized(): Boolean {
        LogUtils.logVerbose(TAG, "isInitialized()=$initialized")
        return initialized
    }

    // Reports false when the danmaku view is missing, as isDanmakuPrepared does too.
    fun isDanmakuPaused(): Boolean {
        return danmakuView?.isPaused() ?: false
    }

    fun isDanmakuPrepared(): Boolean {
        return danmakuView?.isPrepared() ?: false
    }

    // reset clears playComplete, so the flag has to be set after it; with started false and
    // playComplete true, the next resume2 takes its final branch and restarts after 6000 ms.
    fun onPlayComplete() {
        LogUtils.logVerbose(TAG, "playComplete()")
        // pause and hide the danmaku switch
        pause2(autoPlay = false, showSwitch = false)
        reset()
        playComplete = true
    }

    fun onRecycle() {
        // nothing to do
    }

    // Clearing started and playComplete makes the next run dispatch comments again; stop then
    // removes every barrage, visible ones included, and fades the view.
    fun reset() {
        LogUtils.logVerbose(TAG, "reset()")
        started = false
        playComplete = false
        updateSwitchImage()

        // stop the animation
        stop(clearVisibleBarrages = true)
    }

    fun setAdapterCallback(callback: AdapterCallback) {
        adapterCallback = callback
    }

    // Reached through presenter.dispatchComments; once the wrapper has the comments,
    // syncWithLifecycle chooses between resuming and pausing.
    override fun setData(data: List<CommentItem>) {
        LogUtils.logVerbose(TAG, "setData()")
        danmakuWrapper?.addComments(data)
        syncWithLifecycle()
    }

    private fun setBarrageEnabled(value: Boolean) {
        barrageEnabled = value
        updateSwitchImage()
    }

    // Reads the initial switch value at once; after that, the observer keeps barrageEnabled and
    // the image in step with later LiveData changes while the owner is active.
    fun setLifeCycle(lifeCycle: LifecycleOwner, liveData: MutableLiveData<Boolean>) {
        this.lifecycleOwner = lifeCycle
        this.barrageEnabled = liveData.value ?: false
        this.switchLiveData = liveData
        liveData.observe(lifeCycle) { value -> setBarrageEnabled(value) }
    }

    fun setRightNavMode(show: Boolean) {
        LogUtils.logVerbose(TAG, "setRightNavMode(show=$show)")
        rightNavMode = show
    }

    // true also clears barrages already on screen; either way the view is faded.
    override fun stop(clearVisibleBarrages: Boolean) {
        LogUtils.logVerbose(TAG, "stop(clear=$clearVisibleBarrages)")
        danmakuView?.removeAllDanmakus(clearVisibleBarrages)
        hideView()
    }

    // Replaces the presenter's list and clears dataDirty even when items is empty; an empty list
    // later makes resume2 reset and call onQueueEmpty.
    fun addComments(items: Collection<CommentItem>) {
        dataDirty = false
        presenter.addComments(items)
    }

    // Posts the runnable after 6000 ms when forceRestartFromZero is true and after 10 ms
    // otherwise, first cancelling any pending run so only one stays queued. A run with the switch
    // on and fresh data resumes or starts a prepared danmaku and dispatches comments on the first
    // run or after completion; if the danmaku is not prepared, it only requests a layout and the
    // run ends.
    fun startShowingMessages(forceRestartFromZero: Boolean) {
        LogUtils.logVerbose(TAG, "startShowingMessages(delay=$forceRestartFromZero)")
        val delayTime = if (forceRestartFromZero) 6000L else 10L

        if (barrageRunnable == null) {
            barrageRunnable = Runnable {
                LogUtils.logVerbose(TAG, "startShowingMessages.run() switch=$barrageEnabled, dirty=$dataDirty")
                // With the switch off or stale data, this run does nothing.
                if (!barrageEnabled || dataDirty) {
                    return@Runnable
                }

                if (isDanmakuPrepared()) {
                    resumeAndShow()
                    if (!started || playComplete) {
                        playComplete = false
                        started = true
                        presenter.dispatchComments()
                    }
                } else {
                    // not prepared yet, request a layout
                    danmakuView?.requestLayout()
                }
            }
        }

        removeCallbacks(barrageRunnable)
        postDelayed(barrageRunnable, delayTime)
    }

    // Returns while data is stale; otherwise the switch is shown only if the barrage is enabled, a
    // paused danmaku is resumed and any other is started, and the danmaku is then made visible.
    private fun resumeAndShow() {
        LogUtils.logVerbose(TAG, "resumeAndShow()")
        if (dataDirty) {
            LogUtils.logVerbose(TAG, "resumeAndShow() data is not ready, return")
            return
        }

        showSwitch(barrageEnabled)
        if (isDanmakuPaused()) {
            // resume the danmaku
            danmakuView?.resume()
        } else {
            // start the danmaku
            danmakuView?.start()
        }
        danmakuView?.show()
    }

    // Records autoPlay for syncWithLifecycle, shows or fades the view to match the switch, sets
    // the switch visibility, and pauses the danmaku only if it is prepared.
    fun pause2(autoPlay: Boolean = true, showSwitch: Boolean = true) {
        paused = false
        this.autoPlay = autoPlay

        val switchOn = barrageEnabled
        LogUtils.logVerbose(TAG, "pause(autoPlay=${autoPlay}, showSwitch=${showSwitch})")

        // makes sure to show the View we want to present
        if (switchOn) {
            showView()
        } else {
            hideView()
        }

        // should show the danmakuSwitch
        showSwitch(showSwitch)

        if (isDanmakuPrepared()) {
            danmakuView?.pause()
        }
    }

    // Always hides the switch first, then returns early in right-nav mode, or when the danmaku is
    // not prepared, in which case it only requests a layout.
    fun resume2(delay: Boolean = false) {
        showSwitch(false)

        if (rightNavMode) {
            LogUtils.logVerbose(TAG, "resume() show right nav, return")
            return
        }

        if (!isDanmakuPrepared()) {
            LogUtils.logVerbose(TAG, "resume() danmakuView is not prepared, init and return")
            danmakuView?.requestLayout()
            return
        }

        paused = true
        autoPlay = true

        LogUtils.logVerbose(TAG, "resume(force=$delay)")

        val switchOn = barrageEnabled
        // With the switch on, exactly one path runs: no comments resets and calls onQueueEmpty; a
        // pending restart resets and restarts after 10 ms; a started, unfinished play without
        // delay resumes at once; anything else restarts after 6000 ms. With the switch off, the
        // view is faded.
        when {
            // display message
            switchOn -> {
                if(!presenter.hasComments()){
                    reset()
                    adapterCallback?.onQueueEmpty()
                }else if (pendingRestart) {
                    pendingRestart = false
                    reset()
                    startShowingMessages(false)
                } else if (started && !playComplete && !delay) {
                    resumeAndShow()
                } else {
                    startShowingMessages(true)
                }
            }
            // hide the data
            !switchOn -> {
                hideView()
            }
        }
    }

}

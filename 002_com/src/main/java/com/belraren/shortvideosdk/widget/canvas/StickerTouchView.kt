/*
 * Shows one sticker, either a still bitmap or decoded animation frames, drawn through a Matrix
 * that scales and rotates it. The sticker sits inside a rotated frame outline, with delete, rotate
 * and optional edit icons pinned to the frame's corners. init or initExisted must run first: they
 * build the paint and icons, and computeRect dereferences the delete and rotate icons.
 * transformDraw turns scale and degree into corner points and the matrix, then adjustLayout places
 * the view around centerPoint in parent coordinates. Touches pick a mode by hit-testing the icons,
 * then drag, rotate/zoom or report taps by id to eventListener. Animated stickers decode on a
 * private HandlerThread, and a self-reposting loop invalidates once per frame interval.
 */
package com.belraren.shortvideosdk.widget.canvas

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PointF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.HandlerThread
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.belraren.shortvideosdk.texture.image.AnimationCallback
import com.belraren.shortvideosdk.texture.image.AnimationDecoder
import com.belraren.shortvideosdk.texture.image.DecodeCallback
import com.belraren.shortvideosdk.texture.image.impl.PngSequenceDecoder
import com.belraren.shortvideosdk.texture.image.impl.WebpDecodeTask
import com.belraren.shortvideosdk.texture.impl.sticker.BaseSticker
import com.belraren.shortvideosdk.texture.impl.sticker.motion.AnimationSticker

import java.util.concurrent.Semaphore

import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The lint suppression is needed because the only constructor takes extra arguments, so the view
 * can only be created in code. isAnimation is fixed at construction: it decides whether the
 * decoder thread exists and whether onDraw reads decoder frames or bitmap.
 */
@SuppressLint("ViewConstructor")
class StickerTouchView(context: Context, private var isAnimation: Boolean = false, private
var eventListener: EventListener? = null): View(context) {

    /**
     * Starting rotation in degrees; outside code can read it but not change it.
     */
    var DEFAULT_DEGREE: Float = 0.0f
        private set
    private var metrics: DisplayMetrics? = null

    /**
     * Corner code 0, used with RIGHT_TOP, RIGHT_BOTTOM and LEFT_BOTTOM by locationToPoint and the
     * icon location fields.
     */
    var LEFT_TOP: Int = 0
        private set

    /**
     * Idle touch state, restored on every ACTION_UP.
     */
    var STATUS_INIT: Int = 0
        private set

    /**
     * MAX_SCALE and MIN_SCALE clamp only the rotate/zoom gesture; the imageScale setter stores any
     * value.
     */
    val MAX_SCALE: Float = 4.0f

    val MIN_SCALE: Float = 0.3f

    /**
     * Returned by getIconLocation for any icon index other than 0, 1 or 2.
     */
    val UNKNOWN_LOC: Int = -1

    val RIGHT_TOP: Int = 1
    val RIGHT_BOTTOM: Int = 2
    val LEFT_BOTTOM: Int = 3

    /**
     * The initial framePadding and frameWidth take these values as raw pixels; only values
     * assigned through their setters are converted from dp.
     */
    val DEFAULT_FRAME_PADDING: Int = 1

    val DEFAULT_FRAME_WIDTH: Int = 2

    val DEFAULT_FRAME_COLOR: Int = Color.CYAN

    val DEFAULT_SCALE: Float = 1f

    val DEFAULT_EDITABLE: Boolean = true

    /**
     * Bitmap size used by drawable2Bitmap when a drawable reports no positive intrinsic size, as a
     * ColorDrawable does with -1.
     */
    val DEFAULT_OTHER_DRAWABLE_WIDTH: Int = 50

    val DEFAULT_OTHER_DRAWABLE_HEIGHT: Int = 50

    val DEFAULT_ROTATE_LOCATION: Int = RIGHT_BOTTOM

    val DEFAULT_EDIT_LOCATION: Int = RIGHT_TOP

    val DEFAULT_DELETE_LOCATION: Int = LEFT_TOP

    private val TAG = StickerTouchView::class.java.simpleName

    /**
     * judgeStatus picks DELETE, ROTATE_ZOOM or BITMAP_CHANGE by icon hits and TEXT_EDIT otherwise.
     * DRAG is reached only from TEXT_EDIT once the finger moves past movingThreshold.
     */
    val STATUS_DRAG = 1
    val STATUS_DELETE = 2
    val STATUS_BITMAP_CHANGE = 3
    val STATUS_ROTATE_ZOOM = 4
    val STATUS_TEXT_EDIT = 5

    /**
     * Source for still stickers. For animations it holds the decoder's frame bitmap, which sizes
     * the frame and matrix.
     */
    private var bitmap: Bitmap? = null

    /**
     * Bound to handlerThread's looper and created only when isAnimation is true; while it is null,
     * loopAnimation does nothing.
     */
    private var _handler: Handler? = null
    private var decoder: AnimationDecoder? = null
    /**
     * parseOK gates animated drawing. currentIndex is the next frame to draw and is wrapped by the
     * frame count in onDraw.
     */
    private var parseOK: Boolean = false
    private var currentIndex: Int = 0

    /**
     * Passed back in every eventListener callback so the listener can tell stickers apart.
     */
    internal var id: Int = 0

    /**
     * 文本编辑中
     */
    var text: String? = null

    /**
     * 设置贴纸的路径
     */
    var pasterPath: String? = null

    /**
     * 是否使用了贴纸
     */
    var chooseStickerViaButton = false

    /**
     * Read in onMeasure: while false, every measure pass moves the center back to the middle of
     * the parent.
     */
    var existed: Boolean = false

    /**
     * The view's left/top in parent coordinates. They are added to touch coordinates so move
     * deltas stay in parent space even though the view itself moves under the finger.
     */
    private var viewPaddingLeft: Int = 0
    private var viewPaddingTop: Int = 0
    /**
     * Shift from the rotated bounding box's own coordinates into the view's, shared by the corner
     * points and the matrix translation.
     */
    private var offsetX: Int = 0
    private var offsetY: Int = 0
    /**
     * Size of the rotated frame's bounding box; adjustLayout adds one icon size on top for the
     * corner icons.
     */
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0

    /**
     * Created in init/initExisted. onDraw and the frameColor setter touch it, so both fail before
     * one of those calls.
     */
    private lateinit var paint: Paint

    /**
     * delete and rotate are required, since computeRect and judgeStatus use them with !!. edit
     * exists only when a non-negative editId was given.
     */
    private var delete: ControlElement? = null
    private var edit: ControlElement? = null
    private var rotate: ControlElement? = null

    /**
     * Corners of the rotated frame in view-local pixels, rebuilt by every computeRect call; they
     * stay null until the first one.
     */
    private var pointLT: Point? = null
    private var pointRT: Point? = null
    private var pointLB: Point? = null
    private var pointRB: Point? = null

    private val _matrix: Matrix = Matrix()
    private val path: Path = Path()

    /**
     * centerPoint is in parent coordinates. degree accumulates gesture steps without wrapping;
     * only the matrix applies % 360.
     */
    private var centerPoint: PointF = PointF()
    private var degree: Float = DEFAULT_DEGREE
    private var scale: Float = DEFAULT_SCALE

    private var status: Int = STATUS_INIT
    /**
     * Manhattan distance in pixels from the down point before a plain touch becomes a drag; for
     * example, moving 10 px across and 16 px down gives 26 and starts dragging.
     */
    private val movingThreshold: Int = 25

    /**
     * 边框内边距
     */
    var framePadding: Int = DEFAULT_FRAME_PADDING
        set(value) { if (field == value) return
            // Converts the assigned dp value to pixels, e.g. 2 dp at density 3.0 becomes 6 px,
            // then rebuilds geometry because the frame rectangle grows by the padding.
            field = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(),
                metrics ?: context.resources.displayMetrics).toInt()
            transformDraw() }

    /**
     * 边框颜色
     */
    var frameColor: Int = DEFAULT_FRAME_COLOR
        set(value) { if (field == value) return
            field = value
            paint.color = value
            invalidate() }

    /**
     * 边框粗细
     */
    var frameWidth: Int = DEFAULT_FRAME_WIDTH
        set(value) { if (field == value) return
            // Stored as pixels converted from dp, the same way framePadding is.
            field = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(),
                metrics ?: context.resources.displayMetrics).toInt()
            paint.strokeWidth = value.toFloat()
            invalidate() }

    /**
     * 是否可编辑
     */
    var isEditable: Boolean = DEFAULT_EDITABLE
        set(value) { field = value; invalidate() }

    /**
     * Previous and current pointer positions in parent coordinates; each ACTION_MOVE measures
     * against the previous one and then replaces it.
     */
    private val preMovePointF = PointF()
    val curMovePointF = PointF()

    /**
     * Down position in view-local coordinates, used only for the drag threshold.
     */
    private var actionDownPointX = 0f
    private var actionDownPointY = 0f

    private var deleteLocation: Int = DEFAULT_DELETE_LOCATION
    private var editLocation: Int = DEFAULT_EDIT_LOCATION
    private var rotateLocation: Int = DEFAULT_ROTATE_LOCATION

    /**
     * Delay between animation frames, 30 fps by default giving 33 ms; setAnimationSource replaces
     * it, e.g. fps 24 gives 1000/24 = 41.67, rounded to 42.
     */
    private var frameIntervalTime: Long = (1000f / 30).roundToLong()

    private var handlerThread: HandlerThread? = null

    /**
     * For animations, the constructor blocks until the thread's looper is ready and _handler
     * exists, so setAnimationSource can post to it right after construction. Handler() with no
     * arguments binds to the calling thread's looper, which inside onLooperPrepared is the
     * background thread.
     */
    init {
        if (isAnimation) {
            // Starts with zero permits, so acquireUninterruptibly waits for the release in
            // onLooperPrepared.
            val semaphore = Semaphore(0)
            handlerThread = object : HandlerThread("StickerTouchView-Thread") {
                override fun onLooperPrepared() {
                    _handler = Handler()
                    semaphore.release()
                }
            }
            handlerThread!!.start()
            semaphore.acquireUninterruptibly()
            // Views skip onDraw by default unless told otherwise; this ensures animated frames get
            // drawn.
            setWillNotDraw(false)
        }
    }

    /**
     * The view's box is the rotated frame's bounding box plus one delete-icon size, leaving half
     * an icon of room on every side, centered on centerPoint. Example: viewWidth 200, icon width
     * 50 and center x 300 give width 250, left 175 and right 425.
     */
    private fun adjustLayout() {
        val width = viewWidth + delete!!.width
        val height = viewHeight + delete!!.height

        var left: Int
        var top: Int

        centerPoint.let {
            left = (it.x - width / 2).toInt()
            top = (it.y - height / 2).toInt() }

        // Keeps the new parent-space origin so later touch events convert to parent coordinates.
        if (viewPaddingLeft != left || viewPaddingTop != top) {
            viewPaddingLeft = left
            viewPaddingTop = top
        }
        this.layout(left, top, left + width, top + height)
    }

    /**
     * Runs on the UI thread through post() from the decoder callback. It takes the decoder's frame
     * bitmap to size the frame, then reports the result.
     */
    private fun animationAfterDecode(type: AnimationSticker.StickerType, parseStatus: Boolean,
                                     callback: AnimationCallback?) {
        parseOK = parseStatus

        bitmap = decoder!!.getFrameBitmap()
        transformDraw()

        if (parseStatus) {
            callback?.onDecodeSuccess(type)
        } else {
            callback?.onDecodeError()
        }

        // The loop starts even after a failed parse; onDraw then draws nothing because parseOK is
        // false.
        loopAnimation()
    }

    /**
     * Rotates the four corners of the padded rectangle around its center, then measures their
     * bounding box. It shifts everything so the box sits inside the view with half a delete icon
     * of margin. Example at 0 degrees with rect (-1,-1)-(101,101) and a 40 px icon: the center is
     * 50, viewWidth is 102 and offsetX = 51 - 50 = 1. deviantX is 21, so the left corners land at
     * x = 20.
     */
    private fun computeRect(left: Int, top: Int, right: Int, bottom: Int, degree: Float) {
        val ltPt: Point = Point(left, top)
        val rtPt: Point = Point(right, top)
        val rbPt: Point = Point(right, bottom)
        val lbPt: Point = Point(left, bottom)
        val centerPt: Point = Point((left + right) / 2, (top + bottom) / 2)

        pointLT = obtainRotationPoint(centerPt, ltPt, degree)
        pointRT = obtainRotationPoint(centerPt, rtPt, degree)
        pointRB = obtainRotationPoint(centerPt, rbPt, degree)
        pointLB = obtainRotationPoint(centerPt, lbPt, degree)

        // maxLeft holds the largest x and maxRight the smallest, so their difference is the box
        // width.
        val maxLeft = getMaxValue(pointLT!!.x, pointRT!!.x, pointRB!!.x, pointLB!!.x)
        val maxRight = getMinValue(pointLT!!.x, pointRT!!.x, pointRB!!.x, pointLB!!.x)
        this.viewWidth = maxLeft - maxRight

        val maxTop = getMaxValue(pointLT!!.y, pointRT!!.y, pointRB!!.y, pointLB!!.y)
        val maxBottom = getMinValue(pointLT!!.y, pointRT!!.y, pointRB!!.y, pointLB!!.y)
        this.viewHeight = maxTop - maxBottom

        val maxCenterPoint = Point((maxLeft + maxRight) / 2, (maxTop + maxBottom) / 2)

        offsetX = viewWidth / 2 - maxCenterPoint.x
        offsetY = viewHeight / 2 - maxCenterPoint.y

        // Adds half an icon so icons centered on the corners still fit inside the view.
        val deviantX = offsetX + (delete!!.width / 2)
        val deviantY = offsetY + (delete!!.height / 2)

        pointLT!!.x += deviantX
        pointRT!!.x += deviantX
        pointRB!!.x += deviantX
        pointLB!!.x += deviantX

        pointLT!!.y += deviantY
        pointRT!!.y += deviantY
        pointRB!!.y += deviantY
        pointLB!!.y += deviantY

        // Each icon receives the same Point instance as its corner, not a copy. The points are
        // rebuilt on every call, so no position is shared across calls.
        val deletePt = locationToPoint(deleteLocation)
        delete!!.point = deletePt!!

        val editPt = locationToPoint(editLocation)
        edit?.point = editPt!!

        val rotatePt = locationToPoint(rotateLocation)
        rotate!!.point = rotatePt!!
    }

    private fun distance4PointF(pf1: PointF, pf2: PointF): Float {
        val dx = pf2.x - pf1.x
        val dy = pf2.y - pf1.y
        return sqrt(dx * dx + dy * dy)
    }

    /**
     * A BitmapDrawable hands back its own bitmap, not a copy, so recycling it in release also
     * affects that drawable. Other drawables are rendered into a new ARGB_8888 bitmap. Running out
     * of memory yields null, which makes transformDraw return without changes.
     */
    private fun drawable2Bitmap(drawable: Drawable): Bitmap? {
        try {
            if (drawable is BitmapDrawable) {
                return drawable.bitmap
            } else {
                val bitmap = Bitmap.createBitmap(
                    if (drawable.intrinsicWidth <= 0) DEFAULT_OTHER_DRAWABLE_WIDTH else drawable.intrinsicWidth,
                    if (drawable.intrinsicHeight <= 0) DEFAULT_OTHER_DRAWABLE_HEIGHT else drawable.intrinsicHeight,
                    Bitmap.Config.ARGB_8888
                )
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
                return bitmap
            }
        } catch (oom: OutOfMemoryError) {
            return null
        }
    }

    /**
     * Sorts its vararg array and takes the last element; every caller passes four values, and an
     * empty call would throw.
     */
    private fun getMaxValue(vararg array: Int) : Int {
        array.sort()
        return array[array.size - 1]
    }

    private fun getMinValue(vararg array: Int) : Int {
        array.sort()
        return array[0]
    }

    /**
     * Hit-tests the view-local touch against each icon's center, using the smaller icon side as
     * the radius. That is twice the icon's half-size, so the hit area reaches past the drawn icon.
     * Example: a 48x48 icon at (24,24) catches a touch at (60,24), since 36 < 48. Delete is
     * checked before rotate, and rotate before edit.
     */
    private fun judgeStatus(x: Float, y: Float): Int {
        val touchPointF = PointF(x, y)
        val deleteDis = distance4PointF(touchPointF, PointF(delete!!.point))
        if (deleteDis < min(delete!!.width, delete!!.height)) {
            return STATUS_DELETE
        }
        val rotateDis = distance4PointF(touchPointF, PointF(rotate!!.point))
        if (rotateDis < min(rotate!!.width, rotate!!.height)) {
            return STATUS_ROTATE_ZOOM
        }
        edit?.let {
            val editDis = distance4PointF(touchPointF, PointF(it.point))
            if (editDis < min(it.width, it.height)) {
                return STATUS_BITMAP_CHANGE
            }
        }
        // Any touch that hits no icon, including one on the image, starts as text editing.
        return STATUS_TEXT_EDIT
    }

    /**
     * Unknown codes fall back to the left-top corner; the result is null until computeRect has
     * run.
     */
    private fun locationToPoint(location: Int): Point? {
        return when (location) {
            LEFT_TOP -> pointLT
            RIGHT_TOP -> pointRT
            RIGHT_BOTTOM -> pointRB
            LEFT_BOTTOM -> pointLB
            else -> pointLT
        }
    }

    /**
     * Runs on the handler thread: postInvalidate schedules one onDraw on the UI thread, and each
     * onDraw advances one frame. Quitting the thread in release drops the pending repost, ending
     * the loop.
     */
    private fun loopAnimation() {
        _handler?.let { postInvalidate(); it.postDelayed({ loopAnimation() }, frameIntervalTime) }
    }

    /**
     * Turns the offset from center into a polar angle with a per-quadrant asin, adds degree and
     * converts back. With y pointing down, positive degrees turn clockwise on screen. Example:
     * offset (10,0) at 90 degrees becomes (0,10). Offset (-3,4) gives asin(0.6)+90° = 126.87°,
     * mapping back to (-3,4) at 0 degrees.
     */
    private fun obtainRotationPoint(center: Point, source: Point, degree: Float): Point {
        val lcp = Point()

        lcp.x = source.x - center.x
        lcp.y = source.y - center.y

        val resultPoint = Point()

        val distance = sqrt((lcp.x * lcp.x + lcp.y * lcp.y).toDouble())

        // A zero offset would divide by a zero distance below, so the center itself is returned,
        // as the same instance.
        if (lcp.x == 0 && lcp.y == 0) {
            return center
        }

        var radian = 0.0
        if ((lcp.x >= 0 && lcp.y >= 0)) {
            radian = asin(lcp.y / distance)
        } else if (lcp.x < 0 && lcp.y >= 0) {
            radian = asin(abs(lcp.x) / distance) + 0.5 * Math.PI
        } else if (lcp.x < 0 && lcp.y < 0) {
            radian = asin(abs(lcp.y) / distance) + 1.0 * Math.PI
        } else if (lcp.x >= 0 && lcp.y < 0) {
            radian = asin(lcp.x / distance) + 1.5 * Math.PI
        }

        radian = degreeToRadian(radianToDegree(radian) + degree)
        // Rounding to whole pixels can move a corner by one pixel from its exact position.
        resultPoint.x = (distance * cos(radian)).roundToInt()
        resultPoint.y = (distance * sin(radian)).roundToInt()

        resultPoint.x += center.x
        resultPoint.y += center.y
        return resultPoint
    }

    private fun setImageDrawable(drawable: Drawable) {
        bitmap = drawable2Bitmap(drawable)
        transformDraw()
    }

    /**
     * Builds the scaled bitmap's rectangle, grown by framePadding on each side. Example: a 200x100
     * bitmap at scale 0.5 gives (-1,-1)-(101,51) with padding 1. The matrix scales, rotates about
     * the scaled center (the same point as the rectangle's center) and translates by the offset
     * used for the corners. This keeps the image aligned with its frame.
     */
    private fun transformDraw() {
        if (bitmap == null) { return }

        val width = (bitmap!!.width * scale).toInt()
        val height = (bitmap!!.height * scale).toInt()

        val left = -framePadding
        val top = -framePadding
        val right = width + framePadding
        val bottom = height + framePadding

        computeRect(left, top, right, bottom, degree)

        _matrix.setScale(scale, scale)
        _matrix.postRotate(degree % 360, (width / 2).toFloat(), (height / 2).toFloat())
        _matrix.postTranslate((offsetX + (delete!!.width / 2)).toFloat(),
            (offsetY + (delete!!.height / 2)).toFloat())

        adjustLayout()
    }

    /**
     * 初始化
     */
    fun init(frameColor: Int, deleteId: Int, rotationId: Int, editId: Int = -1) {
        // Icon drawables come from resource ids; the edit icon is skipped for negative ids.
        // transformDraw returns at once unless a bitmap was already set.
        paint = Paint()
        paint.isAntiAlias = true
        paint.color = frameColor
        paint.strokeWidth = frameWidth.toFloat()
        paint.style = Paint.Style.STROKE

        delete = ControlElement(Point(), context.resources.getDrawable(deleteId))
        rotate = ControlElement(Point(), context.resources.getDrawable(rotationId))
        if (editId >= 0) {
            edit = ControlElement(Point(), context.resources.getDrawable(editId))
        }

        transformDraw()
    }

    /**
     * Restores a saved sticker. Scale, degree, center and bitmap are set before transformDraw so
     * the first layout uses them. The position object is kept by reference. Unless existed is also
     * true, onMeasure moves it back to the parent's center.
     */
    fun initExisted(frameColor: Int, deleteId: Int, rotationId: Int, editId: Int, position:
    PointF,scale: Float, degree: Float, bitmap: Bitmap?, path: String?, text: String?) {
        paint = Paint()
        paint.isAntiAlias = true
        paint.color = frameColor
        paint.strokeWidth = frameWidth.toFloat()
        paint.style = Paint.Style.STROKE

        delete = ControlElement(Point(), context.resources.getDrawable(deleteId))
        rotate = ControlElement(Point(), context.resources.getDrawable(rotationId))
        if (editId >= 0) {
            edit = ControlElement(Point(), context.resources.getDrawable(editId))
        }

        this.scale = scale
        this.degree = degree
        this.centerPoint = position

        this.bitmap = bitmap
        pasterPath = path
        this.text = text

        transformDraw()
        // Lays the view out even when bitmap is null, where transformDraw returned early.
        adjustLayout()
    }

    /**
     * Draws only while editable. For animations the frame comes from the decoder and uses the
     * matrix built from bitmap's size. currentIndex advances once per draw, so the animation speed
     * follows the invalidate rate set by loopAnimation.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (isEditable) {
            if (!isAnimation) {
                if (bitmap == null) {
                    return
                }
                canvas.drawBitmap(bitmap!!, _matrix, paint)
            } else {
                if (!parseOK) {
                    return
                }
                currentIndex %= decoder!!.getFrameCount()

                canvas.drawBitmap(decoder!!.getFrame(currentIndex)!!, _matrix, paint)
                currentIndex++
            }

            // The path runs once around the quad and over the first edge again. The stroke
            // therefore joins at the left-top corner instead of leaving an open end.
            path.reset()
            path.moveTo(pointLT!!.x.toFloat(), pointLT!!.y.toFloat())
            path.lineTo(pointRT!!.x.toFloat(), pointRT!!.y.toFloat())
            path.lineTo(pointRB!!.x.toFloat(), pointRB!!.y.toFloat())
            path.lineTo(pointLB!!.x.toFloat(), pointLB!!.y.toFloat())
            path.lineTo(pointLT!!.x.toFloat(), pointLT!!.y.toFloat())
            path.lineTo(pointRT!!.x.toFloat(), pointRT!!.y.toFloat())
            canvas.drawPath(path, paint)

            // Each icon is drawn centered on its corner point at its intrinsic size.
            delete?.let { ele ->
                val drawable = ele.drawable
                val left = ele.point.x - ele.width / 2
                val top = ele.point.y - ele.height / 2
                val right = ele.point.x + ele.width / 2
                val bottom = ele.point.y + ele.height / 2
                drawable.setBounds(left, top, right, bottom)
                ele.drawable.draw(canvas)
            }

            edit?.let { ele ->
                val drawable = ele.drawable
                val left = ele.point.x - ele.width / 2
                val top = ele.point.y - ele.height / 2
                val right = ele.point.x + ele.width / 2
                val bottom = ele.point.y + ele.height / 2
                drawable.setBounds(left, top, right, bottom)
                ele.drawable.draw(canvas)
            }

            rotate?.let { ele ->
                val drawable = ele.drawable
                val left = ele.point.x - ele.width / 2
                val top = ele.point.y - ele.height / 2
                val right = ele.point.x + ele.width / 2
                val bottom = ele.point.y + ele.height / 2
                drawable.setBounds(left, top, right, bottom)
                ele.drawable.draw(canvas)
            }
        }
        // Re-applies the layout from centerPoint after every draw, whether or not the sticker is
        // editable.
        adjustLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // The parent must be a ViewGroup; placement ignores the measured size, since adjustLayout
        // calls layout directly.
        val parent = parent as ViewGroup
        val parentWidth = parent.width
        val parentHeight = parent.height

        if (existed) {
            centerPoint.set(centerPoint.x, centerPoint.y)
        } else {
            centerPoint.set((parentWidth / 2).toFloat(), (parentHeight / 2).toFloat())
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // While editable, every event is consumed. Otherwise the first touch only switches this
        // sticker into edit mode and notifies the listener.
        if (chooseStickerViaButton || isEditable) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Keeps the previous point in parent coordinates for deltas; icons are tested
                    // in view-local coordinates.
                    preMovePointF.set(event.x + viewPaddingLeft, event.y + viewPaddingTop)
                    status = judgeStatus(event.x, event.y)
                    actionDownPointX = event.x
                    actionDownPointY = event.y
                }

                MotionEvent.ACTION_MOVE -> {
                    curMovePointF.set(event.x + viewPaddingLeft, event.y + viewPaddingTop)
                    val actionMove = abs(event.x - actionDownPointX) + abs(event.y - actionDownPointY)
                    if (status == STATUS_TEXT_EDIT && actionMove > movingThreshold) {
                        status = STATUS_DRAG
                    }

                    // Scale is the finger's distance from the center over the unscaled bitmap's
                    // half-diagonal. Example: a 200x150 bitmap gives a half-diagonal of 125, so a
                    // finger 250 px from the center sets scale 2.0, clamped to [0.3, 4].
                    if (status == STATUS_ROTATE_ZOOM) {
                        val ow = bitmap!!.width / 2
                        val oh = bitmap!!.height / 2
                        //边框对角线长度
                        val diagonalLength = sqrt((ow * ow + oh * oh).toDouble())

                        //初始的长度
                        val preDistance = distance4PointF(centerPoint, preMovePointF).toDouble()
                        //当前的长度
                        val curDistance = distance4PointF(centerPoint, curMovePointF).toDouble()

                        val scaleTemp = (curDistance / diagonalLength).toFloat()
                        scale = if (scaleTemp <= MIN_SCALE) {
                            MIN_SCALE
                        } else if (scaleTemp >= MAX_SCALE) {
                            MAX_SCALE
                        } else {
                            scaleTemp
                        }

                        // The law of cosines gives the angle between the center-to-finger vectors
                        // before and after the move. cos is capped at 1 because rounding can push
                        // it slightly above, where acos returns NaN.
                        val oppo = distance4PointF(preMovePointF, curMovePointF).toDouble()
                        var cosVal = (preDistance * preDistance + curDistance * curDistance
                                - oppo * oppo) / (2 * preDistance * curDistance)
                        // 防止因精度有问题不在取值范围内
                        if (cosVal >= 1) {
                            cosVal = 1.0
                        }

                        var touchArc = radianToDegree(acos(cosVal)).toFloat()
                        val tempPointF1 = PointF(preMovePointF.x - centerPoint.x,
                            preMovePointF.y - centerPoint.y)
                        val tempPointF2 = PointF(curMovePointF.x - centerPoint.x,
                            curMovePointF.y - centerPoint.y)
                        // When the cross product of the two vectors is negative, the step is
                        // subtracted. This matches obtainRotationPoint and postRotate, where
                        // positive degrees turn clockwise in y-down screen coordinates.
                        val isClockwise = ((tempPointF1.x * tempPointF2.y)
                                - (tempPointF2.x * tempPointF1.y) < 0)
                        if (isClockwise) {
                            touchArc = - touchArc
                        }

                        degree += touchArc
                        transformDraw()
                    } else if (status == STATUS_DRAG) {
                        // Dragging moves the center by the parent-space delta; size and corners
                        // stay the same, so only the layout changes.
                        centerPoint.x += curMovePointF.x - preMovePointF.x
                        centerPoint.y += curMovePointF.y - preMovePointF.y
                        adjustLayout()
                    }
                    // Makes the next move measure from this one, so rotation and drag build up in
                    // small steps.
                    preMovePointF.set(curMovePointF)
                }

                // Only taps report: DRAG and ROTATE_ZOOM end silently. Actions such as
                // ACTION_CANCEL leave status as it is until the next ACTION_DOWN resets it.
                MotionEvent.ACTION_UP -> {
                    if (status == STATUS_DELETE) {
                        eventListener?.onDeleteSticker(id)
                    } else if (status == STATUS_BITMAP_CHANGE) {
                        eventListener?.onChangeBitmap(id)
                    } else if (status == STATUS_TEXT_EDIT) {
                        eventListener?.onTextEditing(id)
                    }
                    status = STATUS_INIT
                }
            }

            return true
        } else {
            isEditable = true
            invalidate()
            eventListener?.onSwitchSticker(id)
            return super.onTouchEvent(event)
        }
    }

    /**=============================================================================================
     * ♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉ Setter And Getter ♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉♉
     *============================================================================================*/
    @Throws(Exception::class)
    fun setAnimationSource(filePath: String, type: AnimationSticker.StickerType, fps: Float,
                           callback: AnimationCallback?) {
        // Needs the view to have been built with isAnimation true, since _handler is used with !!.
        // The decoder is given the current degree, and its callback hops back to the UI thread
        // through post().
        frameIntervalTime = (1000f / fps).roundToLong()
        decoder = when(type) {
            AnimationSticker.StickerType.WEBP -> {
                WebpDecodeTask(filePath, degree, object: DecodeCallback{
                    override fun parseOk(parseStatus: Boolean, frameIndex: Int) {
                        Log.i(TAG, "parse ok: $parseStatus, $frameIndex")
                        post { animationAfterDecode(type, parseStatus, callback) }
                    }
                })
            }
            AnimationSticker.StickerType.PNGSEQ -> {
                PngSequenceDecoder(filePath, degree, object: DecodeCallback{
                    override fun parseOk(parseStatus: Boolean, frameIndex: Int) {
                        Log.i(TAG, "parse ok: $parseStatus, $frameIndex")
                        post { animationAfterDecode(type, parseStatus, callback) }
                    }
                })
            }
            else -> {
                throw Exception("Sticker type not support at present...")
            }
        }

        // The decoder is run as a Runnable on the background thread; a decoder type that is not a
        // Runnable fails at this cast.
        _handler!!.post(decoder as Runnable)
    }

    fun getCenterPoint(): PointF {
        // Returns the live object, so changing it moves the sticker at the next layout.
        return centerPoint
    }

    fun setCenterPoint(centerPoint: PointF) {
        // Stores the caller's object by reference and lays out right away.
        this.centerPoint = centerPoint; adjustLayout()
    }

    fun setCenterPointInit(centerPoint: PointF, width: Int, height: Int) {
        // adjustLayout then recomputes both origin fields from the center and the current size.
        this.centerPoint = centerPoint; this.viewPaddingLeft = width
        this.viewPaddingTop = height; adjustLayout()
    }

    /**
     * 图片角度
     */
    var imageDegree: Float
        get() = degree
        set(degree) { this.degree = degree }

    /**
     * 图片缩放
     */
    var imageScale: Float
        get() = scale
        set(scale) { this.scale = scale }

    /**
     * The getter throws when no bitmap is set. The setter rebuilds geometry, and the rebuild also
     * applies any imageDegree or imageScale stored earlier.
     */
    var imageBitmap: Bitmap
        get() = bitmap!!
        set(bitmap) { this.bitmap = bitmap; transformDraw() }

    /**
     * Activates the sticker the same way a first touch does. The listener gets the id passed in
     * here, not this view's id.
     */
    fun stickerButtonId(id: Int) {
        if (!chooseStickerViaButton && !isEditable) {
            isEditable = true
            invalidate()
            eventListener?.onSwitchSticker(id)
        }
    }

    /**=============================================================================================
     * ♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐ Public Function ♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐♐
     *============================================================================================*/
    fun getIconLocation(iconIndex: Int): Int {
        // Index 0 is delete, 1 is edit and 2 is rotate, the same mapping as setIconLocation.
        return when (iconIndex) {
            0 -> deleteLocation
            1 -> editLocation
            2 -> rotateLocation
            else -> UNKNOWN_LOC
        }
    }

    /**
     * Recycles the still bitmap, or every non-null decoder frame, and for animations stops the
     * thread. The view cannot draw these bitmaps again afterwards. The animation branch needs
     * setAnimationSource to have run first.
     */
    fun release() {
        if (!isAnimation) {
            if (bitmap == null) { return }

            if (!bitmap!!.isRecycled) { bitmap!!.recycle() }
        } else {
            for (i in 0 until decoder!!.getFrameCount()) {
                if (decoder!!.getFrame(i) == null) { continue }

                if (!decoder!!.getFrame(i)!!.isRecycled)
                    decoder!!.getFrame(i)!!.recycle()
            }

            handlerThread!!.quit()
        }
    }

    /**
     * Unknown indices change nothing, but geometry is still rebuilt so the icons move to their new
     * corners.
     */
    fun setIconLocation(iconIndex: Int, location: Int) {
        when (iconIndex) {
            0 -> deleteLocation  = location
            1 -> editLocation    = location
            2 -> rotateLocation  = location
        }
        transformDraw()
    }

    fun setImageResource(resId: Int) {
        setImageDrawable(context.resources.getDrawable(resId))
    }

    fun setSticker(sticker: BaseSticker) {
        bitmap = bitmap; transformDraw()
    }

    /**=============================================================================================
     * ♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓ Common Tool ♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓♓
     *============================================================================================*/
    private fun degreeToRadian(degree: Double): Double {
        return degree * Math.PI / 180
    }

    private fun radianToDegree(radian: Double): Double {
        return radian * 180 / Math.PI
    }

    /**=============================================================================================
     * ♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈ Data Class ♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈♈
     *============================================================================================*/
    data class ControlElement(var point: Point, var drawable: Drawable) {
        /**
         * Sizes come from the drawable's intrinsic size when the element is created. point is the
         * icon's view-local center and is replaced on every computeRect.
         */
        var width: Int = drawable.intrinsicWidth
        var height: Int = drawable.intrinsicHeight
    }
}

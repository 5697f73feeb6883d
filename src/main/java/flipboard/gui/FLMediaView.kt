package flipboard.gui

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.feed.ImageManager
import flipboard.R

/**
 * A frame holding the image view that [ImageManager] loads into. It keeps the source image's size
 * so a view without a fixed height can follow the image's aspect ratio, shows the download progress
 * of animated images, and, when images load on demand, waits for a tap before loading.
 */
open class FLMediaView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var imageView: ImageView? = null
    private var progressBar: ProgressBar? = null
    private var tapToLoadView: TextView? = null
    private var onDemandRequest: ImageManager.ImageRequest? = null
    private var imageWidth = 0
    private var imageHeight = 0

    fun getOrCreateImageView(): ImageView {
        return imageView ?: ImageView(context).also {
            it.scaleType = ImageView.ScaleType.CENTER_CROP
            addView(it, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            imageView = it
        }
    }

    /** The size of the image being shown, used to keep its aspect ratio when the height is free. */
    fun setImageSize(width: Int, height: Int) {
        if (width != imageWidth || height != imageHeight) {
            imageWidth = width
            imageHeight = height
            requestLayout()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (imageWidth > 0 && imageHeight > 0 &&
            MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY &&
            MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
        ) {
            val width = MeasureSpec.getSize(widthMeasureSpec)
            var height = (width.toLong() * imageHeight / imageWidth).toInt()
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = minOf(height, MeasureSpec.getSize(heightMeasureSpec))
            }
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /** The view is shown, attached and at least partly inside the window. */
    public override fun isVisibleToUser(): Boolean =
        isShown && isAttachedToWindow && windowVisibility == View.VISIBLE && getGlobalVisibleRect(Rect())

    /**
     * Images load on demand and this one is not cached: the request waits here, and a tap on the
     * view loads it, bypassing the on-demand check.
     */
    fun setOnDemandImageUrl(request: ImageManager.ImageRequest) {
        onDemandRequest = request
        val label = tapToLoadView ?: TextView(context).also {
            it.setText(R.string.media_view_tap_to_load)
            it.gravity = Gravity.CENTER
            addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            tapToLoadView = it
        }
        label.visibility = View.VISIBLE
        label.setOnClickListener { loadOnDemandImage() }
    }

    private fun loadOnDemandImage() {
        val request = onDemandRequest ?: return
        onDemandRequest = null
        tapToLoadView?.visibility = View.GONE
        request.skipCache().loadInto(this).subscribe(ImageManager.LoggingSubscriber())
    }

    /** Progress of the current download from 0 to 1; the bar hides once it reaches 1. */
    fun setDownloadProgress(progress: Float) {
        if (progress >= 1f) {
            progressBar?.visibility = View.GONE
            return
        }
        // A new load replaces any request still waiting for a tap.
        onDemandRequest = null
        tapToLoadView?.visibility = View.GONE
        val bar = progressBar ?: ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).also {
            it.max = 100
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
            progressBar = it
        }
        bar.visibility = View.VISIBLE
        bar.progress = (progress.coerceAtLeast(0f) * 100).toInt()
    }
}

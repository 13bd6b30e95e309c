package br.com.pelveren.influxdigitalbooks.ui.pages

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The WebView of a book page. Pages are local files that call the app through appInterface, so
 * JavaScript and file access are on, and a bare file path is loaded as a file: URL. It reports
 * scrolling to its callback and, after startScrollerTask, when scrolling has stopped.
 */
@SuppressLint("SetJavaScriptEnabled")
class CustomWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    interface OnScrollChangedCallback {
        fun OnOverScrolledCallback(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean, zoomed: Boolean)
        fun onScroll(l: Int, t: Int, oldl: Int, oldt: Int)
    }

    private var onScrollChangedCallback: OnScrollChangedCallback? = null
    private var onScrollStoppedListener: (() -> Unit)? = null
    private var initialScale = 0f
    private var lastScrollY = 0
    private val scrollerTask = object : Runnable {
        override fun run() {
            if (lastScrollY == scrollY) {
                onScrollStoppedListener?.invoke()
            } else {
                lastScrollY = scrollY
                postDelayed(this, SCROLL_CHECK_MS)
            }
        }
    }

    init {
        settings.javaScriptEnabled = true
        settings.allowFileAccess = true
        @Suppress("DEPRECATION")
        settings.allowFileAccessFromFileURLs = true
        settings.domStorageEnabled = true
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
    }

    override fun loadUrl(url: String) {
        super.loadUrl(if (url.startsWith("/")) "file://$url" else url)
    }

    fun setOnScrollChangedCallback(callback: OnScrollChangedCallback) {
        onScrollChangedCallback = callback
    }

    fun setOnScrollStoppedListener(listener: () -> Unit) {
        onScrollStoppedListener = listener
    }

    /** Checks scrollY every SCROLL_CHECK_MS until it stops changing, then calls the listener. */
    fun startScrollerTask() {
        lastScrollY = scrollY
        postDelayed(scrollerTask, SCROLL_CHECK_MS)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        onScrollChangedCallback?.onScroll(l, t, oldl, oldt)
    }

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        @Suppress("DEPRECATION")
        val currentScale = scale
        if (initialScale == 0f) initialScale = currentScale
        onScrollChangedCallback?.OnOverScrolledCallback(scrollX, scrollY, clampedX, clampedY, currentScale > initialScale)
    }

    private companion object {
        const val SCROLL_CHECK_MS = 100L
    }
}

// Stand-in for the ad service's banner (an ad service is not rebuilt): the banner view is a plain
// placeholder box with a word on it, and every load ends in "no ad" (NO_AD), posted to the main
// looper after load() has returned.
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

class AdfurikunBanner(activity: Activity, private val appId: String, width: Int, height: Int) {
    private var loadListener: AdfurikunBannerLoadListener? = null
    private var videoListener: AdfurikunBannerVideoListener? = null
    private val handler = Handler(Looper.getMainLooper())
    private val bannerView = TextView(activity).apply {
        text = "広告"
        gravity = Gravity.CENTER
        setTextColor(Color.BLACK)
        setBackgroundColor(Color.LTGRAY)
        layoutParams = FrameLayout.LayoutParams(width, height, Gravity.CENTER_HORIZONTAL)
    }

    fun setAdfurikunBannerLoadListener(listener: AdfurikunBannerLoadListener?) {
        loadListener = listener
    }

    fun setAdfurikunBannerVideoListener(listener: AdfurikunBannerVideoListener?) {
        videoListener = listener
    }

    fun load() {
        handler.post { loadListener?.onBannerLoadError(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.NO_AD), appId) }
    }

    fun play() {
        videoListener?.onBannerViewPlayFail(appId, AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.NO_AD))
    }

    fun getBannerView(): View = bannerView

    fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        loadListener = null
        videoListener = null
    }
}

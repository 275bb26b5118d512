/*
 * Shows a locally stored in-house native ad as a sequence of image or GIF files inside an inflated
 * layout, and rotates through them on a main-thread handler. The constructor copies the prepared
 * file list from the shared static worker and empties the worker's list, then displays the first
 * file. If that fails, it reports failure to the worker and releases everything, and the handler
 * is left null. movieStart starts the rotation, pause and resume stop it and post it again while
 * keeping the remaining delay, and destory cancels pending changes and drops the decoded images.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import java.io.File
import java.io.FileInputStream
import java.io.InputStream

class AdfurikunInHouseNativeAd {

    private val context: Context
    /**
     * Files copied from the worker at construction; index 0 is shown first, and adChangeCount
     * indexes the file on screen.
     */
    private var prepareAdList = ArrayList<File>()
    private var adView: AdfurikunRewardAdView? = null
    private var imageDrawable: Drawable? = null
    private var animatedDrawable: AnimatedImageDrawable? = null
    private var gifStream: InputStream? = null
    var mainView: View? = null
    private var contentLayout: FrameLayout? = null
    private var privacyPolicyIcon: ImageView? = null

    private var handler: Handler? = null
    private var adChangeTask: Runnable? = null
    private var adChangeInterval = 0L
    /**
     * Milliseconds until the next change: the full interval when posted, the time left when
     * paused, and that time plus 500 when resumed.
     */
    private var adChangeDelay = 0L
    /**
     * Wall-clock time in milliseconds when the pending change is due; pause subtracts the current
     * time from it to get the remaining delay.
     */
    private var adChangeNextTime = 0L
    private var adChangeCount = 0

    companion object {
        /**
         * Shared worker that supplies the files and the close time, and receives failedPlaying and
         * finishPlaying; if it is null at construction the list is empty and the ad fails at once.
         */
        internal var sAdNetworkWorker: NativeAdWorker_9998? = null
    }

    constructor(mContext: Context) {
        context = mContext
        if (!setupAds()) {
            sAdNetworkWorker?.failedPlaying()
            destory()
        } else {
            // Created only on success, so after a failed setup the rotation methods post nothing.
            handler = Handler(Looper.getMainLooper())
        }
    }

    private fun displayAdFile(adFile: File): Boolean {
        var result = false
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Stops and drops the previous file's image and view before decoding the next one,
                // so only one is held at a time.
                animatedDrawable?.stop()
                animatedDrawable = null
            }

            adView?.destroy()
            gifStream = null
            imageDrawable = null

            // gifはAnimatedImageDrawableか、Androidのバージョンが低い場合はplayGifImageで表示
            if (AdfurikunAdDownloadManager.getFileExtensionSuffix(adFile.name) == "gif") {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val source = ImageDecoder.createSource(adFile)
                    // The safe cast yields null when the GIF does not decode to an animated
                    // drawable, and such a file leaves the result false.
                    animatedDrawable = ImageDecoder.decodeDrawable(source) as? AnimatedImageDrawable
                } else {
                    // Below API 28 the raw stream is passed to playGifImage on the view instead of
                    // being decoded here.
                    gifStream = FileInputStream(adFile)
                }
            } else {
                imageDrawable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    @Suppress("DEPRECATION")
                    DrawableWrapper.createFromPath(adFile.absolutePath)
                } else {
                    @Suppress("DEPRECATION")
                    Drawable.createFromPath(adFile.absolutePath)
                }
            }
            // The result becomes true only when the layout exists and one of the three sources was
            // produced; a new view is added even when none was, and any exception leaves the
            // result false.
            contentLayout?.let { layout ->
                layout.removeAllViews()

                val view = AdfurikunRewardAdView(context)
                if (imageDrawable != null) {
                    view.setImageDrawable(imageDrawable)
                    result = true
                } else if (animatedDrawable != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    view.setImageDrawable(animatedDrawable)
                    animatedDrawable?.start()
                    result = true
                } else if (gifStream != null) {
                    view.playGifImage(gifStream)
                    result = true
                }
                // A no-op listener makes the view clickable.
                view.setOnClickListener { }
                layout.addView(view)
                adView = view
            }
        } catch (_: Exception) {
        }
        return result
    }

    private fun setupAds(): Boolean {
        var result = false
        val view = LayoutInflater.from(context).inflate(R.layout.adfurikun_native_ad, null)
        mainView = view
        view?.let {
            contentLayout = it.findViewById<FrameLayout>(R.id.fl_main_content)
            privacyPolicyIcon = it.findViewById<ImageView>(R.id.iv_privacy_policy_icon)
        }

        setupPrivacyPolicyIcon()

        // The worker's files are copied before its list is cleared, so this instance keeps them.
        val adList = sAdNetworkWorker?.preparedAdList() ?: ArrayList<File>()
        prepareAdList.addAll(adList)
        sAdNetworkWorker?.preparedAdList()?.clear()
        if (prepareAdList.isNotEmpty()) {
            result = displayAdFile(prepareAdList[0])
        }
        return result
    }

    private fun setupPrivacyPolicyIcon() {
        privacyPolicyIcon?.let { view ->
            GlossomAdsUtils.decodeBase64(Constants.PRIVACY_POLICY_ICON)?.let { bitmap ->
                val size = GlossomAdsUtils.convertDpToPixel(context, 15).toInt()
                view.setImageBitmap(Bitmap.createScaledBitmap(bitmap, size, size, true))
            }
            view.setOnClickListener { }
        }
    }

    private fun startAdChange() {
        val adCount = prepareAdList.size
        if (adCount > 1) {
            // Splits the close time evenly across the files, so 15 s with 3 files gives 5000 ms
            // each; a null worker falls back to 5 s, and nothing rotates with fewer than two
            // files.
            val interval = (sAdNetworkWorker?.getCloseSec() ?: 5) * 1000L / adCount
            adChangeInterval = interval
            adChangeTask = Runnable {
                adChangeCount += 1
                // With 3 files, index 0 is shown at start and 1 and 2 after each interval; the
                // next run finds count 3 and calls finishPlaying, so the whole sequence lasts
                // about the close time.
                if (prepareAdList.size > adChangeCount) {
                    val file = prepareAdList[adChangeCount]
                    displayAdFile(file)
                    adChangeTask?.let { task ->
                        adChangeDelay = adChangeInterval
                        adChangeNextTime = System.currentTimeMillis() + adChangeDelay
                        handler?.postDelayed(task, adChangeInterval)
                    }
                } else {
                    sAdNetworkWorker?.finishPlaying()
                }
            }
            adChangeDelay = interval
            adChangeNextTime = System.currentTimeMillis() + adChangeDelay
            handler?.postDelayed(adChangeTask, adChangeInterval)
        }
    }

    private fun pauseAdChange(isRemaining: Boolean) {
        if (isRemaining) {
            // Only pause records the time left; resume passes false so the saved delay survives
            // the callback removal.
            adChangeDelay = adChangeNextTime - System.currentTimeMillis()
        }
        adChangeTask?.let {
            handler?.removeCallbacks(it)
        }
    }

    private fun scheduleAdChange() {
        // Skips when there is nothing to rotate or the last change has already run.
        if (prepareAdList.size > 1 && prepareAdList.size > adChangeCount) {
            adChangeTask?.let {
                // An overdue change (negative remainder) is clamped to 0 and then 500 ms is added,
                // so 1200 ms left at pause fires 1700 ms after resume.
                if (adChangeDelay < 0) {
                    adChangeDelay = 0L
                }
                adChangeDelay += 500
                adChangeNextTime = System.currentTimeMillis() + adChangeDelay
                handler?.postDelayed(it, adChangeDelay)
            }
        }
    }

    fun destory() {
        pauseAdChange(false)
        // With the handler and task set to null, a later resume or the running task posts nothing.
        handler = null
        adChangeTask = null

        imageDrawable = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            animatedDrawable?.stop()
            animatedDrawable = null
        }
        gifStream = null
        adView?.destroy()
    }

    fun movieStart() {
        startAdChange()
    }

    fun pause() {
        pauseAdChange(true)
    }

    fun resume() {
        pauseAdChange(false)
        scheduleAdChange()
    }

}

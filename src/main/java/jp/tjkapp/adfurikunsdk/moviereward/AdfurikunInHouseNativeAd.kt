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
    private var adChangeDelay = 0L
    private var adChangeNextTime = 0L
    private var adChangeCount = 0

    companion object {
        internal var sAdNetworkWorker: NativeAdWorker_9998? = null
    }

    constructor(mContext: Context) {
        context = mContext
        // A failed setup reports the failure and tears down at once; handler then stays null, so
        // later posts are no-ops.
        if (!setupAds()) {
            sAdNetworkWorker?.failedPlaying()
            destory()
        } else {
            handler = Handler(Looper.getMainLooper())
        }
    }

    /**
     * Returns true only when a drawable or gif stream was attached; any exception during decoding
     * leaves it false.
     */
    private fun displayAdFile(adFile: File): Boolean {
        var result = false
        try {
            // The previous animation is stopped and the old view destroyed before the new file is
            // decoded, so only one ad plays at a time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                animatedDrawable?.stop()
                animatedDrawable = null
            }

            adView?.let {
                it.destroy()
            }
            gifStream = null
            imageDrawable = null

            // gifはAnimatedImageDrawableか、Androidのバージョンが低い場合はplayGifImageで表示
            if (AdfurikunAdDownloadManager.getFileExtensionSuffix(adFile.name) == "gif") {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val source = ImageDecoder.createSource(adFile)
                    // The cast yields null for a gif that decodes to a non-animated drawable,
                    // leaving nothing to show.
                    animatedDrawable = ImageDecoder.decodeDrawable(source) as? AnimatedImageDrawable
                } else {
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
                // An empty click listener consumes taps so they do not reach views below.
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

        // Copies the worker's list and then clears it, so each prepared file is taken by only one
        // instance.
        val adList = sAdNetworkWorker?.preparedAdList() ?: ArrayList<File>()
        prepareAdList.addAll(adList)
        sAdNetworkWorker?.preparedAdList()?.clear()
        if (prepareAdList.isNotEmpty()) {
            // Only the first file is shown here; the rest are shown by the rotation started in
            // movieStart.
            result = displayAdFile(prepareAdList[0])
        }
        return result
    }

    private fun setupPrivacyPolicyIcon() {
        privacyPolicyIcon?.let { view ->
            val base64 = "iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAAL90lEQVR4AbVZBVRcSdPtz2Xdd+PuLkRxIkjcBYisu7tr3D24hfBj6x53wbLEE2zCMMjgMsLcv+4H6cNGyGqfcx8v3dW37uuuapmoX1IA/FXwN4EiQkN3/ttoLHIrLja/UVJamlBaWppqNpeWlJSY6wm+s45ttKFt6M6d/xYoglyNnOpGuKHBsWPH/iFQxLlzOT2KikqWlZjNF0rLKlBsrsaZC4XYe/gCEr9KQ0T8YRB8Zx3baENb9jFJX3IIFKG5m8F1G/iFjVCnT+e2MJmKNsnIWMsq6rDn0HksWr/DMfHJeNs/xkdalXuYXeBQnmEg+M66v0sbbWjLPuxLDnKRU6D9/NoR1NOZYzAGlJSUmkke/0UKpj2dYFWjw+1qbISjx/RojAjYBrd5sXCbfwWkjm20oS37sC85yEXOHIMpQKAI7fMKNCvuUn5RkMVaj4PHL2LOC0lW5RLm6Dw1Gs6BsXBtFDBk7jY4XQdsow1t2Yd9yUEucpKbPgSKoO9mBcaJgUBJ+YvRVPKVxQZExh+xqTER9naTo+AuIzMyIJaOfxPYlxzkIie56YO+6FOgNVyGfmkaB/nSoaq2Hos27rAo1zAHiV1kFJzmaGe/GeQgFznJvVh80Bd9ChRBLVeOoK7MkyGvs6FB3Mgwh8eC7Rjmr6fsDwG5yEluNTIU9EWf9C24SqBO9xxDsX+NxYEITqtbgzgS/pmgD/qiT/q+mGMKEGhNWm2KpL2xuMy871iWxEe4ncEtX9mELAZDBcP8G8B/E1c5ZZ22E8zVYH+2yTQTl+0aEkmNDbfTt0k0UItAUZvOHEOBeVNRuRWzn0+ytpcgdg7UMddANicaTrMi0GdqGPpPD8eQ2ZFSH32FSNrFYPDsKPSbHi62oegzJUQQzL8YMD0Uw2dHwDUgCi4B0eyPwWLPmOwgPumbGqhFoKiND5V5ztjDWFRui/08Dco1tN59/nYtjk6dxOGgGWHoNG4j+k9aj57j16P7hC0UfIXIBnEDRUj/yZvQZ/xa9PZbRaCX4AGvFVD9l0J1FDivxYjZ4RjpL9yzo5nd9O2ghoLiCis1CZTiw2AqW2Yqs2Pq04nWrlOjMKLJUkIBznMjofqtwLc/psi2VYkCkxlvL0oQJ+vgHBCtp2u4TGn3KWEYHRiMs+cNKCouQ76xWCM7x4j0E+fx5bdH8PpHEnu9FuNfozYIf4SEQDToe6os5tRCTQKluPHnF1Vc+OFAFrjac2qbTtkI/2i089sC38CNqK6uxeVy+NgpqA6L4CLk/AjaU2CnCcHwCdyMqqoaNFfq6+txIvMiZj++VTJ5NUWKrxjREGanFmriAUNlGUvdjOY6fLBup0MC1cF4EGc69twkXlTnpYiO2wkWu90OFgqY9ehmPOC9CcPl653kYxoEBmGs/wbZysrAUlxciu0JO5D42V589+MxikJtbZ0WWlFRhSdfjYByXQvP+dGSoGEOaqEmalOGwuo38opsGP9Egq1n496qA54jMzMUasRSXMy6BBabzQa7fD1LXOIeqDaL4RYYJbEXrQV6U6C5HCxZ2Zeg1PNQ934A1f4TmdaP8eCzQTh5OluLzDOYcJfHcgyeHoLe0yNBLXnFNlCbMhRXJ6SdLcOtcvIYTnFNRo+ZpoavwTuL4sApYdl3IBU5uUaw5OQV4Fa3ZRgwLRhD51BgtBZobhRI294+y+A8Kxiu/uFwnhMmnKugur8v4vO1yKCI70T8CnjMi8Et4yOsaWdLKTBBGYpqUr87kAvlEWp3bbKdMa5c/COhWnyC/Yd+0kSPP78OX393ECwOhwPvLfk/qMGr5GOiwEDvNP5qgS09l2HgtBAM4WowKwqjF0RJ/C7G8nVJmjct4zxUjyXwnCdt7iF2aqI2lWuqLon5/CcKdLjq5YXxFI22vpvhG7ABZeWVYCkwFUPd+RI+WBKjiQ8clr73fyyjEyGjGCUCt14lsJXXci49HOWGxVnsWnpvBGO4sqoaLIZLhejsvQoj5oSLlhAHNVGbyjHV1G/dfhzKKxSu82MZ7A3JEcivXIqI2B1aTNJnEnPqMahur+tpLpcgn7xwI9r4boKzrGkdmxM4tzHb5W/HcVvgPXedtjMVmjF08tqGmB8VAmqiNpVdUFu/5X8CwxyXBTI5hs0Kgxq0GOcuGMBisVrx4ZJITF+wAl5TP8YPOw5r4cxw1XEJPAIj0YGOmx9BERiFVj6bMPWhjcximvFciB6+q2SnCedgOagpu0AEyqMk6vNMKM/QegrUySEr/esfxurk4PLC5aGuzoJagfyVuoa2bBFxs+tSDJkRjM7jKXD9zwS28GQihcCpMQY9GGdOK/Du4u1gHLP8dPIiVN/GGPQMqY+WKaY2lV1oSf16fx4FMkmgk6PdIuzZn6GTofniADNdDV2FPpO2YOzcnwvs5bMczrND4C4j7BYQgd4TN0Op15GSdlYzxCZI+HRaitELYxiDdmqiNpVlqks4eroCd0lqc5lhcnCafCQ5eBtjKS2twKoNiVi6JlEyLxkrN3wqiRKLz77cpx0w09UDH6HfpI0icN0V6+ArUF0WQXVdCtXyE9zmsghff3+EH675PWauQxfZ350DYnDXhAgrNVGbOptf++Z5E+Ani2OPaVHwmh8jybEMYTE/auc796Q2LLaDl8s0rIAauBLqro/l3x+gSHYKFma6X+B6qBEr4BewXgSW6cxfujoOqzd9itDo7/HdjmPcl9mkQ+eTlYlQ/VfICEehx7RIjBMt1HS+wPKGOpVX6XaxsB5vr9nt+IePJAq3tqErZefI19P7hsSicluD0fOjwHYXydaxCyKh2izCjt2p2llM/G4o9QEmLtgIZveNirGgRNbReKgByzFSlpeRMnp/9Q5zUAs1ncqqdFM8LJwzWi58sTcPt/uF2+/0DcaL7yXozf7MuTwo15UYJFnIIGcSDZY45TFJuW7AS+9tB235IafO5MoIroR34BZw2bDZ7KipqQOTqrqmFgyZPFnvjhw/jS1h36K7zyqoIavkoBCOwZI8IwO3cS+2f7HXAGoKDc36t5KHOmWoW3ahGJj0VKK19fhQTHgkCg+/vA0PvRgFvwUh6D4xqPGAqs99DYfNmRLwkhRzngoHbRe+KKdmyeSBU7ci4JlILHw+HPOfCQHh/0QQGNftRkt4tJd47L4cvScHgQnJMyTPAN0lxKiBWs7k1y0TKMXHocySHqeNVltIMneU4HonEfOfsVtxm/cWdJscwh3imqdn1jnNikSrcUG4VWzv9g3CQBE9SNDCT+rGbMZtYzbi1tEbcffYTdxluNxQlGwE0eDWSA5+uOxi3OIcocmZOFNgs1KTQOl7aGZu3abzRcD055Kt3aZEymWGV0NueRTS/P2Dds4C/uWRn+C7hnAQ5OJu0vRO4sT+vNSLT/qmBmoRKGrTl6Z9p4tanLpkN3910AjlHWbnkjOU100trBnQEe2ugNMVuNZFiz54gqfPrw8WgBr2pRS1EChqa7x24h8ClXKx1j+3ElgXm2bjhu02/8+/dtIHfdEnfVODQGviC6FHMi27LiivGnh77X6Lcg0CCYb+CRd3cpKbPuiLPulbcO1fFt6VSoEiMnJtX10saxDJr+MUME7+qJ8+yDVcOMlNH/RFnwJFNNXCh0ZcHP4mUFL+ki4dcqqAtbEZtr9JfHSRIGamkfi3imNfcpCLnOTOqQToiz4FWsNl8NEU+iJPpGRbg7IqgM8OFGLac59aZQlycDvkCDjPi9Vina4FLYq228E+7Kvcgx3k+lw4s8oZc9YggSJu9PObRtOvOHrR6n/C4DCfLAS2JJ3GxKeSrGpsqP1W2RZ7T5djvn+DAJcrwLrh0kYb2rIP+5KDXOQ8fL42QKCIpj6bG0ENxoFeglKqW6Tk2jelX4ItU8jjdxfgtdX7HL6PJ9payclDeYXYBQ41OgQE31nHNtrQln0yTQA5yPWdLCUCRR865q4BPpqDTndiT2Zlj5Tc+mXpBlw4YQTSLgE7My2I32PCluSzWBWTAYLvrGMbbWjLPuxLDoEiNHcz4OOG4Fc2/eWTm/jRLJtbSi7eFMcJ6flIlZEpSTOgnuA769hGG9qyj0ARcb/ivyH+H6dai8N+kbnMAAAAAElFTkSuQmCC"
            GlossomAdsUtils.decodeBase64(base64)?.let { bitmap ->
                val size = GlossomAdsUtils.convertDpToPixel(context, 15).toInt()
                view.setImageBitmap(Bitmap.createScaledBitmap(bitmap, size, size, true))
            }
            view.setOnClickListener { }
        }
    }

    private fun startAdChange() {
        val adCount = prepareAdList.size
        // A single ad is never rotated, so finishPlaying is not reached from this path and stays
        // up to the worker.
        if (adCount > 1) {
            // Splits the close time evenly across the ads, e.g. 5 seconds and 4 ads gives 1250 ms
            // each; when the worker is absent the close time defaults to 5.
            val interval = (sAdNetworkWorker?.getCloseSec() ?: 5) * 1000L / adCount
            adChangeInterval = interval
            adChangeTask = Runnable {
                adChangeCount += 1
                // adChangeCount is the index of the ad now shown; once it reaches the list size
                // the sequence ends and finishPlaying is called instead of rescheduling.
                if (prepareAdList.size > adChangeCount) {
                    val file = prepareAdList[adChangeCount]
                    displayAdFile(file)
                    // Reads the field rather than capturing itself, so after destory clears
                    // adChangeTask the chain stops rescheduling.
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
            // Keeps the time left until the next change so resume can continue from it; this may
            // be negative if the change was already due.
            adChangeDelay = adChangeNextTime - System.currentTimeMillis()
        }
        adChangeTask?.let {
            handler?.removeCallbacks(it)
        }
    }

    private fun scheduleAdChange() {
        // Only reschedules while an ad is still waiting to be shown, so resuming after the last
        // change posts nothing.
        if (prepareAdList.size > 1 && prepareAdList.size > adChangeCount) {
            adChangeTask?.let {
                // A negative remainder is clamped to zero and 500 ms is always added, so a resumed
                // change never fires at once.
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
        // The pending task is removed before handler is cleared; in the other order
        // removeCallbacks would not be reached and the post would stay queued.
        pauseAdChange(false)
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
        // Pausing records the remaining delay; resume removes any pending post first so it is
        // never queued twice.
        pauseAdChange(true)
    }

    fun resume() {
        pauseAdChange(false)
        scheduleAdChange()
    }

}

/*
 * Stateless helpers for an ad SDK: network-type and connectivity checks through
 * ConnectivityManager, dp/px conversion, fitting ad sizes to 16:9 or 9:16, reading screen size and
 * manifest metadata, ordering ad entries by country-keyed weight, and opening URLs in a browser.
 * Every member lives in the companion object, and most are marked @JvmStatic so Java callers can
 * use them as statics. Several branch on Build.VERSION.SDK_INT because the newer Android APIs they
 * prefer do not exist on older releases. The only links between members are that the weight
 * ordering reads currentCountryCode and screenWidthSize reads getDisplaySize.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.WindowInsets
import android.view.WindowManager
import java.util.Locale
import java.util.regex.Pattern

class Util {

    companion object {

        /**
         * 接続状態を取得する
         *
         * @return 0:モバイル回線 1:それ以外
         */
        @SuppressLint("NewApi")
        @JvmStatic
        fun getConnectionState(manager: ConnectivityManager?): Int {
            // Starts at 1, so a null manager counts as "other". On M and later, missing
            // capabilities also count as "other", while the older branch reports a missing network
            // as 0.
            var result = 1
            manager?.let { _manager ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val actNw = _manager.getNetworkCapabilities(_manager.activeNetwork)
                    if (actNw != null) {
                        result = when {
                            // A network that has a cellular transport gives 0 even if it also has
                            // other transports.
                            actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> 0
                            else     -> 1
                        }
                    }
                } else {
                    val info = _manager.activeNetworkInfo
                    // Before M, any type other than Wi-Fi gives 0, and so does having no active
                    // network.
                    if (info == null || info.type != ConnectivityManager.TYPE_WIFI) {
                        result = 0
                    }
                }
            }
            return result
        }

        /**
         * インターネットに接続できるかチェックする
         *
         * @return true:接続できる false:接続できない
         */
        @SuppressLint("NewApi")
        @JvmStatic
        fun isConnected(manager: ConnectivityManager?): Boolean {
            manager?.let { _manager ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On Q and later, a missing network or missing capabilities returns false at
                    // once. Only Wi-Fi, cellular or Ethernet transports count as connected.
                    val nw = _manager.activeNetwork ?: return false
                    val actNw = _manager.getNetworkCapabilities(nw) ?: return false
                    return when {
                        actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                        actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                        actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                        else     -> false
                    }
                } else {
                    // Below Q, the answer is NetworkInfo.isConnected. Null info falls through to
                    // the final false.
                    _manager.activeNetworkInfo?.let {
                        return it.isConnected
                    }
                }
            }
            return false
        }

        /**
         *  DisplayMetrics を用いて変換
         */
        @JvmStatic
        fun convertDpToPx(context: Context?, dp: Int): Int {
            // Returns 0 when the context or its metrics are missing. The cast truncates, so 10 dp
            // at density 2.75 gives 27.5 and returns 27.
            var result = 0
            if (null != context && null != context.resources) {
                context.resources.displayMetrics?.let {
                    result = (dp * it.density).toInt()
                }
            }
            return result
        }

        /**
         *  DisplayMetrics を用いて変換 px->dp
         *
         * @param context activity
         * @param px: px
         * @return dp
         */
        @JvmStatic
        fun convertPxToDp(context: Context, px: Int): Int {
            val density : Float = context.resources.displayMetrics.density
            // Adding 0.5 before truncation rounds to the nearest value: 50 px at density 3.0 gives
            // 16.67 + 0.5 = 17.17, which returns 17.
            return (px / density + 0.5).toInt()
        }

        /**
         * An Int is returned as it is, without being mapped to retFalse or retTrue. A String is
         * parsed, so "1" with retTrue = 1 gives 1 and "2" gives retFalse. A non-numeric string
         * throws and yields retOther.
         */
        fun convertJSONBooleanToInt(json: Any, retFalse: Int, retTrue: Int, retOther: Int): Int {
            return try {
                if (json is Int) {
                    json
                } else if (json is String) {
                    if (json.toInt() == retTrue) retTrue else retFalse
                } else if (json is Boolean) {
                    if (json) retTrue else retFalse
                } else {
                    retOther
                }
            } catch (e: Exception) {
                retOther
            }
        }

        @JvmStatic
        fun getNativeAdRatioFromRelative(width: Int, height: Int): Float{
            return if (width > 0 && height > 0) {
                val w = width.toFloat()
                val h = height.toFloat()
                // Expresses the aspect ratio relative to 1920:1080. For example, 1920x1080 gives
                // 1.0 and 1080x1920 gives 0.5625 / 1.778, about 0.316. A non-positive side gives
                // 1.
                val ratio = w / h
                (ratio / (1920f/1080f))
            } else {
                1f
            }
        }
        /**
         *  端末情報から、スクリーンサイズを取得
         */
        fun getDisplaySize(context: Context?) : Point {
            val result = Point()
            context?.apply {
                val wm = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val metrics = wm.currentWindowMetrics
                    // From R onward, the result is the window bounds minus navigation-bar and
                    // display-cutout insets, counted even when they are hidden. The older branches
                    // instead report the display size: getRealSize gives the full display, and
                    // getSize is used before JELLY_BEAN_MR1.
                    val insets = metrics.windowInsets
                        .getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout())
                    val insetsWidth = insets.right + insets.left
                    val insetsHeight = insets.top + insets.bottom
                    val b = metrics.bounds
                    result.set(b.width() - insetsWidth, b.height() - insetsHeight)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    val display = wm.defaultDisplay
                    display.getRealSize(result)
                } else {
                    val display = wm.defaultDisplay
                    display.getSize(result)
                }
            }
            return result
        }

        /**
         *  16:9を画面幅に基づいて最大化して取得
         */
        @JvmStatic
        fun convertNativeAdSize16_9(w: Int, h: Int): IntArray {
            val intArray: IntArray = IntArray(2)
            val width = w.toFloat()
            val height = h.toFloat()
            val ratio = width / height
            // If the area is wider than 16:9, the height is kept and the width becomes h * 16/9;
            // for example, 2000x900 gives 1600x900. Otherwise the width is kept and the height
            // works out to w * 9/16; for example, 1080x1920 gives 1080x607.
            if (ratio > 16f / 9f) {
                intArray[0] = (width / ratio * (16f / 9f)).toInt()
                intArray[1] = h
            } else {
                intArray[0] = w
                intArray[1] = (height / (16f / 9f) * ratio).toInt()
            }
            return intArray
        }

        /**
         *  9:16を画面幅に基づいて最大化して取得
         */
        @JvmStatic
        fun convertNativeAdSize9_16(w: Int, h: Int): IntArray {
            val intArray: IntArray = IntArray(2)
            val width = w.toFloat()
            val height = h.toFloat()
            val ratio = width / height
            // If the area is wider than 9:16, the height is kept and the width becomes h * 9/16;
            // for example, 1920x1080 gives 607x1080. An exact 9:16 such as 1080x1920 is not
            // greater, so it keeps the width and returns 1080x1920.
            if (ratio > 9f / 16f) {
                intArray[0] = (height * (9f / 16f)).toInt()
                intArray[1] = h
            } else {
                intArray[0] = w
                intArray[1] = (width / (9f / 16f)).toInt()
            }
            return intArray
        }

        /**
         *  UNIX時間取得
         */
        @JvmStatic
        fun getUNIXTime(): Int {
            // Seconds since the epoch, narrowed from Long to Int.
            return (System.currentTimeMillis() / 1000).toInt()
        }

        /**
         *  BundleからAndroidManifestファイルに記述されているmetadataを取得する
         */
        @JvmStatic
        fun getBundle(context: Context): Bundle? {
            var bundle: Bundle? = null
            try {
                // Any exception gives null. The metaData bundle can itself be null when the
                // manifest declares no metadata.
                val applicationInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                bundle = applicationInfo.metaData
            } catch (e: Exception) {
                // Thrown when there is no corresponding setting in AndroidManifest.xml
                // or when an error occurs
                bundle = null
            }
            return bundle
        }

        /**
         *  AdMobのバージョン振り分け
         */
        @JvmStatic
        val isAdMobHighVersion: Boolean
            get() {
                var result = true
                try {
                    // Looking the class up by name avoids a compile-time dependency. If the class
                    // is found the result is false; if it is absent the result stays true.
                    Class.forName("com.google.android.gms.ads.doubleclick.PublisherAdView")
                    result = false
                } catch (e: ClassNotFoundException) {}
                return result
            }

        /**
         *  表示領域から広告ビューのサイズを決定する
         */
        @JvmStatic
        fun createViewHolder(context: Context?, width: Int, height: Int): AdfurikunViewHolder {
            var viewWidth = width
            var viewHeight = height
            if (context != null) {
                // Non-positive sizes fall back to 160x90 dp converted through GlossomAdsUtils.
                // Without a context, a fixed 480x270 px is used; both fallbacks are 16:9.
                if (viewWidth <= 0) {
                    viewWidth = GlossomAdsUtils.convertDpToPixel(context, 160).toInt()
                }
                if (viewHeight <= 0) {
                    viewHeight = GlossomAdsUtils.convertDpToPixel(context, 90).toInt()
                }
            } else {
                viewWidth = 480
                viewHeight = 270
            }
            return AdfurikunViewHolder(viewWidth, viewHeight)
        }

        /**
         *  weightの降順、同じweightなら表示開始時間の昇順で並べ替える
         */
        @JvmStatic
        fun convertSameAdNetworkWeight(targetList: ArrayList<AdInfoDetail>): ArrayList<AdInfoDetail> {
            val resultList: ArrayList<AdInfoDetail> = ArrayList()
            try {
                if (targetList.size > 0) {
                    // Returns a sorted copy and leaves the input list unchanged. Weight is read by
                    // the current country code, and a missing map or entry counts as 0. Higher
                    // weight comes first, and equal weights are ordered by the smaller
                    // startImpressionTime. For example, (5,20), (3,0), (5,10) sorts to (5,10),
                    // (5,20), (3,0). Empty input or any exception returns an empty list.
                    resultList.addAll(targetList.sortedWith(Comparator { lhs, rhs ->
                        val lhsWeight: Int = lhs.weight?.get(currentCountryCode) ?: 0
                        val rhsWeight: Int = rhs.weight?.get(currentCountryCode) ?: 0
                        when {
                            lhsWeight < rhsWeight  -> 1
                            lhsWeight == rhsWeight -> {
                                when {
                                    lhs.startImpressionTime < rhs.startImpressionTime  -> -1
                                    lhs.startImpressionTime > rhs.startImpressionTime  -> 1
                                    else                                                -> 0
                                }
                            }
                            else                -> -1
                        }
                    }))
                }
            }catch (e: java.lang.Exception) {
            }
            return resultList
        }

        /**
         *  現在のCountryCodeを取得する
         *
         * @return CountryCode
         */
        @JvmStatic
        val currentCountryCode: String
            get() {
                val locale = Locale.getDefault()
                return when {
                    // Only a Japanese default locale gives "ja"; every other locale gives "en".
                    // This is the key used to read the weight maps.
                    Locale.JAPANESE.language == locale.language -> "ja"
                    else              -> {
                        "en"
                    }
                }
            }

        /**
         *  正規表現
         */
        @JvmStatic
        fun isValidText(input: String, expressionString: String): Boolean {
            // The pattern is compiled on every call, and matches() requires the whole input to
            // match, not a substring. An invalid expression throws PatternSyntaxException to the
            // caller.
            val exp = Pattern.compile(expressionString)
            val m  = exp.matcher(input)
            return m.matches()
        }

        /**
         *  URLを外部ブラウザで起動する
         *
         * @param url: URL
         * @return Boolean
         */
        @JvmStatic
        fun openExternalBrowser(url: Uri?): Boolean {
            var result = false
            if (url != null) {
                val browserIntent = Intent(Intent.ACTION_VIEW).apply {
                        // FLAG_ACTIVITY_NEW_TASK is needed because the launch goes through the
                        // application context rather than an Activity. Only
                        // ActivityNotFoundException is caught and logged.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        data  = url
                    }
                try {
                    AdfurikunSdk.appContext?.startActivity(browserIntent)
                    result = true
                } catch (e: ActivityNotFoundException) {
                    LogUtil.debug_e(Constants.TAG, e.message.toString())
                }
            }
            return result
        }

        /**
         *  URLを外部ブラウザで起動する
         *
         * @param url: URL
         * @return Boolean
         */
        @JvmStatic
        fun openExternalBrowser(url : String) = openExternalBrowser(Uri.parse(url))

        /**
         *  画面幅取得
         *
         * @param activity: Activity
         * @return 画面幅
         */
        fun screenWidthSize(activity: Activity) : Int {
            // Returns the x of getDisplaySize. On R and later this width already excludes the left
            // and right insets.
            return getDisplaySize(activity).x
        }
    }
}

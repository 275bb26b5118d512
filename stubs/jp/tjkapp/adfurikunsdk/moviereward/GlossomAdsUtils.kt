// Stand-in for the ad SDK's helpers: URL encoding, Base64 images, dp, connectivity, JSON.
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.util.Base64
import org.json.JSONObject
import java.io.Closeable
import java.io.PrintWriter
import java.io.StringWriter
import java.net.URLDecoder
import java.net.URLEncoder

object GlossomAdsUtils {
    fun decodeBase64(base64: String): Bitmap? {
        val bytes = Base64.decode(base64, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    fun convertDpToPixel(context: Context, dp: Int): Float = dp * context.resources.displayMetrics.density

    fun encode(value: String?): String = URLEncoder.encode(value ?: "", "UTF-8")

    fun decode(value: String?): String? = try {
        URLDecoder.decode(value, "UTF-8")
    } catch (e: Exception) {
        null
    }

    @Suppress("DEPRECATION")
    fun isConnected(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.isConnected == true
    }

    fun getJsonString(params: HashMap<String, String>?): String? = params?.let { JSONObject(it as Map<*, *>).toString() }

    fun printStackTrace(throwable: Throwable): String {
        val writer = StringWriter()
        throwable.printStackTrace(PrintWriter(writer))
        return writer.toString()
    }

    fun close(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: Exception) {
        }
    }
}

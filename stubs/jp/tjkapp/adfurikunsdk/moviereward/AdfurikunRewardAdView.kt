// Stand-in for the ad SDK's reward ad view: an ImageView that also shows a GIF stream (its
// first frame).
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.ImageView
import java.io.InputStream

class AdfurikunRewardAdView(context: Context) : ImageView(context) {
    private var gifStream: InputStream? = null

    fun playGifImage(stream: InputStream?) {
        gifStream = stream
        setImageBitmap(stream?.let { BitmapFactory.decodeStream(it) })
    }

    fun destroy() {
        setImageDrawable(null)
        gifStream?.close()
        gifStream = null
    }
}

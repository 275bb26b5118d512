// Stand-in for the ad SDK's handler helper.
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Handler

object GlossomAdsHandlerUtils {
    fun postDelayed(handler: Handler?, task: Runnable, delayMillis: Long) {
        handler?.postDelayed(task, delayMillis)
    }
}

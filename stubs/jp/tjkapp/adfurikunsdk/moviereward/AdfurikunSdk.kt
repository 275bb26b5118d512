// Stand-in for the ad SDK's entry point: holds the application context.
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context

object AdfurikunSdk {
    @JvmStatic
    var appContext: Context? = null
}

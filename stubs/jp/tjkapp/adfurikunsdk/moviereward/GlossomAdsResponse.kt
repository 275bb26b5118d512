// Stand-in for the ad SDK's loader result; success and timeout are also read as isSuccess and
// isTimeout.
package jp.tjkapp.adfurikunsdk.moviereward

class GlossomAdsResponse {
    var contentSize = 0
    var zoneId = ""
    var adId = ""
    var success = false
    var timeout = false
    var responseCode = 0
    var requestUrl: String? = null
    var downloadedSize = 0
    var errorMessage = ""
    var elapsedTime = 0f
    var speed = 0f
    val isSuccess: Boolean
        get() = success
    val isTimeout: Boolean
        get() = timeout
}

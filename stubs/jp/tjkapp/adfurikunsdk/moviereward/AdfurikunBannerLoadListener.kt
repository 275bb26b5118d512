// Stand-in for the ad service's banner load callbacks.
package jp.tjkapp.adfurikunsdk.moviereward

interface AdfurikunBannerLoadListener {
    fun onBannerLoadFinish(adfurikunBannerAdInfo: AdfurikunBannerAdInfo?, appId: String?)
    fun onBannerLoadError(error: AdfurikunMovieError?, appId: String?)
}

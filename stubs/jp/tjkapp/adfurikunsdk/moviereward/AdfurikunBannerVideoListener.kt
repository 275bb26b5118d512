// Stand-in for the ad service's banner playback callbacks.
package jp.tjkapp.adfurikunsdk.moviereward

interface AdfurikunBannerVideoListener {
    fun onBannerViewPlayStart(appId: String?)
    fun onBannerViewPlayFinish(appId: String?, userAction: Boolean)
    fun onBannerViewPlayFail(appId: String?, error: AdfurikunMovieError?)
    fun onBannerViewClicked(appId: String?)
}

// Stand-in for the ad SDK's per-network error (the SDK is outside code that can't be had): only
// the type is used, as the element of AdfurikunMovieError.adNetworkErrorList.
package jp.tjkapp.adfurikunsdk.moviereward

class AdNetworkError

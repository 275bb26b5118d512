// Stand-in for the ad service's banner ad information; the stand-in banner never delivers one.
package jp.tjkapp.adfurikunsdk.moviereward

class AdfurikunBannerAdInfo

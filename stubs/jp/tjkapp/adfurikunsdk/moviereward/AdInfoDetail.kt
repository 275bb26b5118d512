// Stand-in for the ad SDK's ad network entry: its weight per country and impression start time.
package jp.tjkapp.adfurikunsdk.moviereward

class AdInfoDetail(var weight: Map<String, Int>? = null, var startImpressionTime: Long = 0L)

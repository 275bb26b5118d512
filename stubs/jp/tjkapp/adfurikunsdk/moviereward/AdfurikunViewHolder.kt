// Stand-in for the ad SDK's view size holder.
package jp.tjkapp.adfurikunsdk.moviereward

class AdfurikunViewHolder(val width: Int, val height: Int)

// Stand-in for the ad SDK's in-house native ad worker: hands out the ad files it prepared and
// the close time, and records whether playing failed or finished.
package jp.tjkapp.adfurikunsdk.moviereward

import java.io.File

class NativeAdWorker_9998(private val preparedFiles: MutableList<File>, private val closeSec: Int) {
    var isFailedPlaying = false
        private set
    var isFinishedPlaying = false
        private set

    fun preparedAdList(): MutableList<File>? = preparedFiles

    fun getCloseSec(): Int = closeSec

    fun failedPlaying() {
        isFailedPlaying = true
    }

    fun finishPlaying() {
        isFinishedPlaying = true
    }
}

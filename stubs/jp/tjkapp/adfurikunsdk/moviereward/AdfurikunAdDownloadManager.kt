// Stand-in for the ad SDK's download manager: only the file-name suffix helper is called.
package jp.tjkapp.adfurikunsdk.moviereward

object AdfurikunAdDownloadManager {
    fun getFileExtensionSuffix(fileName: String): String? {
        val dot = fileName.lastIndexOf('.')
        return if (dot < 0) null else fileName.substring(dot + 1).lowercase()
    }
}

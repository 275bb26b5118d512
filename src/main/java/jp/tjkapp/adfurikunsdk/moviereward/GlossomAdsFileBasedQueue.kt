/*
 * Keeps a named, process-wide queue of JSON objects mirrored to a "<name>.q" file in the app's
 * cache directory, so entries outlive the process. getInstance hands out one queue per name from a
 * shared map, and constructing a queue reloads any existing file line by line. add, offer, remove,
 * poll and peek all delegate to the concurrent queue and then call flush, which rewrites the whole
 * file from the current contents. clear empties the queue and deletes the file.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import org.json.JSONObject
import java.io.File
import java.io.FileWriter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

internal class GlossomAdsFileBasedQueue private constructor(name: String, basename: String) : ConcurrentLinkedQueue<JSONObject>() {
    companion object {
        /**
         * Shared by every name and created lazily on the first getInstance call.
         */
        private var queues : ConcurrentHashMap<String, GlossomAdsFileBasedQueue>? = null

        /**
         * Returns the cached queue for name if one exists. Otherwise it needs a context to build
         * one under the application cache directory, and it returns null when context is null.
         */
        fun getInstance(name: String, context: Context?): GlossomAdsFileBasedQueue? {
            if (queues == null) {
                queues = ConcurrentHashMap()
            }
            queues?.let {
                if (it.containsKey(name)) {
                    it[name]?.let { queue -> return queue }
                }
                if (context != null) {
                    val cacheDir = context.applicationContext.cacheDir.absolutePath
                    val results = GlossomAdsFileBasedQueue(name, cacheDir)
                    it[name] = results

                    return results
                }
            }

            return null
        }
    }
    /**
     * For example, name "events" gives cacheDir/events.q.
     */
    private val file: File = File(basename, "$name.q")

    // ファイルが存在しているなら、読み出してキューに追加していく
    init {
        if (file.exists()) {
            try {
                if (filePath.isNotBlank()) {
                    // All lines are read before the first offer rewrites the file.
                    for (line in file.readLines()) {
                        // A malformed line makes JSONObject throw, which stops the load; lines
                        // before it stay queued.
                        this.offer(JSONObject(line))
                    }
                }
            } catch (e: Exception) {}
        }
    }

    val filePath: String
        get() = file.path

    override val size: Int
        get() = super.size

    override fun clear() {
        super.clear()
        // With the file gone, the next flush creates it again.
        file.delete()
    }

    override fun contains(element: JSONObject): Boolean {
        return super.contains(element)
    }

    /**
     * Overwrites the file with the queue, one JSON object a line, as init reads it. A failed write
     * is retried up to three more times by recursion, so retry runs 0 to 3. The final log line also
     * runs after a retry that succeeds.
     */
    fun flush(retry: Int = 0) {
        // Locking on the file object serializes writes from different threads to this queue.
        synchronized(file) {
            if (!file.exists()) {
                LogUtil.detail(Constants.TAG, "GlossomAdsFileBasedQueue file is not exists. make: ${file.path}")
                val parent = file.parentFile
                parent?.let {
                    if (!parent.exists()) {
                        parent.mkdirs()
                    }
                }

                try {
                    file.createNewFile()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            try {
                // Each JSONObject.toString becomes one line, and an empty queue writes an empty
                // file.
                FileWriter(file).use { writer -> writer.write(this.joinToString("\n")) }
            } catch (e: Exception) {
                // For example, a failure at retry 0 recurses with 1, and so on; the call with
                // retry 3 only logs.
                if (retry < 3) {
                    LogUtil.detail(Constants.TAG, "GlossomAdsFileBasedQueue cannot write ${file.path}, retry: $retry")
                    flush(retry + 1)
                }
                LogUtil.detail(Constants.TAG, "GlossomAdsFileBasedQueue cannot write ${file.path}")
            }
        }
    }

    override fun remove(element: JSONObject): Boolean {
        return super.remove(element).also{ flush() }
    }

    override fun add(element: JSONObject): Boolean {
        return super.add(element).also{ flush() }
    }

    override fun offer(element: JSONObject): Boolean {
        return super.offer(element).also{ flush() }
    }

    override fun peek(): JSONObject? {
        // peek leaves the contents unchanged but still rewrites the file.
        return super.peek().also{ flush() }
    }

    override fun poll(): JSONObject? {
        return super.poll().also{ flush() }
    }
}

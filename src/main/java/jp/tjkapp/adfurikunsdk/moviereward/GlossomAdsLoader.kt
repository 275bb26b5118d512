/*
 * Runs one HTTP request on a background thread through AsyncTask and reports a GlossomAdsResponse
 * to a listener. Callers set the m* fields (URL, method, parameters or JSON body, timeouts,
 * compression, listener) and then start the loader through executeOnExecutor, which uses one
 * shared thread pool. doInBackground builds the query string or body, connects only when the
 * device is online, writes any POST/PUT body, and passes the open connection to the task hook so
 * subclasses can read the response. prepare lets subclasses fill in the result first. Failures are
 * recorded in the result rather than thrown, and onPostExecute adds timing and speed before it
 * notifies and releases the listener and parameters.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.AsyncTask
import android.os.Build
import org.json.JSONObject
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.PrintStream
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPOutputStream
import javax.net.ssl.HttpsURLConnection

/**
 * 非同期処理の基本ローダークラス
 */
internal open class GlossomAdsLoader : AsyncTask<String, Void, GlossomAdsResponse>() {
    interface OnLoaderFinishListener {
        fun finishLoad(response: GlossomAdsResponse?)
    }

    enum class HttpMethod {
        GET,
        POST,
        PUT,
        DELETE
    }

    companion object {
        /**
         * Set locally when there is no network; in that case the server is never contacted.
         */
        const val RESPONSE_CODE_OFFLINE = 503
        /**
         * The value is in milliseconds (60 * 1000 = 60 seconds), which is the unit
         * HttpURLConnection timeouts expect.
         */
        const val DEFAULT_READ_TIMEOUT_SEC = 60 * 1000
        const val DEFAULT_CONNECTION_TIMEOUT_SEC = 60 * 1000
        const val RESPONSE_CODE_UNKNOWN = -1
        /**
         * Compared with mBodyCompression; only EVENT_BODY_GZIP changes the body that is sent.
         */
        const val EVENT_BODY_UNCOMPRESSED = 0
        const val EVENT_BODY_GZIP = 1

        private val CPU_COUNT = Runtime.getRuntime().availableProcessors()

        // スレッドを追加させる閾値
        private val CORE_POOL_SIZE = CPU_COUNT + 1

        // スレッドの最大数
        private val MAXIMUM_POOL_SIZE = CORE_POOL_SIZE

        private var EXECUTOR: ThreadPoolExecutor? = null

        /**
         * Created on first use and reused by every loader after that.
         */
        private fun obtainExecutor(): ThreadPoolExecutor? {
            if (EXECUTOR == null) {
                EXECUTOR = ThreadPoolExecutor(
                    CORE_POOL_SIZE,
                    MAXIMUM_POOL_SIZE,
                    1,
                    TimeUnit.SECONDS,
                    LinkedBlockingQueue(1000)
                )
            }

            return EXECUTOR
        }


        @JvmStatic
        fun executeOnExecutor(loader: GlossomAdsLoader): Boolean {
            try {
                loader.executeOnExecutor(obtainExecutor())
            } catch (_: Exception) {
                return false
            }

            return true
        }

        /**
         * Joins the entries as key=value pairs separated by &. Only values are URL-encoded, so {a:
         * "x y"} gives "a=x+y". Pair order follows HashMap iteration, and a null or empty map
         * gives null.
         */
        fun getParameterString(params: HashMap<String, String>?): String? {
            if (params == null || params.isEmpty()) {
                return null
            }

            val sb = StringBuilder()
            try {
                var isFirst = true
                for (key in params.keys) {
                    val value = params[key]
                    if (isFirst) {
                        isFirst = false
                    } else {
                        sb.append("&")
                    }
                    sb.append(key)
                    sb.append("=")
                    sb.append(URLEncoder.encode(value, "UTF-8"))
                }
            } catch (e: UnsupportedEncodingException) {
                LogUtil.detail_e(Constants.TAG, "*****error is " + e.message)
            }

            return sb.toString()
        }
    }

    /**
     * Returns null for blank input or on any exception; the caller then declares a body length of
     * 0.
     */
    private fun compressGzip(params: String): ByteArray? {
        try {
            if (params.isNotBlank()) {
                val baos = ByteArrayOutputStream()
                val gzipOutputStream = GZIPOutputStream(baos)
                val paramBytes: ByteArray = params.toByteArray()
                gzipOutputStream.write(paramBytes)
                gzipOutputStream.close()
                return baos.toByteArray()
            }
        } catch (e: Exception) {
        }

        return null
    }

    var mUrl: String? = null
    var mHttpMethod: HttpMethod? = null
    var mParams: HashMap<String, String>? = null
    var mParamsString: String? = null
    var mJsonObject: JSONObject? = null
    var mReadTimeout = 0
    var mConnectionTimeout = 0
    /**
     * 0 means an uncompressed body and 1 means gzip, matching the EVENT_BODY_* constants.
     */
    var mBodyCompression = 0
    var mListener: OnLoaderFinishListener? = null
    /**
     * True from the moment the task starts until it finishes.
     */
    private val isRunning: Boolean
        get() = AsyncTask.Status.RUNNING == status
    private var startTime: Long = 0
    private var contentSize: Long = 0
    /**
     * Always empty; copied into every result.
     */
    private val zoneId = ""
    private val adId = ""

    /**
     * Acts only on a running task and interrupts its thread.
     */
    fun cancel() {
        if (isRunning) {
            cancel(true)
        }
    }

    /**
     * Resets both timeouts to the 60-second defaults; mBodyCompression is left unchanged.
     */
    fun clear() {
        mListener = null
        mUrl = null
        mHttpMethod = null
        mParamsString = null
        mParams = null
        mJsonObject = null
        mReadTimeout = DEFAULT_READ_TIMEOUT_SEC
        mConnectionTimeout = DEFAULT_CONNECTION_TIMEOUT_SEC
    }

    /**
     * AsyncTask calls this instead of onPostExecute, so a cancelled loader never notifies its
     * listener.
     */
    override fun onCancelled() {
        clear()
    }

    fun setOnLoaderFinishListener(listener: OnLoaderFinishListener?) {
        this.mListener = listener
    }

    override fun doInBackground(vararg urls: String): GlossomAdsResponse {
        startTime = System.currentTimeMillis()
        val result = GlossomAdsResponse()
        result.contentSize = contentSize.toInt()
        result.zoneId = zoneId
        result.adId = adId
        // prepare() runs after the defaults so a subclass can set values recorded in the result
        // before the request is sent.
        prepare(result)
        var urlConnection: HttpURLConnection? = null
        var br: BufferedReader? = null
        result.success = false
        // These defaults remain unless a later path replaces them, as the offline branch does with
        // 503.
        result.responseCode = RESPONSE_CODE_UNKNOWN

        try {
            // For GET, the parameter map takes precedence over mParamsString. Either one is
            // appended to mUrl after "?".
            if (mHttpMethod == HttpMethod.GET && mParams?.isNotEmpty() == true) {
                val strParams = getParameterString(mParams)
                mUrl += "?$strParams"
            } else if (mHttpMethod == HttpMethod.GET && mParamsString?.isNotBlank() == true) {
                mUrl += "?$mParamsString"
            }

            result.requestUrl = mUrl
            val urlObj = URL(mUrl)
            urlConnection = urlObj.openConnection() as HttpURLConnection
            urlConnection.readTimeout = mReadTimeout // ミリ秒
            urlConnection.connectTimeout = mConnectionTimeout // ミリ秒
            urlConnection.doInput = true
            urlConnection.requestMethod = methodString()
            urlConnection.instanceFollowRedirects = true

            // On Android versions below 5.1, HTTPS connections get the custom socket factory.
            if ("https" == urlObj.protocol) {
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // AndroidのTLS 1.1/1.2対応(SSLHandshakeException対策/Android 4.4では必須の対応)
                    val httpsUrlConnection = urlConnection as HttpsURLConnection?
                    httpsUrlConnection!!.sslSocketFactory = GlossomAdsTLSSocketFactory()
                }
            }

            var strParam: String? = null
            var bodyDataCompression: ByteArray? = null
            var contentLength = 0
            // POST/PUTの場合
            if (mHttpMethod == HttpMethod.POST || mHttpMethod == HttpMethod.PUT) {
                // postパラメータをセットする
                urlConnection.doOutput = true
                urlConnection.useCaches = false
                urlConnection.setRequestProperty("Content-Type", "application/json")
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    urlConnection.setRequestProperty("Connection", "close")
                }

                if (mParams?.isNotEmpty() == true) {
                    strParam = GlossomAdsUtils.getJsonString(mParams)
                } else if (mParamsString?.isNotBlank() == true) {
                    strParam = mParamsString
                } else if (mJsonObject != null) {
                    strParam = mJsonObject.toString()
                }

                // ByteArrayをセットしてGzip圧縮してServerへ送る
                if (strParam?.isNotBlank() == true) {
                    if (mBodyCompression == EVENT_BODY_GZIP) {
                        bodyDataCompression = compressGzip(strParam)
                        urlConnection.setRequestProperty("Content-Encoding", "gzip")
                        contentLength = bodyDataCompression?.size ?: 0
                    } else {
                        contentLength = strParam.toByteArray().size
                    }
                }

                // The declared length must match the bytes written later. For example, an
                // uncompressed "{}" gives 2, while gzip declares the compressed size. A blank body
                // declares 0 and writes nothing.
                urlConnection.setFixedLengthStreamingMode(contentLength)
            }

            // Checking cancellation here skips the network entirely for a loader cancelled during
            // setup.
            if (!isCancelled) {
                // When offline, the branch below records 503 without ever connecting.
                if (GlossomAdsUtils.isConnected(AdfurikunSdk.appContext)) {
                    urlConnection.connect() // 通信接続
                    // POST/PUTの場合はパラメータをセット
                    if (mHttpMethod == HttpMethod.POST || mHttpMethod == HttpMethod.PUT) {
                        if (!strParam.isNullOrBlank()) {
                            val outputStream = PrintStream(urlConnection.outputStream)
                            // 構築したParameterを送信する
                            if (mBodyCompression == EVENT_BODY_GZIP) {
                                outputStream.write(bodyDataCompression)
                            } else {
                                outputStream.print(strParam)
                            }
                            outputStream.flush()
                            outputStream.close()
                        }
                    }

                    if (!isCancelled) {
                        // task reads the response, and the base version does nothing.
                        // contentLength is -1 when the length is unknown, and onPostExecute clamps
                        // that to 0.
                        task(urlConnection, result, strParam)
                        result.downloadedSize = urlConnection.contentLength
                    }
                } else {
                    result.success = false
                    result.responseCode = RESPONSE_CODE_OFFLINE
                    result.errorMessage = "network is offline"
                }
            }
        } catch (e: SocketTimeoutException) {
            result.timeout = true
            result.errorMessage = "network is timeout"
        } catch (e: StackOverflowError) {
            result.errorMessage = e.message ?: ""
        } catch (e: OutOfMemoryError) {
            result.errorMessage = e.message ?: ""
        } catch (e: Exception) {
            // HttpURLConnectionError
            var errorMessage = GlossomAdsUtils.printStackTrace(e)
            if (urlConnection != null) {
                try {
                    result.downloadedSize = urlConnection.contentLength
                    result.responseCode = urlConnection.responseCode
                    br = BufferedReader(InputStreamReader(urlConnection.errorStream))
                    val sb = StringBuilder()
                    var line: String?
                    while (br.readLine().also { line = it } != null) {
                        sb.append(line)
                    }
                    errorMessage = sb.toString()
                } catch (ex: Exception) {
                    errorMessage = GlossomAdsUtils.printStackTrace(ex)
                }
            }
            result.errorMessage = errorMessage
        } finally {
            // Runs on every path, including the timeout and offline ones.
            GlossomAdsUtils.close(br)
            urlConnection?.disconnect()
        }
        return result
    }

    /**
     * Hook for subclasses, run on the background thread after the body is sent. An IOException
     * thrown here falls into the generic catch, which records the response code and the error
     * body.
     */
    @Throws(IOException::class)
    open fun task(
        connection: HttpURLConnection,
        response: GlossomAdsResponse,
        paramString: String?
    ) {
    }

    /**
     * Runs on the background thread before any connection is opened.
     */
    open fun prepare(response: GlossomAdsResponse) {}
    override fun onPostExecute(result: GlossomAdsResponse) {
        // Elapsed time in seconds; for example, 2500 ms gives 2.5.
        result.elapsedTime = (System.currentTimeMillis() - startTime) / 1000.0f
        if (result.downloadedSize < 0) {
            result.downloadedSize = 0
        }
        if (result.downloadedSize > 0) {
            // Speed in MB per second; for example, 5,000,000 bytes in 2.5 s gives 2.0.
            result.speed =
                1.0f / result.elapsedTime * (result.downloadedSize.toFloat() / 1000 / 1000)
        }
        mListener?.finishLoad(result)

        // The listener is notified once and then released; mUrl and the timeouts are kept.
        mListener = null
        mJsonObject = null
        mParams?.clear()
        mParams = null
    }

    /**
     * A null method maps to an empty string.
     */
    private fun methodString(): String {
        return when(mHttpMethod) {
            HttpMethod.GET -> "GET"
            HttpMethod.POST -> "POST"
            HttpMethod.PUT -> "PUT"
            HttpMethod.DELETE -> "DELETE"
            else -> ""
        }
    }
}

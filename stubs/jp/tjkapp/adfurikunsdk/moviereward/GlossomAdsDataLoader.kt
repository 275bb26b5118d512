// Stand-in for the ad SDK's data loader: carries its request into GlossomAdsLoader, starts it on
// the loader's executor, and reads the response code and body into GlossomAdsResponse.
package jp.tjkapp.adfurikunsdk.moviereward

import java.net.HttpURLConnection

internal class GlossomAdsDataLoader(
    listener: OnLoaderFinishListener,
    url: String,
    method: HttpMethod,
    params: String?,
    readTimeout: Int,
    connectTimeout: Int,
    bodyCompression: Int
) : GlossomAdsLoader() {
    constructor(listener: OnLoaderFinishListener, url: String, method: HttpMethod, readTimeout: Int,
                connectTimeout: Int, bodyCompression: Int) :
            this(listener, url, method, null, readTimeout, connectTimeout, bodyCompression)

    init {
        mListener = listener
        mUrl = url
        mHttpMethod = method
        mParamsString = params
        mReadTimeout = readTimeout
        mConnectionTimeout = connectTimeout
        mBodyCompression = bodyCompression
    }

    fun load(): Boolean = GlossomAdsLoader.executeOnExecutor(this)

    override fun task(connection: HttpURLConnection, response: GlossomAdsResponse, paramString: String?) {
        response.responseCode = connection.responseCode
        response.success = response.responseCode in 200..299
        connection.inputStream.use { it.readBytes() }
    }
}

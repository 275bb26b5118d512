/*
 * Queues tracking requests as JSON records and sends them one at a time from a single background
 * HandlerThread, retrying failures. sendEvent expands macros in the URL and either sends at once
 * or posts a job that appends a record to the "event" queue and calls sendNextEvent. sendNextEvent
 * makes the queue head currentEvent and sendCurrentEvent issues a GET or POST, whose shared finish
 * listener either finishes the event or starts a retry. A record with a positive retry_interval is
 * copied into the "retry_event" queue and fed back to the main queue by retryEventTask once due;
 * any other failed event stays at the head and is re-sent with a backoff driven by the stored
 * "eventRetry" count. trackerStat gates all sending, initialize creates both queues and must run
 * before records can be kept, and onPause/onResume cancel and restart the posted tasks.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Handler
import android.os.HandlerThread
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * All state is in this singleton's plain vars; only peekNextEvent is synchronized, and most
 * changes happen inside tasks posted to the one handler thread, which runs them one after another.
 */
internal object GlossomAdsEventTracker {
    const val SEND_TYPE_GET = "GET"
    const val SEND_TYPE_POST = "POST"

    /**
     * Used only when a record's sendType is blank; records built here copy the sendType they were
     * queued with, and sendEvent always queues POST.
     */
    private var defaultSendType = SEND_TYPE_GET
    private var eventListener: GlossomAdsEventListener? = null
    /**
     * Created on first use and reused for every queued send; see getLoaderFinishListener.
     */
    private var loaderFinishListener: GlossomAdsLoader.OnLoaderFinishListener? = null
    /**
     * The head of queue is the event being sent; it leaves the queue only through
     * removeCurrentFromQueue. Both queues are created once in initialize.
     */
    private var queue: GlossomAdsFileBasedQueue? = null
    /**
     * Holds records that wait for their next_retry_time before retryEventTask moves them back to
     * queue.
     */
    private var retryQueue: GlossomAdsFileBasedQueue? = null

    /**
     * IDLE lets sendNextEvent start a send, RUNNING makes it return early while a request or
     * counted backoff is in progress, and PAUSE blocks sending and retries until onResume.
     */
    private enum class TrackerStat {
        IDLE,
        RUNNING,
        PAUSE
    }

    /**
     * Number of counted retries before scheduleRetry gives up on the head event.
     */
    private var maxRetryCount = 5
    /**
     * Backoff base in seconds; scheduleRetry waits count * count * retrySleepTime seconds, so
     * count 2 with the default 30 waits 120 s.
     */
    private var retrySleepTime = 30
    /**
     * Start time of the last send with a non-blank URL; sendNextEvent holds back a resend of the
     * same event until 3000 ms after it.
     */
    private var lastEventTime = 0L
    private var handler: Handler? = null
    /**
     * Null until initialize; null is neither RUNNING nor PAUSE, so sendNextEvent still proceeds.
     */
    private var trackerStat: TrackerStat? = null
    /**
     * The record being sent; uniqueId, eventUrl, eventParams and the other getters below all read
     * from it.
     */
    private var currentEvent: JSONObject? = null
    /**
     * The retry queue head that retryEventTask keeps across its delayed runs, so it is not peeked
     * again each time.
     */
    private var currentRetryEvent: JSONObject? = null
    /**
     * Null until initialize, so setReplaceParam, addReplaceParam and removeReplaceParam do nothing
     * before then.
     */
    private var replaceParams: HashMap<String, String>? = null


    // 統計データ
    private val startTimeMillis= System.currentTimeMillis() // 起動時刻
    /**
     * Set just before each queued load so the finish listener can compute lastLatency.
     */
    private var requestStartTime = 0L
    private var incrementCount = 0 // 成功数
    private var failedEventCount = 0 // 失敗数
    /**
     * Seconds as a float, measured from requestStartTime to the finish callback.
     */
    private var lastLatency = 0f
    private var lastEventId = ""
    private var lastEventType= ""
    private var lastFailedEventId = ""
    private var lastFailedEventType = ""
    private var lastErrorReason = ""

    /**
     * A single instance, so onPause can cancel every pending post of it with removeCallbacks.
     */
    private val sendEventTask: Runnable = object : Runnable {
        override fun run() {
            sendNextEvent()
        }
    }

    /**
     * Also a single instance so onPause can cancel a backoff waiting in the handler.
     */
    private val retryTask: Runnable = object : Runnable {
        override fun run() {
            retryEvent()
        }
    }

    /**
     * Drains the retry queue head by head: a due record is handed to the main queue and the task
     * reposts itself at once, a record not yet due reposts the task for the remaining time.
     */
    private val retryEventTask: Runnable = object : Runnable {
        override fun run() {
            try {
                val retryQueue = retryQueue ?: return
                if (retryQueue.isEmpty()) return

                if (currentRetryEvent == null) {
                    currentRetryEvent = retryQueue.peek()
                }
                val next = currentRetryEvent ?: return
                val now = System.currentTimeMillis()
                // A record without next_retry_time falls back to now and is due at once; a
                // non-numeric value throws into the empty catch and ends this run without a
                // repost.
                val nextRetryTime = next.optString("next_retry_time", "$now").toLong()

                if (now >= nextRetryTime) {
                    queue?.let {
                        it.add(next)
                        getHandler()?.post(getSendEventTask())
                    }

                    // Must run before currentRetryEvent is nulled below, since scheduleResendEvent
                    // captures it at call time; the size is taken before removal, so with 3
                    // records waiting the resend reports "3".
                    scheduleResendEvent(retryQueue.size)
                    retryQueue.remove(next)
                    currentRetryEvent = null
                    // Runs again right away to check the next head, which may also be due.
                    getHandler()?.post(this)
                } else {
                    // Example: next_retry_time 45000 ms after now gives postDelayed of 45000 ms.
                    var waitPeriod = nextRetryTime - now
                    if (waitPeriod <= 0) {
                        waitPeriod = 0
                    }
                    getHandler()?.postDelayed(this, waitPeriod)
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Custom replaceParams keys are replaced first, then the built-in __NAME__ tokens; every
     * substituted value passes through GlossomAdsUtils.encode before it goes into the URL.
     */
    private fun expandMacros(src: String): String {
        var str = applyReplaceParams(src, replaceParams)

        // Seconds, not milliseconds: 12345678 ms becomes "12345".
        str = str.replace(
            "__SDK_TIME__",
            GlossomAdsUtils.encode((System.currentTimeMillis() / 1000).toString())
        )

        str = str
            .replace(
                "__USER_AGENT__",
                GlossomAdsUtils.encode(GlossomAdsDevice.getUserAgent(AdfurikunSdk.appContext, false))
            )
            .replace("__OS_VERSION__", GlossomAdsUtils.encode(GlossomAdsDevice.getOsVersion()))
            .replace("__OS__", GlossomAdsUtils.encode(GlossomAdsDevice.getOsName()))
            .replace("__MODEL__", GlossomAdsUtils.encode(GlossomAdsDevice.getModelName()))
            .replace(
                "__HARDWARE_VERSION__",
                GlossomAdsUtils.encode(1.toString())
            )
            .replace("__MAKER__", GlossomAdsUtils.encode(GlossomAdsDevice.getMakerName()))

        // Without an app context the context-dependent tokens below stay in the URL unexpanded.
        val context = AdfurikunSdk.appContext ?: return str
        return str
            .replace(
                "__LANGUAGE__",
                GlossomAdsUtils.encode(GlossomAdsDevice.getLocalLanguage(context))
            )
            .replace(
                "__DEVICE_TYPE__",
                GlossomAdsUtils.encode(GlossomAdsDevice.getDeviceType(context).toString())
            )
            .replace(
                "__COUNTRY__",
                GlossomAdsUtils.encode(GlossomAdsDevice.getCountryName(context))
            )
            .replace(
                "__CONNECTION_TYPE__",
                GlossomAdsUtils.encode(GlossomAdsDevice.getConnectionType(context).toString())
            )
            .replace(
                "__CARRIER_NAME__",
                GlossomAdsUtils.encode(GlossomAdsDevice.getCarrierName(context))
            )
            .replace(
                "__APP_VERSION__",
                GlossomAdsUtils.encode(GlossomAdsDevice.getAppVersionName(context))
            )
            .replace(
                "__APP_BUNDLE__",
                GlossomAdsUtils.encode(GlossomAdsDevice.getAppName(context))
            )
            .replace(
                "__IFA__",
                GlossomAdsUtils.encode(GlossomAdsDevice.getPreferencesAdvertisingId(context))
            )
    }

    /**
     * Sends currentEvent using its stored URL and send type; the outcome arrives later through the
     * cached finish listener, except when load() fails and the failure is handled here.
     */
    private fun sendCurrentEvent() {
        if (!eventUrl.isNullOrBlank()) {
            lastEventTime = System.currentTimeMillis()
        }
        val url = eventUrl
        // Runs before the send type is chosen, so the statistic fields are reported and reset on
        // every send, GET included, even though a GET carries no body.
        val params = appendStatistics(eventParams)
        val bodyCompression = bodyCompression
        // 開始通知
        eventListener?.onStartEvent(url, uniqueId)
        // A blank URL cannot be sent: failure is reported with an empty URL and the record is
        // dropped from the queue.
        if (url.isNullOrBlank()) {
            // 失敗
            eventListener?.onFinishEvent("", false, uniqueId)
            finishCurrentEvent()
            return
        }
        var sendType = eventSendType
        if (sendType.isNullOrBlank()) {
            sendType = defaultSendType // デフォルトでGET
        }

        // Returns before any loader is built; the event stays current and in the queue.
        if (AdfurikunSdk.appContext == null) {
            return
        }
        val loader: GlossomAdsDataLoader
        if (!eventUrl.isNullOrBlank()) {
            requestStartTime = System.currentTimeMillis()
        }
        if (SEND_TYPE_GET == sendType) {
            loader = GlossomAdsDataLoader(
                getLoaderFinishListener(),
                url,
                GlossomAdsLoader.HttpMethod.GET,
                GlossomAdsLoader.DEFAULT_READ_TIMEOUT_SEC,
                GlossomAdsLoader.DEFAULT_CONNECTION_TIMEOUT_SEC,
                bodyCompression
            )
        } else {
            loader = GlossomAdsDataLoader(
                getLoaderFinishListener(),
                url,
                GlossomAdsLoader.HttpMethod.POST,
                params,
                GlossomAdsLoader.DEFAULT_READ_TIMEOUT_SEC,
                GlossomAdsLoader.DEFAULT_CONNECTION_TIMEOUT_SEC,
                bodyCompression
            )
        }


        // On a false result the event is not removed: the state goes IDLE and sendNextEvent runs
        // again after 1000 ms. Because lastEventTime was set at the start of this send, that run
        // sees the same event within 3000 ms and defers another 3000 ms.
        val urlResult = loader.load()
        if (!urlResult) {
            eventListener?.let {
                val decodedEventUrl = GlossomAdsUtils.decode(url)
                if (!decodedEventUrl.isNullOrBlank()) {
                    it.onFinishEvent(decodedEventUrl, false, uniqueId)
                } else {
                    LogUtil.detail(Constants.TAG, "send finish event failed. decoded url is null")
                }
            }
            loader.cancel()

            trackerStat = TrackerStat.IDLE

            GlossomAdsHandlerUtils.postDelayed(getHandler(), getSendEventTask(), 1000)
        }
    }

    /**
     * Adds status and statistics objects only when the params parse as JSON with a top-level
     * "event" object; anything else, or a JSONException, returns the input string unchanged.
     */
    private fun appendStatistics(paramString: String?): String? {
        var jsonStr = paramString
        try {
            if (!jsonStr.isNullOrBlank()) {
                val root = JSONObject(paramString)
                val event = root.optJSONObject("event")
                val now = System.currentTimeMillis()
                if (event != null) {
                    // status を追加
                    val status = JSONObject()
                    // A record carrying failed_time reports the failure time and resend_interval
                    // as now minus failed_time in seconds, e.g. failed at 1000 and now 1090 gives
                    // 90; other records report the stored retry count instead.
                    val failedTime = getFailedTime()
                    if (failedTime > 0) {
                        status.put("failed_time", failedTime)
                        val now2 = System.currentTimeMillis() / 1000
                        val retryInterval = now2 - failedTime
                        status.put("resend_interval", retryInterval)
                        status.put("last_error_reason", getLastErrorReason())
                    } else {
                        status.put("retry_count", retryCount)
                        status.put("last_error_reason", lastErrorReason)
                    }
                    event.put("status", status)

                    // statistics を追加
                    val statistics = JSONObject()
                    // Seconds since this object was created, truncated: 125400 ms becomes 125.
                    statistics.put("runtime", (((now - startTimeMillis))/1000F).toInt()) // SDKの起動時刻からの経過時間（秒）
                    statistics.put("increment_count", incrementCount) // SDKの起動から送信成功したイベント数
                    statistics.put("failed_event_count", failedEventCount) // 最大リトライ回数に失敗したイベントの数
                    statistics.put("last_failed_event_id", lastFailedEventId) // 最後に失敗したイベントのid
                    statistics.put("last_failed_event_type", lastFailedEventType) // 最後に失敗したイベントのtype
                    statistics.put("last_latency", lastLatency) // 最後のリクエストのレイテンシ(秒)
                    statistics.put("last_event_id", lastEventId) // 最後に送信したイベントid
                    statistics.put("last_event_type", lastEventType) // 最後に送信したイベントtype
                    event.put("statistics", statistics)

                    // 統計を初期化
                    lastFailedEventId = ""
                    lastFailedEventType = ""
                    lastEventId = ""
                    lastEventType = ""
                    lastErrorReason = ""

                    jsonStr = root.toString()
                }
            }
        } catch (e: JSONException) {

        }
        return jsonStr
    }

    /**
     * Starts the HandlerThread on first call; every task in this object runs on its looper, which
     * is never quit here.
     */
    private fun getHandler(): Handler? {
        if (handler == null) {
            val handlerThread = HandlerThread("glossomAdsLibraryEvent")
            handlerThread.start()
            handler = Handler(handlerThread.looper)
        }
        return handler
    }

    /**
     * Drops the head record, resets the stored retry count, response code and timeout flag, then
     * moves on to the next event unless paused. Called after success, after the last retry, after
     * a hand-off to the retry queue and for blank URLs.
     */
    internal fun finishCurrentEvent() {
        // キューから対象のイベントを削除
        removeCurrentFromQueue()
        // 関連するデータを初期化
        GlossomAdsPreferencesUtil.setInt(
            AdfurikunSdk.appContext,
            "GlossomAdsLibrary",
            "eventRetry",
            0
        )
        GlossomAdsPreferencesUtil.setInt(
            AdfurikunSdk.appContext,
            "GlossomAdsLibrary",
            "response_code",
            GlossomAdsLoader.RESPONSE_CODE_UNKNOWN
        )
        GlossomAdsPreferencesUtil.setBoolean(
            AdfurikunSdk.appContext,
            "GlossomAdsLibrary",
            "is_timeout",
            false
        )
        // When paused, trackerStat stays PAUSE and no send is posted, so onResume decides what
        // runs next.
        if (trackerStat == TrackerStat.PAUSE) {
            // PAUSE中はretryを行わない
            return
        }
        trackerStat = TrackerStat.IDLE
        // 次のイベントへ
        getHandler()?.post(getSendEventTask())
    }

    /**
     * A single listener is created and cached, so every queued event's loader reports to the same
     * object.
     */
    private fun getLoaderFinishListener(): GlossomAdsLoader.OnLoaderFinishListener {
        loaderFinishListener?.let {
            return it
        }
        // Success finishes the event; a failure with a URL either hands the event to the retry
        // queue or starts a counted retry; a failure with no URL (including a null response) is
        // reported and dropped.
        val loaderFinishListener = object : GlossomAdsLoader.OnLoaderFinishListener {
            override fun finishLoad(response: GlossomAdsResponse?) {
                val eventUrl = response?.requestUrl ?: ""
                val eventResponseCode = response?.responseCode ?: 0
                val eventIsTimeout = response?.isTimeout ?: false
                val success = response?.isSuccess ?: false
                val errorMessage = response?.errorMessage ?: ""

                // Example: a request started 1500 ms ago gives a latency of 1.5.
                if (!eventUrl.isNullOrBlank()) {
                    lastLatency = ((System.currentTimeMillis() - requestStartTime)/1000F)
                }

                if (!eventIsTimeout && success) {
                    if (!eventUrl.isNullOrBlank()) {
                        incrementCount += 1
                        lastEventId = eventId
                        // lastEventType holds the request URL, which is also what statistics
                        // report as last_event_type.
                        lastEventType = eventUrl
                    }
                    // 本処理成功
                    eventListener?.let {
                        val decodedEventUrl = GlossomAdsUtils.decode(eventUrl)
                        if (!decodedEventUrl.isNullOrBlank()) {
                            it.onFinishEvent(decodedEventUrl, true, uniqueId)
                        } else {
                            LogUtil.detail(
                                Constants.TAG,
                                "send finish event failed. decoded url is null"
                            )
                        }

                    }
                    // 後処理
                    LogUtil.detail(
                        Constants.TAG,
                        "send event url = " + GlossomAdsUtils.decode(eventUrl)
                    )
                    finishCurrentEvent()
                } else {

                    LogUtil.detail(
                        Constants.TAG,
                        "failed to send event url = " + GlossomAdsUtils.decode(eventUrl) + ", reason = " + errorMessage
                    )
                    if (!eventUrl.isNullOrBlank()) {
                        // エラー理由追加
                        lastErrorReason = errorMessage
                        lastFailedEventId = eventId
                        lastFailedEventType = eventUrl
                        // retry処理
                        val retryInterval = getRetryInterval()
                        if (retryInterval > 0) {
                            // scheduleRetryEvent captures currentEvent before posting, which is
                            // needed because finishCurrentEvent right after clears it.
                            scheduleRetryEvent(errorMessage, retryInterval)
                            finishCurrentEvent()
                            return
                        }

                        // 本処理失敗
                        GlossomAdsPreferencesUtil.setInt(
                            AdfurikunSdk.appContext,
                            "GlossomAdsLibrary",
                            "response_code",
                            eventResponseCode
                        )
                        GlossomAdsPreferencesUtil.setBoolean(
                            AdfurikunSdk.appContext,
                            "GlossomAdsLibrary",
                            "is_timeout",
                            eventIsTimeout
                        )
                        // retry処理
                        scheduleRetry()
                    } else {
                        // 本処理失敗
                        eventListener?.let {
                            val decodedEventUrl = GlossomAdsUtils.decode(eventUrl)
                            if (!decodedEventUrl.isNullOrBlank()) {
                                it.onFinishEvent(decodedEventUrl, false, uniqueId)
                            } else {
                                LogUtil.detail(
                                    Constants.TAG,
                                    "send finish event failed. decoded url is null"
                                )
                            }
                        }
                        finishCurrentEvent()
                    }
                }
            }
        }
        // Cached so later sends reuse this instance.
        GlossomAdsEventTracker.loaderFinishListener = loaderFinishListener
        return loaderFinishListener
    }

    /**
     * Prefers an event that is already current, so a retried or injected event is sent before the
     * queue head; nothing is removed here.
     */
    @Synchronized
    private fun peekNextEvent(): JSONObject? {
        var event: JSONObject? = currentEvent
        if (event == null) {
            val queue = queue
            if (queue != null && queue.size > 0) {
                event = queue.peek()
            }
        }
        return event
    }

    /**
     * Reads the stored count through retryCount and writes it back one higher.
     */
    private fun incrementRetryCount() {
        val count = retryCount + 1
        GlossomAdsPreferencesUtil.setInt(
            AdfurikunSdk.appContext,
            "GlossomAdsLibrary",
            "eventRetry",
            count
        )
    }

    /**
     * A stored count above zero means a counted retry was under way when it was last saved;
     * initialize and onResume use this to resume it.
     */
    private fun isRetryPending(): Boolean {
        return retryCount > 0
    }

    /**
     * Read from storage on every access, so the value survives the fields of this object being
     * reset.
     */
    private val retryCount: Int
        get() = GlossomAdsPreferencesUtil.getInt(
            AdfurikunSdk.appContext,
            "GlossomAdsLibrary",
            "eventRetry",
            0
        )

    /**
     * Paused or offline; sendNextEvent and retryEvent both return early in that case.
     */
    private fun isUnavailable(): Boolean {
        return trackerStat == TrackerStat.PAUSE || !GlossomAdsUtils.isConnected(AdfurikunSdk.appContext)
    }

    /**
     * Returns the single stored instance so removeCallbacks matches what was posted.
     */
    private fun getRetryTask(): Runnable {
        return retryTask
    }

    private fun getSendEventTask(): Runnable {
        return sendEventTask
    }

    /**
     * currentEvent is cleared even when queue is null or the record is not found.
     */
    private fun removeCurrentFromQueue() {
        val event = currentEvent
        if (event != null) {
            queue?.remove(event)
        }
        currentEvent = null
    }

    /**
     * Counted retry with quadratic backoff for the head event. Offline it returns before touching
     * the count or state; otherwise it sets RUNNING so no other event starts during the wait.
     */
    internal fun scheduleRetry() {
        if (!GlossomAdsUtils.isConnected(AdfurikunSdk.appContext)) {
            return
        }
        trackerStat = TrackerStat.RUNNING
        val retryCount = retryCount
        incrementRetryCount()
        // Compares the count read before the increment, so failedEventCount grows once, when the
        // last allowed retry has failed.
        if (retryCount == maxRetryCount) {
            if (!eventUrl.isNullOrBlank()) {
                this.failedEventCount +=1
            }
        }
        if (retryCount < maxRetryCount) {
            if (!GlossomAdsUtils.isConnected(AdfurikunSdk.appContext)) {
                return
            }
            // With retrySleepTime 30 and maxRetryCount 5, reads of 0 to 4 wait 0, 30, 120, 270 and
            // 480 s; a read of 5 gives up, so an event is sent six times in all.
            val waitMillis = retryCount * retryCount * retrySleepTime * 1000
            LogUtil.detail(
                Constants.TAG,
                "wait before retry event(" + (waitMillis / 1000) + " sec)"
            )
            GlossomAdsHandlerUtils.postDelayed(getHandler(), getRetryTask(), waitMillis.toLong())
        } else {
            eventListener?.let {
                val decodedEventUrl = GlossomAdsUtils.decode(eventUrl)
                if (!decodedEventUrl.isNullOrBlank()) {
                    it.onFinishEvent(decodedEventUrl, false, uniqueId)
                } else {
                    LogUtil.detail(
                        Constants.TAG,
                        "send finish event failed. decoded url is null"
                    )
                }
            }
            finishCurrentEvent()
        }
    }

    /**
     * Runs after a backoff and re-sends currentEvent. When paused or offline it returns without
     * reposting itself; onResume schedules the retry again.
     */
    internal fun retryEvent() {
        if (isUnavailable()) {
            return
        }
        val retryCount: Int = GlossomAdsPreferencesUtil.getInt(
            AdfurikunSdk.appContext,
            "GlossomAdsLibrary",
            "eventRetry",
            0
        )
        val responseCode: Int = GlossomAdsPreferencesUtil.getInt(
            AdfurikunSdk.appContext,
            "GlossomAdsLibrary",
            "response_code",
            GlossomAdsLoader.RESPONSE_CODE_UNKNOWN
        )
        val isTimeout: Boolean = GlossomAdsPreferencesUtil.getBoolean(
            AdfurikunSdk.appContext,
            "GlossomAdsLibrary",
            "is_timeout",
            false
        )
        // The count passed on is the already incremented value, so the first retry reports 1.
        eventListener?.let {
            val decodedEventUrl = GlossomAdsUtils.decode(eventUrl)
            if (!decodedEventUrl.isNullOrBlank()) {
                it.onRetryEvent(decodedEventUrl, retryCount, responseCode, isTimeout, uniqueId)
            } else {
                LogUtil.detail(Constants.TAG, "retry event failed. decoded url is null")
            }
        }
        LogUtil.detail(
            Constants.TAG,
            "retry event request (url = " + GlossomAdsUtils.decode(eventUrl) + ", count = " + retryCount + ")"
        )
        sendCurrentEvent()
    }

    /**
     * Called from sendNextEvent with the previous current event after currentEvent has moved on.
     * GET or blank send types compare only the URL; POST compares URL and pramString.
     */
    private fun isSameAsCurrentEvent(event: JSONObject?): Boolean {
        if (event == null || currentEvent == null) {
            return false
        }
        var isEqual = false
        val sendType = eventSendType
        val sameUrl = event.optString("url", "") == eventUrl
        if (sendType.isNullOrBlank() || SEND_TYPE_GET == sendType) {
            // GETかNULLのときは、URL部分のみの比較
            isEqual = sameUrl
        } else {
            // POSTのときは、URLとパラメータを比較
            val sameParam = event.optString("pramString", "") == eventParams
            if (sameUrl && sameParam) {
                isEqual = true
            }
        }
        return isEqual
    }

    /**
     * Starts the next send when not RUNNING and not unavailable; the previous current event is
     * kept to detect a resend of the same request.
     */
    internal fun sendNextEvent() {
        if (TrackerStat.RUNNING == trackerStat || isUnavailable()) {
            return
        }
        val previousEvent = currentEvent
        currentEvent = peekNextEvent()
        if (currentEvent != null) {
            var sendEnabled = false
            // Example: last send at T and now T + 1000 ms for the same event, so the send is
            // deferred and the task reposted after 3000 ms.
            if (isSameAsCurrentEvent(previousEvent)) {
                val now = System.currentTimeMillis()
                if (now >= lastEventTime + 3000) {
                    sendEnabled = true
                }
            } else {
                sendEnabled = true
            }
            // 送信可否判断
            if (sendEnabled) {
                trackerStat = TrackerStat.RUNNING
                sendCurrentEvent()
            } else {
                trackerStat = TrackerStat.IDLE
                GlossomAdsHandlerUtils.postDelayed(getHandler(), getSendEventTask(), 3000)
                return
            }
        } else {
            // キューにイベントが無いのでフィールドをクリア
            clear()
        }
    }

    /**
     * Removes any pending retryEventTask before posting, so repeated calls leave one chain of the
     * task rather than several.
     */
    internal fun processRetryQueue() {
        val handler = getHandler()
        if (handler != null) {
            handler.removeCallbacks(retryEventTask)
            if (retryQueue != null && !retryQueue!!.isEmpty()) {
                handler.post(retryEventTask)
            }
        }
    }

    /**
     * Does not touch the queues, currentEvent or the stored retry count.
     */
    fun clear() {
        lastEventTime = 0
        trackerStat = TrackerStat.IDLE
    }

    /**
     * Empties both queues; currentEvent, statistics and the stored retry count are left as they
     * are.
     */
    fun clearEventData() {
        try {
            if (queue != null) {
                queue!!.clear()
            }
            if (retryQueue != null) {
                retryQueue!!.clear()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * These getters return null when there is no current event and "" when the key is absent.
     */
    val uniqueId: String?
        get() = currentEvent?.optString("uniqueId", "")
    /**
     * The params key is spelled "pramString" in every record this object writes and reads; all
     * places must keep the same spelling.
     */
    val eventParams: String?
        get() = currentEvent?.optString("pramString", "")

    val eventSendType: String?
        get() = currentEvent?.optString("sendType", "")

    /**
     * Stored as a string in the record; a non-numeric value falls back to 0.
     */
    val bodyCompression: Int
        get() {
            var bodyCompression = 0
            try {
                val bodyCompressionString = currentEvent?.optString("bodyCompression", "0") ?: "0"
                if (!bodyCompressionString.isNullOrBlank()) {
                    bodyCompression = bodyCompressionString.toInt()
                }
            } catch (e: Exception) {

            }
            return bodyCompression
        }

    val eventUrl: String?
        get() = currentEvent?.optString("url", "")

    /**
     * Parses the stored params as JSON and returns its "id"; unparsable params give "".
     */
    val eventId: String
        get() {
            var eventId = ""
            try {
                val paramString = currentEvent?.optString("pramString", "") ?: ""
                if (!paramString.isNullOrBlank()) {
                    val paramsObj = JSONObject(paramString)
                    eventId = paramsObj.optString("id", "")
                }
            } catch (e: JSONException) {

            }
            return eventId
        }

    /**
     * Seconds, as written by scheduleRetryEvent; -1 when absent or not an integer.
     */
    fun getFailedTime(): Int {
        var failedTime = -1
        try {
            val failedTimeString = currentEvent?.optString("failed_time", "-1") ?: "-1"
            if (!failedTimeString.isNullOrBlank()) {
                failedTime = failedTimeString.toInt()
            }
        } catch (e: Exception) {

        }
        return failedTime
    }

    /**
     * Milliseconds, since scheduleRetryEvent adds it directly to currentTimeMillis; -1 when absent
     * or unparsable.
     */
    fun getRetryInterval(): Long {
        var retryInterval = -1L
        try {
            val retryIntervalString = currentEvent?.optString("retry_interval", "-1") ?: "-1"
            if (!retryIntervalString.isNullOrBlank()) {
                retryInterval = retryIntervalString.toLong()
            }
        } catch (e: Exception) {

        }
        return retryInterval
    }

    fun getLastErrorReason(): String {
        var lastErrorReason = ""
        try {
            lastErrorReason = currentEvent?.optString("last_error_reason", "") ?: ""
        } catch (e: Exception) {

        }
        return lastErrorReason
    }

    /**
     * Queued send with default options; isDirect defaults to false in the overload it calls.
     */
    fun sendEvent(url: String?, jsonObject: JSONObject?) {
        sendEvent(url, jsonObject?.toString())
    }

    fun sendEvent(
        url: String?,
        jsonObject: JSONObject?,
        isDirect: Boolean,
        uniqueId: String? = null,
        bodyCompression: Int = 0,
        retryInterval: Long = 0L
    ) {
        sendEvent(url, jsonObject?.toString(), isDirect, uniqueId, bodyCompression, retryInterval)
    }

    /**
     * A blank URL is ignored without any listener call. The URL is macro-expanded first, and the
     * send type is always POST on both paths.
     */
    fun sendEvent(
        url: String?,
        params: String?,
        isDirect: Boolean = false,
        uniqueId: String? = null,
        bodyCompression: Int = 0,
        retryInterval: Long = 0L
    ) {
        if (!url.isNullOrBlank()) {
            val expandedUrl = expandMacros(url)
            if (isDirect) {
                // Runs on the caller's thread, bypassing the queue, retries and statistics.
                sendRequest(
                    SEND_TYPE_POST,
                    expandedUrl,
                    params,
                    bodyCompression,
                    uniqueId
                )
            } else {
                postSendEvent(
                    SEND_TYPE_POST,
                    expandedUrl,
                    "pramString",
                    params,
                    uniqueId,
                    bodyCompression,
                    retryInterval
                )
            }
        }
    }

    /**
     * Fires one request and reports its result under the expanded URL, not the decoded one used
     * for queued events.
     */
    private fun sendRequest(sendType: String, url: String, params: String?, bodyCompression: Int, uniqueId: String?) {
        eventListener?.onStartEvent(url, uniqueId)
        // A direct request reports only its own result. The queue's listener would finish or
        // retry the current queued event instead.
        val listener = object : GlossomAdsLoader.OnLoaderFinishListener {
            override fun finishLoad(response: GlossomAdsResponse?) {
                eventListener?.onFinishEvent(url, response != null && response.isSuccess && !response.isTimeout, uniqueId)
            }
        }
        val loader = if (SEND_TYPE_GET == sendType) {
            GlossomAdsDataLoader(
                listener,
                url,
                GlossomAdsLoader.HttpMethod.GET,
                GlossomAdsLoader.DEFAULT_READ_TIMEOUT_SEC,
                GlossomAdsLoader.DEFAULT_CONNECTION_TIMEOUT_SEC,
                bodyCompression
            )
        } else {
            GlossomAdsDataLoader(
                listener,
                url,
                GlossomAdsLoader.HttpMethod.POST,
                params,
                GlossomAdsLoader.DEFAULT_READ_TIMEOUT_SEC,
                GlossomAdsLoader.DEFAULT_CONNECTION_TIMEOUT_SEC,
                bodyCompression
            )
        }
        // A false load() result is reported as a failure at once.
        if (!loader.load()) {
            eventListener?.onFinishEvent(url, false, uniqueId)
        }
    }

    /**
     * Builds and stores the record on the handler thread, then always calls sendNextEvent, even
     * when queue is null or the add threw.
     */
    private fun postSendEvent(
        sendType: String,
        url: String,
        paramKey: String?,
        paramVal: String?,
        uniqueId: String?,
        bodyCompression: Int,
        retryInterval: Long
    ) {
        getHandler()?.post {
            try {
                if (queue != null) {
                    val map = HashMap<String, String>()
                    map["sendType"] = sendType
                    map["url"] = url
                    if (!uniqueId.isNullOrBlank()) {
                        map["uniqueId"] = uniqueId
                    }
                    // Params are stored only for POST with a non-blank key and value.
                    if (SEND_TYPE_POST == sendType && !paramKey.isNullOrBlank() && !paramVal.isNullOrBlank()) {
                        map[paramKey] = paramVal
                    }
                    // ボディ圧縮設定
                    map["bodyCompression"] = bodyCompression.toString()
                    // retry_interval パラメータ追加
                    map["retry_interval"] = retryInterval.toString()

                    // All values are strings in the record, which is why the getters parse
                    // bodyCompression, retry_interval and failed_time from text.
                    queue!!.add(JSONObject(map.toMap()))
                }
            } catch (e: Exception) {

            }
            // キューに存在する次の処理を実行する
            sendNextEvent()
        }
    }

    /**
     * Rebuilds the retry record captured at call time as a new main queue record; for POST it
     * refreshes sdk_time and sdk_time_ms and replaces the "event" object with an info event whose
     * resend_event_count is the given count.
     */
    private fun scheduleResendEvent(resendEventCount: Int) {
        val retryEvent = currentRetryEvent
        getHandler()?.post {
            try {
                val queue = queue
                if (retryEvent != null && queue != null) {
                    val map = HashMap<String, String>()
                    val sendType = retryEvent.optString("sendType")
                    map["sendType"] = sendType
                    map["url"] = retryEvent.optString("url")
                    val retryUniqueId = retryEvent.optString("uniqueId")
                    if (!retryUniqueId.isNullOrBlank()) {
                        map["uniqueId"] = retryUniqueId
                    }

                    // An empty pramString makes this constructor throw, and the catch leaves
                    // nothing queued.
                    val paramObj = JSONObject(retryEvent.optString("pramString", ""))

                    if (SEND_TYPE_POST == sendType && !paramObj.toString().isNullOrBlank()) {
                        val now = System.currentTimeMillis()
                        paramObj.put("sdk_time", now/1000)
                        paramObj.put("sdk_time_ms", now)

                        val eventInfoObj = JSONObject()
                        eventInfoObj.put("type", "info")

                        val extObj = JSONObject()
                        extObj.put("information_type", "resend_event")

                        val infoArr = JSONArray()
                        infoArr.put(JSONObject()
                            .put("key", "resend_event_count")
                            .put("value", resendEventCount.toString())
                        )
                        extObj.put("information", infoArr)
                        eventInfoObj.put("ext", extObj)
                        paramObj.put("event", eventInfoObj)

                        map["pramString"] = paramObj.toString()
                    }
                    // retry_interval is read from the main queue's currentEvent when this job
                    // runs, not from retryEvent; with no current event it is -1, and
                    // bodyCompression below also comes from currentEvent.
                    val retryIntervalString = currentEvent?.optString("retry_interval", "-1")
                    val retryInterval = if (retryIntervalString != null) {
                        retryIntervalString.toLong()
                    } else {
                        -1L // デフォルト値
                    }
                    // ボディ圧縮設定
                    map["bodyCompression"] = bodyCompression.toString()
                    // retry_interval パラメータ追加
                    map["retry_interval"] = retryInterval.toString()

                    queue.add(JSONObject(map.toMap()))
                    // キューに存在する次の処理を実行する
                    sendNextEvent()
                }

            } catch (e: Exception) {

            }
        }
    }

    /**
     * Copies the failed event into the retry queue with its error reason, failed_time in seconds
     * and next_retry_time in milliseconds. Example: retryInterval 60000 at time 1000000 ms gives
     * next_retry_time 1060000.
     */
    private fun scheduleRetryEvent(errorReason: String, retryInterval: Long) {
        val event = currentEvent
        val bodyCompression = bodyCompression
        getHandler()?.post {
            try {
                val retryQueue = retryQueue
                if (event != null && retryQueue != null) {
                    val map = HashMap<String, String>()
                    val sendType = event.optString("sendType")
                    map["sendType"] = sendType
                    map["url"] = event.optString("url")
                    val eventUniqueId = event.optString("uniqueId")
                    if (!eventUniqueId.isNullOrBlank()) {
                        map["uniqueId"] = eventUniqueId
                    }

                    val params = event.optString("pramString")

                    if (SEND_TYPE_POST == sendType && !params.isNullOrBlank()) {
                        map["pramString"] = params
                    }
                    // ボディ圧縮設定
                    map["bodyCompression"] = bodyCompression.toString()
                    // retry_interval パラメータ追加
                    map["retry_interval"] = retryInterval.toString()
                    map["last_error_reason"] = errorReason
                    val now = System.currentTimeMillis() / 1000
                    map["failed_time"] = now.toString()
                    val nextRetryTime = System.currentTimeMillis() + retryInterval
                    map["next_retry_time"] = nextRetryTime.toString()

                    // processRetryQueue restarts retryEventTask so the new record is picked up.
                    retryQueue.add(JSONObject(map.toMap()))
                    processRetryQueue()
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Only "GET" or "POST" replace the default; any other value keeps the current one.
     */
    fun initialize(defaultSendType: String) {
        if (!defaultSendType.isBlank() && (defaultSendType == SEND_TYPE_GET || defaultSendType == SEND_TYPE_POST)) {
            this.defaultSendType = defaultSendType
        }
        initialize()
    }

    /**
     * Resets state to IDLE and replaceParams to an empty map, discarding earlier entries. Queues
     * are created only once; when a counted retry was pending, the head becomes currentEvent
     * again. Nothing is sent from here.
     */
    fun initialize() {
        trackerStat = TrackerStat.IDLE
        replaceParams = HashMap()

        if (queue == null) {
            queue = GlossomAdsFileBasedQueue.getInstance("event", AdfurikunSdk.appContext)
        }
        if (retryQueue == null) {
            retryQueue =
                GlossomAdsFileBasedQueue.getInstance("retry_event", AdfurikunSdk.appContext)
        }
        if (isRetryPending()) {
            currentEvent = peekNextEvent()
        }
    }

    /**
     * Cancels posted sends, backoffs and retry-queue runs. A request already in flight still
     * finishes, but finishCurrentEvent will not post the next send while paused.
     */
    fun onPause() {
        val handler = getHandler()
        if (handler != null) {
            handler.removeCallbacks(getSendEventTask())
            handler.removeCallbacks(getRetryTask())
            handler.removeCallbacks(retryEventTask)
        }
        trackerStat = TrackerStat.PAUSE
    }

    fun onResume() {
        if (isRetryPending()) {
            // The pending retry was counted when it was scheduled, and scheduleRetry counts it
            // again, so the count goes back one first. Offline, scheduleRetry counts nothing.
            if (GlossomAdsUtils.isConnected(AdfurikunSdk.appContext)) {
                GlossomAdsPreferencesUtil.setInt(AdfurikunSdk.appContext, "GlossomAdsLibrary", "eventRetry", retryCount - 1)
            }
            // Example while online: a stored count of 2 is written as 1, scheduleRetry reads 1,
            // stores 2 and waits 30 s with the default retrySleepTime.
            scheduleRetry()
        } else {
            // No retry pending, so sending resumes from the queue head.
            trackerStat = TrackerStat.IDLE
            getHandler()?.post(getSendEventTask())
        }
        // Restarts the retry queue chain that onPause cancelled.
        processRetryQueue()
    }

    /**
     * Replaces the current record without touching the queue; the next sendNextEvent sends it
     * because peekNextEvent prefers currentEvent.
     */
    fun setCurrentEvent(currentEvent: JSONObject?) {
        this.currentEvent = currentEvent
    }

    fun setMaxRetryCount(maxRetryCount: Int) {
        this.maxRetryCount = maxRetryCount
    }

    /**
     * A null argument is ignored; otherwise all entries are replaced.
     */
    fun setReplaceParam(replaceParam: HashMap<String, String>?) {
        if (replaceParam != null) {
            replaceParams?.clear()
            replaceParams?.putAll(replaceParam)
        }
    }

    fun addReplaceParam(key: String, value: String) {
        replaceParams?.put(key, value)
    }

    fun removeReplaceParam(key: String?) {
        replaceParams?.remove(key)
    }

    fun setRetrySleepTime(retrySleepTime: Int) {
        this.retrySleepTime = retrySleepTime
    }

    fun setGlossomAdsEventListener(listener: GlossomAdsEventListener?) {
        eventListener = listener
    }

    /**
     * A blank src gives "". Each key is replaced everywhere it occurs by its encoded value; the
     * keys come from a HashSet with no fixed order, so keys that overlap can give different
     * results.
     */
    private fun applyReplaceParams(
        src: String?,
        replaceParams: HashMap<String, String>?
    ): String {
        var result = ""
        if (!src.isNullOrBlank()) {
            result = src
            if (replaceParams != null) {
                val replaceKeys: MutableSet<String> = HashSet()
                for (key in replaceParams.keys) {
                    replaceKeys.add(key)
                }
                for (key in replaceKeys) {
                    result = result.replace(
                        key,
                        GlossomAdsUtils.encode(replaceParams[key])
                    )
                }
            }
        }
        return result
    }

    /**
     * onStartEvent comes before a send, onRetryEvent before each counted retry, and onFinishEvent
     * once per event with its success flag; queued events report the decoded URL.
     */
    interface GlossomAdsEventListener {
        fun onStartEvent(
            url: String?,
            uniqueId: String?
        )

        fun onRetryEvent(
            url: String?,
            retryCount: Int,
            responseCode: Int,
            isTimeout: Boolean,
            uniqueId: String?
        )

        fun onFinishEvent(
            url: String?,
            isSuccess: Boolean,
            uniqueId: String?
        )
    }

}

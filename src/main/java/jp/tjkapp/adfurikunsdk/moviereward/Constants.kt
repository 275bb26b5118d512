/*
 * Gathers the SDK's fixed values into the companion object of an otherwise empty class, so callers
 * read them as Constants.NAME without creating an instance. The values fall into groups: string
 * identifiers, display names and class-name strings for ad networks; numeric type codes; paired
 * on/off flag values; preference-file key names; time intervals, limits and defaults; and two long
 * encoded string constants. Nothing here holds state or runs code, so there is no call order to
 * respect. Every member is a const val, so each value is fixed when the code is built and copied
 * into the code that reads it; code built separately keeps an old value until it is rebuilt.
 */
package jp.tjkapp.adfurikunsdk.moviereward

/**
 * The class body declares only the companion object, so an instance carries nothing of its own,
 * and every value is reached through the class name.
 */
class Constants {

    companion object {

        // TAG
        const val TAG = "adfurikun"

        // AD Net work ID
        const val OWN_COMPANY_ADS_NAME = "Own Company Ads"
        /**
         * "9998" starts with "9", the same character as OWN_COMPANY_AD_TAG_PREFIX, while every
         * network key in this object starts with "6", from "6000" up to "6102".
         */
        const val OWN_COMPANY_ADS_KEY = "9998"
        /**
         * The three tag prefixes are single-character strings ("1", "8", "9"), all distinct from
         * each other and from the "6" that begins every network key.
         */
        const val BANNER_TAG_PREFIX = "1"
        const val JS_TAG_PREFIX = "8"
        const val OWN_COMPANY_AD_TAG_PREFIX = "9"

        const val UNITYADS_NAME = "UnityAds"
        /**
         * Three separate key strings share one display name and one class-name string, so code
         * that compares a key against this network must test KEY, KEY2 and KEY3 individually.
         */
        const val UNITYADS_KEY = "6001"
        const val UNITYADS_KEY2 = "6030"
        const val UNITYADS_KEY3 = "6031"
        /**
         * Each *_LIBRARY value is a fully qualified class name written as a plain string, so a
         * class that is renamed or moved in its library is not caught when this code is built.
         */
        const val UNITYADS_LIBRARY = "com.unity3d.ads.UnityAds"

        const val TAPJOY_NAME = "Tapjoy"
        const val TAPJOY_KEY = "6005"
        const val TAPJOY_LIBRARY = "com.tapjoy.Tapjoy"

        const val MAIO_NAME = "Maio"
        const val MAIO_KEY = "6004"
        const val MAIO_KEY2 = "6100"
        const val MAIO_KEY3 = "6101"
        const val MAIO_KEY4 = "6102"
        const val MAIO_LIBRARY = "jp.maio.sdk.android.MaioAds"

        const val VUNGLE_NAME = "Vungle"
        const val VUNGLE_KEY = "6006"
        const val VUNGLE_LIBRARY = "com.vungle.warren.Vungle"

        const val FIVE_NAME = "Five"
        const val FIVE_KEY = "6008"
        const val FIVE_KEY2 = "6070"
        const val FIVE_KEY3 = "6071"
        const val FIVE_KEY4 = "6072"
        const val FIVE_LIBRARY = "com.elvovia.ad.FiveAd"

        const val APPLOVIN_NAME = "Applovin"
        const val APPLOVIN_KEY = "6000"
        const val APPLOVIN_KEY2 = "6011"
        const val APPLOVIN_KEY3 = "6012"
        const val APPLOVIN_KEY4 = "6013"
        const val APPLOVIN_KEY5 = "6014"
        const val APPLOVIN_KEY6 = "6015"
        const val APPLOVIN_LIBRARY = "com.applovin.sdk.AppLovinSdk"
        const val APPLOVIN_API_KEY = "YOUR_APPLOVIN_SDK_KEY"

        const val NEND_NAME = "Nend"
        const val NEND_KEY = "6009"
        const val NEND_KEY2 = "6080"
        const val NEND_KEY3 = "6081"
        const val NEND_KEY4 = "6082"
        const val NEND_LIBRARY = "net.nend.android.NendAdVideo"

        const val ADMOB_NAME = "AdMob"
        const val ADMOB_KEY = "6019"
        const val ADMOB_LIBRARY_REWARD = "com.google.android.gms.ads.rewarded.RewardedAd"
        /**
         * Two different fully qualified view class names are kept for one network, one in the
         * doubleclick package and one in the admanager package.
         */
        const val ADMOB_LOWER_LIBRARY_AD_VIEW = "com.google.android.gms.ads.doubleclick.PublisherAdView"
        const val ADMOB_HIGH_LIBRARY_AD_VIEW = "com.google.android.gms.ads.admanager.AdManagerAdView"
        const val GAM_NAME = "Google Ads Manager"
        const val GAM_KEY = "6060"

        const val PANGLE_NAME = "Pangle"
        const val PANGLE_KEY = "6017"
        const val PANGLE_KEY2 = "6090"
        const val PANGLE_KEY3 = "6091"
        const val PANGLE_KEY4 = "6092"
        const val PANGLE_LIBRARY = "com.bytedance.sdk.openadsdk.TTAdSdk"

        const val ADCOLONY_NAME = "AdColony"
        const val ADCOLONY_KEY = "6002"
        const val ADCOLONY_LIBRARY = "com.adcolony.sdk.AdColony"

        const val AMOAD_NAME = "AMoAd"
        const val AMOAD_KEY = "6010"
        const val AMOAD_LIBRARY = "com.amoad.AMoAdInterstitialVideo"

        const val FAN_NAME = "Facebook Audience Networks"
        const val FAN_KEY = "6016"
        const val FAN_KEY2 = "6040"
        const val FAN_KEY3 = "6041"
        const val FAN_LIBRARY = "com.facebook.ads.AdSettings"

        const val FIVE_CUSTOM_NAME = "Five Custom"
        const val FIVE_CUSTOM_KEY = "6018"
        const val FIVE_CUSTOM_LIBRARY = "com.elvovia.ad.FiveAdNative"

        // movie type
        const val WALL_TYPE_NONE = 0
        /**
         * The unknown marker is -1, outside the positive codes 12, 14 and 15, and it also differs
         * from WALL_TYPE_NONE (0), so "unknown" and "none" can be told apart.
         */
        const val MOVIE_TYPE_UNKNOWN  = -1
        const val MOVIE_REWARD_TYPE = 12
        const val MOVIE_INTER_TYPE = 14
        const val MOVIE_NATIVE_TYPE = 15


        // movie play type
        const val AUTO_LOAD = 1
        /**
         * AUTO_LOAD is 1 and PASSIVE_LOAD is 2, so 0 matches neither load mode.
         */
        const val PASSIVE_LOAD = 2

        // banner frame type
        const val BANNER_KIND_UNKNOWN = -1
        /**
         * All nine banner kind codes are distinct (-1, 0, 7, 9, 17, 21, 23, 24, 26). The OLD and
         * MID codes all lie below 21 and the NEW and NATIVE codes at 21 or above, so a range test
         * at 21 separates the two groups.
         */
        const val BANNER_OLD_TYPE = 0
        const val BANNER_INTER_OLD_TYPE = 9
        const val BANNER_RECTANGLE_MID_TYPE = 7
        const val BANNER_RECTANGLE_OLD_TYPE = 17

        const val BANNER_NEW_TYPE = 21
        const val BANNER_INTER_NEW_TYPE = 23
        const val BANNER_NATIVE_TYPE = 24
        const val BANNER_RECTANGLE_NEW_TYPE = 26
        /**
         * MAX and MIN bound an inclusive span of 0 to 1000.
         */
        const val DEFAULT_IMAGE_AD_SETTING_MAX = 1000
        const val DEFAULT_IMAGE_AD_SETTING_MIN = 0
        const val DEFAULT_THRESHOLD = 10

        const val JS_TAG_KEY = "Banner"
        const val JS_TAG_NAME = "Banner"

        const val SEND = 1
        const val NO_SEND = 0

        /**
         * The polarity here is reversed from SEND/NO_SEND and the ENABLE_/DISABLE_ pairs: AD_CHECK
         * is 0 and NO_AD_CHECK is 1, so a value of 1 means "on" for SEND but "off" for the ad
         * check.
         */
        const val AD_CHECK = 0
        const val NO_AD_CHECK = 1

        /**
         * The levels run from 1 (ALL) to 3 (LOW), so a larger number names a lower level.
         */
        const val EVENT_LEVEL_ALL = 1
        const val EVENT_LEVEL_MEDIUM = 2
        const val EVENT_LEVEL_LOW = 3

        // ENCODE_CHARSET
        const val ENCODE_CHARSET = "UTF-8"

        // BG_COLOR
        const val DEFAULT_BG_COLOR = "ffffff"

        const val LIGHT_DEFULAT = 0
        const val LIGHT_NATIVE = 1

        // マニフェストメタデータのキー名
        const val APPLOVIN_META_NAME = "applovin.sdk.key"
        /**
         * This limit and the one on the next declaration are both 18.
         */
        const val APPLOVIN_WRITE_EXTERNAL_STORAGE_MAX_API_VERSION = 18

        const val VUNGLE_WRITE_EXTERNAL_STORAGE_MAX_API_VERSION = 18

        // 設定ファイル
        const val PREF_FILE = "adfurikun_adpref.dat"

        const val CONNECTION_MOBILE = 0
        const val CONNECTION_WIFI = 1

        // 設定ファイルのキー値
        // セッションID
        const val PREF_KEY_SESSION_ID = "session_id"
        // 広告ネットワークの状態
        const val PREF_KEY_ADNW_STATE = "adnw_state"
        // [内部広告用]動画表示回数系
        const val PREF_KEY_INHOUSE_AD_FREQUENCY = "inhouse_ad_frequency"
        // [内部広告用]最後に動画表示した日付
        const val PREF_KEY_INHOUSE_AD_LAST_IMP_DATE = "inhouse_ad_last_imp_date"
        // [内部広告用]動画表示した事があるユーザ広告IDリスト
        const val PREF_KEY_INHOUSE_AD_USER_AD_ID_SET = "inhouse_ad_user_ad_id_set"
        // クラッシュフラグ
        const val PREF_KEY_ADF_CRASH_FLG = "adf_crash_flg"
        // ベースのトラッキングID
        const val PREF_KEY_ADF_TRACKING_ID = "adf_tracking_id"
        // 広告キャッシュの作成モードの状態
        const val PREF_KEY_ADF_AUTO_LOAD_MODE_CACHE = "adf_auto_load_mode_cache"
        // 再生ポイント(ユーザ)のキャッシュ
        const val PREF_KEY_ADF_PLAYED_POINT_CACHE = "adf_played_point_cache"
        // 広告表示の最終時間
        const val PREF_KEY_AD_LAST_TIME = "ad_last_time_"
        // テストモード
        const val PREF_KEY_TEST_MODE = "test_mode"
        /**
         * Test-mode values are 0 for test, 1 for product and -1 for "no setting", which lies
         * outside both real modes.
         */
        const val PREF_TEST_MODE_TEST = 0
        const val PREF_TEST_MODE_PRODUCT = 1
        const val PREF_TEST_MODE_NO_SETTING = -1

        // 通知URL
        const val PREF_KEY_SEVERE_EVENT_URL = "severe_event_url"

        const val GETINFO_FILE = "adfurikun_getinfo.dat"

        // 15分経過
        const val DEFAULT_CHECK_EXPIRED_INTERVAL = 15 * 60 * 1000.toLong()

        /**
         * Unlike the neighbouring intervals, this value has no "* 1000" factor and no Long type;
         * it is a plain Int 60.
         */
        const val MIN_NEXT_LOAD_INTERVAL = 60

        /**
         * The information and error type values are lowercase snake_case strings.
         */
        const val INFORMATION_TYPE_APPLICATION_STATE = "application_state"
        const val INFORMATION_TYPE_EVENT_SEND_ERROR = "event_send_error"
        const val INFORMATION_TYPE_UI_HIERARCHY = "ui_hierarchy"
        const val INFORMATION_TYPE_IMAGE_REWARD_DOWNLOAD = "image_reward_download"
        const val INFORMATION_TYPE_PLAYED_INTERVAL = "played_interval"
        const val INFORMATION_TYPE_PLAYED_POINT = "played_point"
        const val INFORMATION_TYPE_IMAGE_REWARD_UI = "image_reward_ui"
        const val INFORMATION_TYPE_RESUME_ADNETWORK = "resume_adnetwork"
        const val INFORMATION_TYPE_CHECK_ADNW_AFTER_GETINFO = "check_adnw_after_getinfo"
        const val INFORMATION_TYPE_APPLICATION_LOG = "application_log"

        const val ERROR_TYPE_SUSPEND_ADNETWORK = "suspend_adnetwork"

        /**
         * The defaults are 20 for the maximum cache count, 2 for the pre-init number and 3 for the
         * network timeout.
         */
        const val DEFAULT_MAX_CACHE_COUNT = 20
        const val DEFAULT_PRE_INIT_NUM = 2

        const val DEFAULT_ADNW_TIMEOUT = 3

        const val ADFURIKUN_VERSION = "3.14.0"


        /**
         * Calling 1000.toLong() makes the whole product a Long: 60 * 1000L gives 60000L. The same
         * pattern gives 900000L for the 15-minute interval above (15 * 60 * 1000), which matches
         * its comment in milliseconds.
         */
        const val DEFAULT_LOAD_FAILED_RETRY_INTERVAL = 60 * 1000.toLong()
        /**
         * FIXED is 1 and INCREASE is 2. MAX_RETRY_COUNT caps the count at 10, and
         * MAX_RETRY_INTERVAL is 60000L, the same value as DEFAULT_LOAD_FAILED_RETRY_INTERVAL.
         */
        const val LOAD_FAILED_RETRY_MODE_FIXED = 1
        const val LOAD_FAILED_RETRY_MODE_INCREASE = 2
        const val MAX_RETRY_COUNT = 10
        const val MAX_RETRY_INTERVAL = 60 * 1000.toLong()


        const val PARAM_KEY_USER_AD_ID = "user_ad_id"
        const val PARAM_KEY_ALL_ZONES = "all_zones"
        const val PARAM_KEY_AD_MOB_PARAMETER = "parameter"
        const val PARAM_KEY_IMAGE_URL = "image_url"

        const val LOCALE_JA = "ja"
        const val LOCALE_EN = "en"
        /**
         * DEFAULT_LOCALE is defined through LOCALE_EN rather than its own literal, so changing
         * LOCALE_EN also changes the default.
         */
        const val DEFAULT_LOCALE = LOCALE_EN

        /**
         * The result strings are case-sensitive as written ("Cached", "OK", "NG"), so an equality
         * test must match that exact casing.
         */
        const val RESULT_CACHED = "Cached"
        const val RESULT_OK = "OK"
        const val RESULT_NG = "NG"

        const val RESULT_BACKGROUND = "background"
        const val RESULT_FOREGROUND = "foreground"
        const val RESULT_DISPLAYED_CLOSE_BUTTON = "displayed_close_button"

        /**
         * The folder value begins and ends with a slash, so plain string concatenation can place
         * it between a base path and a file name without adding separators.
         */
        const val ADFURIKUN_FOLDER = "/adfurikun/"


        /**
         * Body encodings are 0 for no compression and 1 for gzip.
         */
        const val EVENT_BODY_UNCOMPRESSED = 0
        const val EVENT_BODY_GZIP = 1

        const val NATIVE_AD_ENABLE_API_VERSION = 14


        const val FILLER_FILE = "filler.html"

        /**
         * 4 * 1000.toLong() yields 4000L, following the same Long-making pattern as the retry
         * interval.
         */
        const val SETUP_WORKER_INTERVAL = 4 * 1000.toLong()
        /**
         * The hybrid defaults are 0L and 100L, written with toLong() so that both are Long rather
         * than Int.
         */
        const val DEFAULT_HYBRID_RATIO = 0.toLong()
        const val DEFAULT_HYBRID_WATER_FALL = 100.toLong()

        /**
         * The explicit ": Long" type lets the plain literal 1000 be stored as a Long without
         * calling toLong().
         */
        const val DEFAULT_VIMP_TIMER_INTERVAL:Long = 1000
        const val DEFAULT_VIMP_DISPLAY_TIME:Long = 1000
        /**
         * The pixel rate (50) and the pixel count (10) are declared Int, unlike the two Long
         * timing values above them.
         */
        const val DEFAULT_VIMP_PIXEL_RATE:Int = 50
        const val DEFAULT_CHECK_PIXEL_COUNT:Int = 10

        const val DEFAULT_UI_HIERARCHY_CLOSING_TIMING: Long = 2000

        const val PASS_DEVICES_AMAZON = "Amazon"

        // 再生ポイント取得状態
        const val CAPTURE_TIMING_BEFORE_PLAYING = "before playing"
        /**
         * The capture-timing values are readable phrases that contain spaces, so they must be
         * compared exactly, including the words "after closing".
         */
        const val CAPTURE_TIMING_PLAYING = "playing"
        const val CAPTURE_TIMING_AFTER_PLAYING = "after closing"

        /**
         * DISABLE_CHECK_AD_VIEW (0) is declared apart from its partner ENABLE_CHECK_AD_VIEW (1)
         * two declarations below.
         */
        const val DISABLE_CHECK_AD_VIEW = 0

        /**
         * The right side, 60 * 1000, is an Int constant expression. Because the declared type is
         * Long and 60000 fits, Kotlin stores it as 60000L without toLong().
         */
        const val DEFAULT_RETURN_DURING_LOADING_TIME: Long = 60 * 1000

        const val ENABLE_CHECK_AD_VIEW = 1
        /**
         * Each ENABLE_/DISABLE_ pair uses 1 for enabled and 0 for disabled.
         */
        const val DISABLE_GENERATE_MISSING_CALLBACK = 0
        const val ENABLE_GENERATE_MISSING_CALLBACK = 1
        const val ENABLE_SEND_RETRY_INFO = 1
        const val DISABLE_SEND_RETRY_INFO = 0
        const val ENABLE_AVAILABILITY_CHECK = 1
        const val DISABLE_AVAILABILITY_CHECK = 0
        const val ENABLE_INITIALIZE_CACHED_DATA = 1
        const val DISABLE_INITIALIZE_CACHED_DATA = 0

        const val DEFAULT_ENOUGH_FREE_SPACE = 50

        /**
         * A tracking ID may have at most 10 keys, each key at most 50 characters long and each
         * value at most 100.
         */
        const val TRACKING_ID_MAX_KEY_LENGTH = 50
        const val TRACKING_ID_MAX_VALUE_LENGTH = 100
        const val TRACKING_ID_MAX_KEY_NUM = 10

        const val PRIVACY_POLICY_ICON =
            "iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAAL90lEQVR4AbVZBVRcSdPtz2Xdd+PuLkRxIkjcBYisu7tr3D24hfBj6x53wbLEE2zCMMjgMsLcv+4H6cNGyGqfcx8v3dW37uuuapmoX1IA/FXwN4EiQkN3/ttoLHIrLja/UVJamlBaWppqNpeWlJSY6wm+s45ttKFt6M6d/xYoglyNnOpGuKHBsWPH/iFQxLlzOT2KikqWlZjNF0rLKlBsrsaZC4XYe/gCEr9KQ0T8YRB8Zx3baENb9jFJX3IIFKG5m8F1G/iFjVCnT+e2MJmKNsnIWMsq6rDn0HksWr/DMfHJeNs/xkdalXuYXeBQnmEg+M66v0sbbWjLPuxLDnKRU6D9/NoR1NOZYzAGlJSUmkke/0UKpj2dYFWjw+1qbISjx/RojAjYBrd5sXCbfwWkjm20oS37sC85yEXOHIMpQKAI7fMKNCvuUn5RkMVaj4PHL2LOC0lW5RLm6Dw1Gs6BsXBtFDBk7jY4XQdsow1t2Yd9yUEucpKbPgSKoO9mBcaJgUBJ+YvRVPKVxQZExh+xqTER9naTo+AuIzMyIJaOfxPYlxzkIie56YO+6FOgNVyGfmkaB/nSoaq2Hos27rAo1zAHiV1kFJzmaGe/GeQgFznJvVh80Bd9ChRBLVeOoK7MkyGvs6FB3Mgwh8eC7Rjmr6fsDwG5yEluNTIU9EWf9C24SqBO9xxDsX+NxYEITqtbgzgS/pmgD/qiT/q+mGMKEGhNWm2KpL2xuMy871iWxEe4ncEtX9mELAZDBcP8G8B/E1c5ZZ22E8zVYH+2yTQTl+0aEkmNDbfTt0k0UItAUZvOHEOBeVNRuRWzn0+ytpcgdg7UMddANicaTrMi0GdqGPpPD8eQ2ZFSH32FSNrFYPDsKPSbHi62oegzJUQQzL8YMD0Uw2dHwDUgCi4B0eyPwWLPmOwgPumbGqhFoKiND5V5ztjDWFRui/08Dco1tN59/nYtjk6dxOGgGWHoNG4j+k9aj57j16P7hC0UfIXIBnEDRUj/yZvQZ/xa9PZbRaCX4AGvFVD9l0J1FDivxYjZ4RjpL9yzo5nd9O2ghoLiCis1CZTiw2AqW2Yqs2Pq04nWrlOjMKLJUkIBznMjofqtwLc/psi2VYkCkxlvL0oQJ+vgHBCtp2u4TGn3KWEYHRiMs+cNKCouQ76xWCM7x4j0E+fx5bdH8PpHEnu9FuNfozYIf4SEQDToe6os5tRCTQKluPHnF1Vc+OFAFrjac2qbTtkI/2i089sC38CNqK6uxeVy+NgpqA6L4CLk/AjaU2CnCcHwCdyMqqoaNFfq6+txIvMiZj++VTJ5NUWKrxjREGanFmriAUNlGUvdjOY6fLBup0MC1cF4EGc69twkXlTnpYiO2wkWu90OFgqY9ehmPOC9CcPl653kYxoEBmGs/wbZysrAUlxciu0JO5D42V589+MxikJtbZ0WWlFRhSdfjYByXQvP+dGSoGEOaqEmalOGwuo38opsGP9Egq1n496qA54jMzMUasRSXMy6BBabzQa7fD1LXOIeqDaL4RYYJbEXrQV6U6C5HCxZ2Zeg1PNQ934A1f4TmdaP8eCzQTh5OluLzDOYcJfHcgyeHoLe0yNBLXnFNlCbMhRXJ6SdLcOtcvIYTnFNRo+ZpoavwTuL4sApYdl3IBU5uUaw5OQV4Fa3ZRgwLRhD51BgtBZobhRI294+y+A8Kxiu/uFwnhMmnKugur8v4vO1yKCI70T8CnjMi8Et4yOsaWdLKTBBGYpqUr87kAvlEWp3bbKdMa5c/COhWnyC/Yd+0kSPP78OX393ECwOhwPvLfk/qMGr5GOiwEDvNP5qgS09l2HgtBAM4WowKwqjF0RJ/C7G8nVJmjct4zxUjyXwnCdt7iF2aqI2lWuqLon5/CcKdLjq5YXxFI22vpvhG7ABZeWVYCkwFUPd+RI+WBKjiQ8clr73fyyjEyGjGCUCt14lsJXXci49HOWGxVnsWnpvBGO4sqoaLIZLhejsvQoj5oSLlhAHNVGbyjHV1G/dfhzKKxSu82MZ7A3JEcivXIqI2B1aTNJnEnPqMahur+tpLpcgn7xwI9r4boKzrGkdmxM4tzHb5W/HcVvgPXedtjMVmjF08tqGmB8VAmqiNpVdUFu/5X8CwxyXBTI5hs0Kgxq0GOcuGMBisVrx4ZJITF+wAl5TP8YPOw5r4cxw1XEJPAIj0YGOmx9BERiFVj6bMPWhjcximvFciB6+q2SnCedgOagpu0AEyqMk6vNMKM/QegrUySEr/esfxurk4PLC5aGuzoJagfyVuoa2bBFxs+tSDJkRjM7jKXD9zwS28GQihcCpMQY9GGdOK/Du4u1gHLP8dPIiVN/GGPQMqY+WKaY2lV1oSf16fx4FMkmgk6PdIuzZn6GTofniADNdDV2FPpO2YOzcnwvs5bMczrND4C4j7BYQgd4TN0Op15GSdlYzxCZI+HRaitELYxiDdmqiNpVlqks4eroCd0lqc5lhcnCafCQ5eBtjKS2twKoNiVi6JlEyLxkrN3wqiRKLz77cpx0w09UDH6HfpI0icN0V6+ArUF0WQXVdCtXyE9zmsghff3+EH675PWauQxfZ350DYnDXhAgrNVGbOptf++Z5E+Ani2OPaVHwmh8jybEMYTE/auc796Q2LLaDl8s0rIAauBLqro/l3x+gSHYKFma6X+B6qBEr4BewXgSW6cxfujoOqzd9itDo7/HdjmPcl9mkQ+eTlYlQ/VfICEehx7RIjBMt1HS+wPKGOpVX6XaxsB5vr9nt+IePJAq3tqErZefI19P7hsSicluD0fOjwHYXydaxCyKh2izCjt2p2llM/G4o9QEmLtgIZveNirGgRNbReKgByzFSlpeRMnp/9Q5zUAs1ncqqdFM8LJwzWi58sTcPt/uF2+/0DcaL7yXozf7MuTwo15UYJFnIIGcSDZY45TFJuW7AS+9tB235IafO5MoIroR34BZw2bDZ7KipqQOTqrqmFgyZPFnvjhw/jS1h36K7zyqoIavkoBCOwZI8IwO3cS+2f7HXAGoKDc36t5KHOmWoW3ahGJj0VKK19fhQTHgkCg+/vA0PvRgFvwUh6D4xqPGAqs99DYfNmRLwkhRzngoHbRe+KKdmyeSBU7ci4JlILHw+HPOfCQHh/0QQGNftRkt4tJd47L4cvScHgQnJMyTPAN0lxKiBWs7k1y0TKMXHocySHqeNVltIMneU4HonEfOfsVtxm/cWdJscwh3imqdn1jnNikSrcUG4VWzv9g3CQBE9SNDCT+rGbMZtYzbi1tEbcffYTdxluNxQlGwE0eDWSA5+uOxi3OIcocmZOFNgs1KTQOl7aGZu3abzRcD055Kt3aZEymWGV0NueRTS/P2Dds4C/uWRn+C7hnAQ5OJu0vRO4sT+vNSLT/qmBmoRKGrTl6Z9p4tanLpkN3910AjlHWbnkjOU100trBnQEe2ugNMVuNZFiz54gqfPrw8WgBr2pRS1EChqa7x24h8ClXKx1j+3ElgXm2bjhu02/8+/dtIHfdEnfVODQGviC6FHMi27LiivGnh77X6Lcg0CCYb+CRd3cpKbPuiLPulbcO1fFt6VSoEiMnJtX10saxDJr+MUME7+qJ8+yDVcOMlNH/RFnwJFNNXCh0ZcHP4mUFL+ki4dcqqAtbEZtr9JfHSRIGamkfi3imNfcpCLnOTOqQToiz4FWsNl8NEU+iJPpGRbg7IqgM8OFGLac59aZQlycDvkCDjPi9Vina4FLYq228E+7Kvcgx3k+lw4s8oZc9YggSJu9PObRtOvOHrR6n/C4DCfLAS2JJ3GxKeSrGpsqP1W2RZ7T5djvn+DAJcrwLrh0kYb2rIP+5KDXOQ8fL42QKCIpj6bG0ENxoFeglKqW6Tk2jelX4ItU8jjdxfgtdX7HL6PJ9payclDeYXYBQ41OgQE31nHNtrQln0yTQA5yPWdLCUCRR865q4BPpqDTndiT2Zlj5Tc+mXpBlw4YQTSLgE7My2I32PCluSzWBWTAYLvrGMbbWjLPuxLDoEiNHcz4OOG4Fc2/eWTm/jRLJtbSi7eFMcJ6flIlZEpSTOgnuA769hGG9qyj0ARcb/ivyH+H6dai8N+kbnMAAAAAElFTkSuQmCC"

        /**
         * The custom limits use the same key length (50) and value length (100) as the tracking-ID
         * limits, but allow up to 50 keys instead of 10.
         */
        const val CUSTOM_MAX_KEY_NUM = 50
        const val CUSTOM_MAX_KEY_LENGTH = 50
        const val CUSTOM_MAX_VALUE_LENGTH = 100

        /**
         * 3 * 1000.toLong() gives 3000L. PREPARE_MAX_NUM is 2 and PREPARE_MAX_RETRY_COUNT is 5.
         */
        const val CHECK_PREPARE_INTERVAL = 3 * 1000.toLong()
        const val PREPARE_MAX_NUM = 2
        const val PREPARE_MAX_RETRY_COUNT = 5


        /**
         * Each placeholder has two forms, plain and with its square brackets percent-encoded as
         * %5B and %5D (standard URL encoding), so a text can be matched whether or not it was
         * URL-encoded.
         */
        const val REPLACE_PACKAGE = "[ADF_PACKAGE]"
        const val REPLACE_PACKAGE2 = "%5BADF_PACKAGE%5D"
        const val REPLACE_IDFA = "[ADF_IDFA]"
        const val REPLACE_IDFA2 = "%5BADF_IDFA%5D"

        const val CLOSE_BUTTON_ICON = "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAE6UlEQVR4Xu2aV88dNRBAT+hNPPB/QhUgRA0CQu+htwgEAhIQoSMQvfeS0JtAIET9R4gHegk6sEaXq7u7Htv7RZ++69e1xzPH41l7POtY423dGrefJYClB6xxAsstsMYdYBkES7bAAcB24FDgKeDmXehFuwGPABcDXwJnAj9G9IkC2B/4HFg/M4kQrgJ2RiZu0FfjXwLOm5H1HXAs8FOu/AiA/YDPgEMWCH8WuHwFIWj8K8A5C3T5toPwcw6EXAAa/ylw2IDQF4BLVgDC7sCrwFkDunwDHAeMQsgBsG9n/OEZRF/u9uNfGX1Lumj868AZGYO/Bo4fg5AD4H3g5IwJU5fXgAuA1hD26ILvaQFd3gNOHeqfA+B3wMkj7Q3gfODPyKCBvs7/JnBKUJ7B0MDd23IAGGld0WhTYYNULYQ9gbeCXph0fRq4ohZAieulOd/pgtUfUXpdf41/G9hQMN5YoRcObsUcD3Bug49ufXqBIu5Dg1YUwl6AAE8smNNf5EVjxis3F0CCMPb76dP1Q2AjYDzJaRovOKN4tLllN+UYHwVg/6EDyJiiHwNG8N9GOu4N+OfxRBdtzwOXRs4iEQ9IygjhxW5/RRX0MGUk/7VnoMbrLcdEBQPPdAEvdCQvAZA8QdoXFijqXcKgNg9hH+Aj4OgCmcX3kVIAaft4B3C/RdsXwEnAL91AT5tukSOjgoDHgWsKxv0zpAZAGi/9ywoU8PqaIvwnwBEFMrwKby4Y99+QWgAJwhNjB44eJT2vq0POPWNexEPADTXGt/CA2fkfA66uVShz/APATZl9B7u18IDZCR4Grmuh2ICMe4FbWs3RGoB6PQhc30rBOTl3AVtbyp4CgPrdD9zYUlFgG3B7Y5nVf4Ehfe5pmDDVcAE0b1N5QFL0TmBLpdaOv7tSRu/wqQE48R3AbYUG3AroSZO1qQF4bzBZWpJQ0Whvdub8Q+f7CK0pASjbS1Op8ckOZXjcngTCVACU68qXXJYWLeBkKfcpACjTm6IZmZZtEgitAUxlfAIZTniMrUBLAMp6rgtaY/PWfHcOb59NYkIrAMopzQ2UwGj2FtkCgDJMR/kuGG0+pdlK/hRFKbB5BWsB1BifUtfqVJpj9OHjyprtUAPAsSpgFjbaTK/7i0yPFove+nNlmpESQlErBeC40lRY3+OpENwS5xZYUgyhBIBjnuwKIqK6jr0c10BQJytVQi0KoMZ4n9YsZxl7Nq95fDE3GUrLRQFIefC1tQe/RVW69pjxabgQjBNnh5bz386hNHkEQKnxOzrjo8/kQnDLDJXC9PExQXttDrxcAKXG19YI+CotBMvfou3RnARtDoD7ClPQFjXowtGVnzc0Uhc0P3Y0iZoD4AfgwCB+ixp03Vrj07SlEL4HDhrSPQfAB8EKDYsadNlWxs9CiBZpqIt1Cb0tB0BOjWCa4N3O+Gg1SK6D6Qn+UQaN6oR9BZzQokxOeUNVokn50lKYXONnPcE/y1C5XFaNoAJzPCBNbLmZpbIHL9DYig7rh6Za+fkpLdwSwqIawOwq0SgA+y8qljZG6JIrZXyCsah2cNJi6TSx5fK6+1HdfvRWl1v8FHX3sf5CMFdoPaKVJ26L7ErxEg+YVcgavl1l+DwYT425x+z/jY3EgLHVWJXflwBW5bI1VHrpAQ1hrkpRSw9YlcvWUOm/Aa812kErBGjPAAAAAElFTkSuQmCC"
    }
}

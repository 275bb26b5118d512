/*
 * Holds the reason a movie ad failed, as an error type plus an optional list of per-network
 * errors, and turns the type into a fixed English message and a numeric code. The public
 * no-argument constructor gives OTHER_ERROR with no list. The type can be changed only inside the
 * module, and the list can be set only through the constructor.
 */
package jp.tjkapp.adfurikunsdk.moviereward

class AdfurikunMovieError {

    enum class MovieErrorType {
        NO_AD, // 表示可能な動画がありません
        NO_NETWORK,//ネットワークがありません
        LOADING, //LOAD中エラー
        INVALID_APP_ID, // 不正なApp ID
        API_REQUEST_FAILURE, // API実行失敗
        NO_SUPPORT_API_VERSION, //現在のAPIバージョン未対応
        PLAYER_ITEM_LOAD_FAILURE, //アイテムLOAD失敗
        PLAYER_ITEM_PLAY_FAILURE, //アイテムPLAY失敗
        OTHER_ERROR
    }

    var errorType : MovieErrorType = MovieErrorType.OTHER_ERROR
        internal set
    var adNetworkErrorList: List<AdNetworkError>? = null
        private set

    constructor() {}

    internal constructor(errorType: MovieErrorType) {
        this.errorType = errorType
    }

    internal constructor(errorType: MovieErrorType,
                         adNetworkErrorList: List<AdNetworkError>?) {
        this.errorType = errorType
        this.adNetworkErrorList = adNetworkErrorList
    }

    val errorMessage: String
        get() = when (errorType) {
            MovieErrorType.NO_AD -> "no ad"
            MovieErrorType.NO_NETWORK -> "no network"
            MovieErrorType.LOADING -> "loading"
            MovieErrorType.INVALID_APP_ID -> "invalid app id"
            MovieErrorType.API_REQUEST_FAILURE -> "api request failure"
            MovieErrorType.NO_SUPPORT_API_VERSION -> "not supported api version"
            MovieErrorType.PLAYER_ITEM_LOAD_FAILURE -> "player item load failure"
            MovieErrorType.PLAYER_ITEM_PLAY_FAILURE -> "player item play failure"
            MovieErrorType.OTHER_ERROR -> "other error"
        }


    /**
     * The code is the enum position, so NO_AD is 0, NO_NETWORK is 1 and OTHER_ERROR is 8;
     * inserting or reordering constants changes the code of every constant after that point.
     */
    val errorCode: Int
        get() = errorType.ordinal

    /**
     * Kept separate from MovieErrorType; neither errorMessage nor errorCode covers these values.
     */
    internal enum class BannerErrorType {
        NOT_NATIVE_ID, // ネイティブアプリのIDではない
        SETTING_EMPTY, // 配信広告の設定がない
        BAD_REQUEST, // リクエストされたパラメータが間違い
        ADAPI_ERR, // ADAPIにエラーがある
        CONNECT_ERR, // ネットワークに繋がらない
        UNKNOWN_ERR, //不明のエラー
        AD_EMPTY, // 広告の枠がない
        NOT_FOUND, // ADAPIによって404 Not Foundが返される
        NO_SUPPORT_API, // SDKがバージョン対応できないため、Adfurikunが初期化されていない
        NO_SUPPORT_TYPE, // 未対応のネイティブ広告タイプ
        NO_ERROR // エラーが無い
    }

}

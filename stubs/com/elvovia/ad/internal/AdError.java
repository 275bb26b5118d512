// Stand-in for the video ad SDK's error: carries the code and the cause it is given.
package com.elvovia.ad.internal;

public class AdError {
    public final ErrorCode code;
    public final Object detail;
    public final Throwable cause;
    public final Object extra;

    public AdError(ErrorCode code) {
        this(code, null, null, null);
    }

    public AdError(ErrorCode code, Object detail, Throwable cause, Object extra) {
        this.code = code;
        this.detail = detail;
        this.cause = cause;
        this.extra = extra;
    }
}

package com.valrevio.media;

/**
 * Why playing failed: the platform's code (what/extra of MediaPlayer, or one of the codes below), a
 * short name and a detail. reportable false keeps the error from being told to the user or the
 * server (set when the failure is handled, e.g. by falling back to the stream).
 */
public class MediaPlayerError {

    /** The source could not be set (bad address or missing file). */
    public static final int CODE_DATA_SOURCE = -1001;
    /** Preparing the source failed at once. */
    public static final int CODE_PREPARE = -1002;

    public int code;
    public int extra;
    public String name;
    public String detail;
    public boolean reportable = true;

    public MediaPlayerError(int code, String name, String detail) {
        this.code = code;
        this.name = name;
        this.detail = detail;
    }

    public MediaPlayerError(int code, int extra, String name, String detail) {
        this(code, name, detail);
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "MediaPlayerError{code=" + code + ", extra=" + extra + ", name='" + name + "', detail='" + detail
                + "', reportable=" + reportable + '}';
    }
}

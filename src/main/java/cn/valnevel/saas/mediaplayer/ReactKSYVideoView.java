/*
 * setSrc releases any earlier player, builds a new MediaPlayer with this view as all six of its
 * listeners, and sets the source: a network address, a path or content address, a bundled raw or
 * drawable resource, or a stored entry in an expansion file. It then sends onVideoLoadStart and
 * prepares asynchronously. Prop setters store values in fields and touch the player only while
 * mMediaPlayerValid is true; onPrepared sets that flag and reapplies them, and releasePlayer and
 * onError clear it. The Surface is linked to whichever player exists when either one appears. A
 * main-looper Handler reposts progress while playing, and host pause and resume pause playback and
 * then restore it.
 */
package cn.valnevel.saas.mediaplayer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.widget.MediaController;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * The video view behind the "RCTKSYVideo" component: a TextureView that plays its source with the
 * platform MediaPlayer, scales the picture by the resize mode and reports to JS through the events
 * below. Props may arrive before the source; they are applied once the player is prepared.
 */
public class ReactKSYVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        LifecycleEventListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaController.MediaPlayerControl {

    /** The events the view sends; each name is also the JS prop that receives it. */
    public enum Events {
        EVENT_LOAD_START("onVideoLoadStart"),
        EVENT_LOAD("onVideoLoad"),
        EVENT_ERROR("onVideoError"),
        EVENT_PROGRESS("onVideoProgress"),
        EVENT_SEEK("onVideoSeek"),
        EVENT_END("onVideoEnd"),
        EVENT_STALLED("onPlaybackStalled"),
        EVENT_RESUME("onPlaybackResume"),
        EVENT_READY_FOR_DISPLAY("onReadyForDisplay");

        private final String mName;

        Events(final String name) {
            mName = name;
        }

        /**
         * toString returns the JS name, which is why every receiveEvent call passes
         * Events.X.toString() as the event name.
         */
        @Override
        public String toString() {
            return mName;
        }
    }

    /**
     * These are the keys of the maps sent with the events; times go out in seconds, converted from
     * the player's milliseconds.
     */
    public static final String EVENT_PROP_DURATION = "duration";
    public static final String EVENT_PROP_PLAYABLE_DURATION = "playableDuration";
    public static final String EVENT_PROP_SEEKABLE_DURATION = "seekableDuration";
    public static final String EVENT_PROP_CURRENT_TIME = "currentTime";
    public static final String EVENT_PROP_SEEK_TIME = "seekTime";
    public static final String EVENT_PROP_NATURAL_SIZE = "naturalSize";
    public static final String EVENT_PROP_WIDTH = "width";
    public static final String EVENT_PROP_HEIGHT = "height";
    public static final String EVENT_PROP_ORIENTATION = "orientation";
    public static final String EVENT_PROP_ERROR = "error";
    public static final String EVENT_PROP_WHAT = "what";
    public static final String EVENT_PROP_EXTRA = "extra";

    private final ThemedReactContext mThemedReactContext;
    private final RCTEventEmitter mEventEmitter;
    /**
     * The Handler is bound to the main looper, so the progress runnable always runs on the main
     * thread.
     */
    private final Handler mProgressUpdateHandler = new Handler(Looper.getMainLooper());
    private final Runnable mProgressUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable reposts itself only while the player is prepared and not paused; once
            // either condition fails the loop stops, and setPausedModifier(false) starts it again.
            // Example: with the default interval of 250, progress goes out about four times a
            // second.
            if (mMediaPlayerValid && !mPaused) {
                WritableMap event = Arguments.createMap();
                event.putDouble(EVENT_PROP_CURRENT_TIME, mMediaPlayer.getCurrentPosition() / 1000.0);
                // playableDuration is the buffered estimate from onBufferingUpdate, while
                // seekableDuration is the whole duration.
                event.putDouble(EVENT_PROP_PLAYABLE_DURATION, mVideoBufferedDuration / 1000.0);
                event.putDouble(EVENT_PROP_SEEKABLE_DURATION, mVideoDuration / 1000.0);
                mEventEmitter.receiveEvent(getId(), Events.EVENT_PROGRESS.toString(), event);
                mProgressUpdateHandler.postDelayed(this, Math.round(mProgressUpdateInterval));
            }
        }
    };

    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private MediaController mMediaController;
    /**
     * This flag is true from onPrepared until releasePlayer or onError. Every setter and
     * controller method that calls the player checks it first.
     */
    private boolean mMediaPlayerValid = false;
    private int mVideoDuration = 0;
    private int mVideoBufferedDuration = 0;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    private String mSrcUriString = null;
    private String mSrcType = "mp4";
    private boolean mSrcIsNetwork = false;
    private boolean mSrcIsAsset = false;
    /**
     * These are the expansion file versions; 0 in mMainVer means the source is not inside an
     * expansion file.
     */
    private int mMainVer = 0;
    private int mPatchVer = 0;

    /**
     * These are the stored props. Setters keep them even when no prepared player exists, so
     * applyModifiers can push them to the player once it is prepared.
     */
    private com.h.a.c_2 mResizeMode = com.h.a.c_2.LEFT_TOP;
    private boolean mRepeat = false;
    private boolean mPaused = false;
    private boolean mMuted = false;
    private float mVolume = 1.0f;
    private float mProgressUpdateInterval = 250.0f;
    private float mRate = 1.0f;
    private boolean mPlayInBackground = false;
    private boolean mControls = false;
    /**
     * mActiveStatePauseStatus holds the paused prop from before a host pause. mBackgroundPaused
     * records that the pause came from the host, so onHostResume undoes only its own pause.
     */
    private boolean mActiveStatePauseStatus = false;
    private boolean mBackgroundPaused = false;

    public ReactKSYVideoView(ThemedReactContext themedReactContext) {
        super(themedReactContext);
        mThemedReactContext = themedReactContext;
        mEventEmitter = themedReactContext.getJSModule(RCTEventEmitter.class);
        // The view registers here for host lifecycle events and for its own surface events;
        // release removes the lifecycle listener again.
        themedReactContext.addLifecycleEventListener(this);
        setSurfaceTextureListener(this);
    }

    // ---- source ----

    public void setSrc(final String uriString, final String type, final boolean isNetwork, final boolean isAsset) {
        // Passing 0 for both versions means the source is read directly and not looked up in an
        // expansion file.
        setSrc(uriString, type, isNetwork, isAsset, 0, 0);
    }

    /**
     * mainVer above 0: the source is an entry of the APK expansion files of those versions (the
     * patch file first, then the main file), stored uncompressed as the expansion files keep media.
     */
    public void setSrc(final String uriString, final String type, final boolean isNetwork, final boolean isAsset,
                       final int mainVer, final int patchVer) {
        mSrcUriString = uriString;
        mSrcType = type;
        mSrcIsNetwork = isNetwork;
        mSrcIsAsset = isAsset;
        mMainVer = mainVer;
        mPatchVer = patchVer;

        // Releasing first also stops progress updates and marks the view unprepared, so every
        // source starts on a fresh player.
        releasePlayer();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        // If the surface already exists it is attached now; otherwise onSurfaceTextureAvailable
        // attaches it later.
        if (mSurface != null) {
            mMediaPlayer.setSurface(mSurface);
        }

        try {
            // A source that can't be set is reported as onVideoError with the unknown and I/O
            // codes. No load start or prepare follows, and the new player stays unprepared.
            setDataSource(mMediaPlayer, uriString, isNetwork, isAsset, mainVer, patchVer);
        } catch (Exception e) {
            e.printStackTrace();
            sendError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return;
        }

        // The load start event echoes the source under the manager's prop names. Versions appear
        // only when above 0, and the patch version only together with a main version.
        WritableMap src = Arguments.createMap();
        src.putString(ReactKSYVideoViewManager.PROP_SRC_URI, uriString);
        src.putString(ReactKSYVideoViewManager.PROP_SRC_TYPE, type);
        src.putBoolean(ReactKSYVideoViewManager.PROP_SRC_IS_NETWORK, isNetwork);
        if (mainVer > 0) {
            src.putInt(ReactKSYVideoViewManager.PROP_SRC_MAINVER, mainVer);
            if (patchVer > 0) {
                src.putInt(ReactKSYVideoViewManager.PROP_SRC_PATCHVER, patchVer);
            }
        }
        WritableMap event = Arguments.createMap();
        event.putMap(ReactKSYVideoViewManager.PROP_SRC, src);
        mEventEmitter.receiveEvent(getId(), Events.EVENT_LOAD_START.toString(), event);

        // Preparing runs asynchronously; onPrepared or onError answers later.
        mMediaPlayer.prepareAsync();
    }

    private void setDataSource(MediaPlayer player, String uriString, boolean isNetwork, boolean isAsset,
                               int mainVer, int patchVer) throws IOException {
        Context context = mThemedReactContext;
        // The patch file is tried first, so an entry found there wins over the main file. Each
        // name is built from the kind, the version and the package name, inside the app's obb
        // directory.
        if (mainVer > 0) {
            long[] range = null;
            File expansion = null;
            File obbDir = context.getObbDir();
            if (patchVer > 0) {
                expansion = new File(obbDir, "patch." + patchVer + "." + context.getPackageName() + ".obb");
                range = storedEntryRange(expansion, uriString);
            }
            if (range == null) {
                expansion = new File(obbDir, "main." + mainVer + "." + context.getPackageName() + ".obb");
                range = storedEntryRange(expansion, uriString);
            }
            if (range == null) {
                throw new IOException("No stored entry " + uriString + " in the expansion files");
            }
            // The player gets the descriptor plus the entry's offset and length, so it reads the
            // stored bytes in place. setDataSource keeps its own duplicate of the descriptor, so
            // the stream can be closed once it returns.
            FileInputStream in = new FileInputStream(expansion);
            try {
                player.setDataSource(in.getFD(), range[0], range[1]);
            } finally {
                in.close();
            }
        } else if (isNetwork) {
            player.setDataSource(context, Uri.parse(uriString));
        } else if (isAsset) {
            if (uriString.startsWith("content://") || uriString.startsWith("file://")) {
                player.setDataSource(context, Uri.parse(uriString));
            } else {
                player.setDataSource(uriString);
            }
        } else {
            // A resource bundled with the app, named without its extension.
            int identifier = context.getResources().getIdentifier(uriString, "raw", context.getPackageName());
            // getIdentifier returns 0 when no resource has that name; the raw folder is tried
            // before drawable.
            if (identifier == 0) {
                identifier = context.getResources().getIdentifier(uriString, "drawable", context.getPackageName());
            }
            if (identifier == 0) {
                throw new IOException("No bundled resource " + uriString);
            }
            // The resource descriptor gives the resource's offset and length inside the APK, and
            // it is closed once the player has taken the data source.
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(identifier);
            try {
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                afd.close();
            }
        }
    }

    /**
     * Offset and length of the data of an uncompressed entry in a zip file, read from its central
     * directory and local header; null when the file, the entry or an uncompressed entry is missing.
     */
    static long[] storedEntryRange(File zip, String entryName) throws IOException {
        // A path that is not a regular file counts as absent, so the caller moves on to the main
        // expansion file.
        if (!zip.isFile()) {
            return null;
        }
        RandomAccessFile file = new RandomAccessFile(zip, "r");
        try {
            long length = file.length();
            // The end-of-central-directory record is at least 22 bytes long and may be followed by
            // a comment of up to 65535 bytes. The search therefore runs backward from length - 22
            // over at most that span. Example: a 100000-byte file is scanned from 99978 down to
            // 34443.
            long scanStart = Math.max(0, length - 22 - 0xFFFF);
            long eocd = -1;
            for (long pos = length - 22; pos >= scanStart; pos--) {
                file.seek(pos);
                if (readIntLE(file) == 0x06054b50) {
                    eocd = pos;
                    break;
                }
            }
            if (eocd < 0) {
                return null;
            }
            // Offset 10 of the record holds the total entry count and offset 16 the start of the
            // central directory. The unsigned mask keeps offsets of 2^31 or more positive.
            file.seek(eocd + 10);
            int entries = readShortLE(file);
            file.seek(eocd + 16);
            long position = readIntLE(file) & 0xFFFFFFFFL;
            Charset utf8 = Charset.forName("UTF-8");
            for (int i = 0; i < entries; i++) {
                file.seek(position);
                // Each central header starts with its own signature; anything else means the walk
                // has left the directory, and the entry counts as missing.
                if (readIntLE(file) != 0x02014b50) {
                    return null;
                }
                // Central header offsets: 10 is the method, 20 the compressed size, 28 to 33 the
                // name, extra and comment lengths, and 42 the local header offset. The name
                // follows the fixed 46 bytes, which is where the read leaves the file pointer.
                file.seek(position + 10);
                int method = readShortLE(file);
                file.seek(position + 20);
                long compressedSize = readIntLE(file) & 0xFFFFFFFFL;
                file.seek(position + 28);
                int nameLength = readShortLE(file);
                int extraLength = readShortLE(file);
                int commentLength = readShortLE(file);
                file.seek(position + 42);
                long localHeader = readIntLE(file) & 0xFFFFFFFFL;
                byte[] name = new byte[nameLength];
                file.readFully(name);
                // Names are compared as UTF-8 and must match exactly, including any folder part.
                if (entryName.equals(new String(name, utf8))) {
                    // Only method 0, stored, gives raw bytes the player can read. A compressed
                    // entry returns null, and in the patch file that makes setDataSource try the
                    // main file.
                    if (method != 0) {
                        return null;
                    }
                    // The local header's name and extra lengths, at offsets 26 and 28, can differ
                    // from the central ones, so the data start is taken from the 30-byte local
                    // header. Example: a local header at 1000 with a 12-byte name and no extra
                    // gives data at 1042.
                    file.seek(localHeader + 26);
                    int localNameLength = readShortLE(file);
                    int localExtraLength = readShortLE(file);
                    return new long[]{localHeader + 30 + localNameLength + localExtraLength, compressedSize};
                }
                // The next central header begins after 46 fixed bytes plus the three variable
                // fields.
                position += 46 + nameLength + extraLength + commentLength;
            }
            return null;
        } finally {
            file.close();
        }
    }

    /**
     * Zip stores numbers little-endian, so the first byte read is the low one.
     */
    private static int readShortLE(RandomAccessFile file) throws IOException {
        int b0 = file.read();
        int b1 = file.read();
        return (b1 << 8) | b0;
    }

    private static int readIntLE(RandomAccessFile file) throws IOException {
        int b0 = file.read();
        int b1 = file.read();
        int b2 = file.read();
        int b3 = file.read();
        return (b3 << 24) | (b2 << 16) | (b1 << 8) | b0;
    }

    // ---- modifiers ----

    public void setResizeModeModifier(final com.h.a.c_2 resizeMode) {
        // The mode applies at once, but applyResizeMode returns early until both the view and the
        // video have sizes.
        mResizeMode = resizeMode;
        applyResizeMode();
    }

    public void setRepeatModifier(final boolean repeat) {
        mRepeat = repeat;
        // Before the player is prepared only the field changes; onPrepared applies it through
        // applyModifiers.
        if (mMediaPlayerValid) {
            mMediaPlayer.setLooping(repeat);
        }
    }

    public void setPausedModifier(final boolean paused) {
        mPaused = paused;
        // While unprepared the wanted state is only stored, so paused=false given early starts
        // playback when onPrepared runs applyModifiers.
        if (!mMediaPlayerValid) {
            return;
        }
        if (paused) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        } else {
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
                // The speed is set again after start because setRateModifier skips the player
                // while paused. Removing before posting keeps only one progress loop running.
                setRateModifier(mRate);
                mProgressUpdateHandler.removeCallbacks(mProgressUpdateRunnable);
                mProgressUpdateHandler.post(mProgressUpdateRunnable);
            }
        }
    }

    public void setMutedModifier(final boolean muted) {
        mMuted = muted;
        applyVolume();
    }

    public void setVolumeModifier(final float volume) {
        mVolume = volume;
        applyVolume();
    }

    private void applyVolume() {
        if (mMediaPlayerValid) {
            // Muting sets both channels to 0 but keeps mVolume, so unmuting restores the earlier
            // level.
            float volume = mMuted ? 0f : mVolume;
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    public void setProgressUpdateInterval(final float progressUpdateInterval) {
        // The interval is read on each repost, so a new value takes effect from the next progress
        // event.
        mProgressUpdateInterval = progressUpdateInterval;
    }

    /** Playback speed; the platform player takes it from Android M, and only while playing. */
    public void setRateModifier(final float rate) {
        mRate = rate;
        // Any failure from the player's playback parameters is printed and otherwise ignored.
        if (mMediaPlayerValid && !mPaused && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setSpeed(rate));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setPlayInBackground(final boolean playInBackground) {
        mPlayInBackground = playInBackground;
    }

    /** Controls on: a touch shows the platform media controller over the video. */
    public void setControls(final boolean controls) {
        mControls = controls;
        // Turning controls off hides the controller; turning them on only takes effect on the next
        // tap.
        if (!controls && mMediaController != null) {
            mMediaController.hide();
        }
    }

    /** Milliseconds from the start. */
    public void seekTo(int msec) {
        if (mMediaPlayerValid) {
            WritableMap event = Arguments.createMap();
            // currentTime is read before seekTo, so the event carries the position the seek starts
            // from.
            event.putDouble(EVENT_PROP_CURRENT_TIME, mMediaPlayer.getCurrentPosition() / 1000.0);
            event.putDouble(EVENT_PROP_SEEK_TIME, msec / 1000.0);
            mEventEmitter.receiveEvent(getId(), Events.EVENT_SEEK.toString(), event);
            mMediaPlayer.seekTo(msec);
        }
    }

    private void applyModifiers() {
        // This runs from onPrepared and pushes each stored prop to the new player, starting or
        // pausing it by mPaused. When it starts playback, setPausedModifier also applies the
        // stored rate.
        setResizeModeModifier(mResizeMode);
        setRepeatModifier(mRepeat);
        setPausedModifier(mPaused);
        applyVolume();
    }

    /**
     * The TextureView stretches the picture over the view; this matrix turns that into the resize
     * mode: LEFT_TOP keeps the video's own size at the top left, FIT_XY stretches, FIT_CENTER shows
     * all of it centred, CENTER_CROP fills the view and crops the rest.
     */
    private void applyResizeMode() {
        // Scale factors are relative to the stretched picture, where the view's own width and
        // height map to 1. Example: a 1600x900 video in a 1000x1000 view with FIT_CENTER gives
        // widthRatio 0.625 and heightRatio about 1.11, so scale is 0.625, the x factor is 1 and
        // the y factor is 0.5625, leaving bands above and below.
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // While any size is still 0 nothing is set; a later surface, view size or video size
        // callback calls this again.
        if (mVideoWidth == 0 || mVideoHeight == 0 || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        float widthRatio = (float) viewWidth / mVideoWidth;
        float heightRatio = (float) viewHeight / mVideoHeight;
        switch (mResizeMode) {
            // The matrix stays the identity, keeping the stretch over the whole view.
            case FIT_XY:
                break;
            case FIT_CENTER: {
                float scale = Math.min(widthRatio, heightRatio);
                matrix.setScale(mVideoWidth * scale / viewWidth, mVideoHeight * scale / viewHeight,
                        viewWidth / 2f, viewHeight / 2f);
                break;
            }
            case CENTER_CROP: {
                float scale = Math.max(widthRatio, heightRatio);
                matrix.setScale(mVideoWidth * scale / viewWidth, mVideoHeight * scale / viewHeight,
                        viewWidth / 2f, viewHeight / 2f);
                break;
            }
            case LEFT_TOP:
            default:
                // Scaling around the top left corner by video size over view size undoes the
                // stretch, so each video pixel takes one view pixel.
                matrix.setScale((float) mVideoWidth / viewWidth, (float) mVideoHeight / viewHeight, 0, 0);
                break;
        }
        setTransform(matrix);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyResizeMode();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finished tap on a prepared player toggles the controller, and that tap is
        // consumed; other touches go to the TextureView.
        if (mControls && mMediaPlayerValid && event.getAction() == MotionEvent.ACTION_UP) {
            if (mMediaController == null) {
                // The controller is built once, with this view as both its player interface and
                // its anchor.
                mMediaController = new MediaController(getContext());
                mMediaController.setMediaPlayer(this);
                mMediaController.setAnchorView(this);
            }
            if (mMediaController.isShowing()) {
                mMediaController.hide();
            } else {
                mMediaController.show();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    // ---- release ----

    /** Stops the player and lets go of it; the view is being dropped. */
    public void release() {
        releasePlayer();
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // After release the view gets no host pause or resume events.
        mThemedReactContext.removeLifecycleEventListener(this);
    }

    private void releasePlayer() {
        // Progress stops and the valid flag drops before the player goes, so no setter or runnable
        // calls it afterwards.
        mProgressUpdateHandler.removeCallbacks(mProgressUpdateRunnable);
        mMediaPlayerValid = false;
        if (mMediaController != null) {
            mMediaController.hide();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // The durations are cleared because the next source has to report its own.
        mVideoDuration = 0;
        mVideoBufferedDuration = 0;
    }

    private void sendError(int what, int extra) {
        // The error map nests what and extra under the error key.
        WritableMap error = Arguments.createMap();
        error.putInt(EVENT_PROP_WHAT, what);
        error.putInt(EVENT_PROP_EXTRA, extra);
        WritableMap event = Arguments.createMap();
        event.putMap(EVENT_PROP_ERROR, error);
        mEventEmitter.receiveEvent(getId(), Events.EVENT_ERROR.toString(), event);
    }

    // ---- surface ----

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The surface can arrive before or after the player, and whichever comes second does the
        // linking, here or in setSrc.
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
        applyResizeMode();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        applyResizeMode();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is detached before the surface is released. Returning true lets the
        // TextureView release the SurfaceTexture itself.
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    // ---- player callbacks ----

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Only from here on may setters and the controller call the player. Durations arrive in
        // milliseconds and are sent in seconds.
        mMediaPlayerValid = true;
        mVideoDuration = mp.getDuration();
        mVideoWidth = mp.getVideoWidth();
        mVideoHeight = mp.getVideoHeight();

        WritableMap naturalSize = Arguments.createMap();
        naturalSize.putInt(EVENT_PROP_WIDTH, mVideoWidth);
        naturalSize.putInt(EVENT_PROP_HEIGHT, mVideoHeight);
        // A square video counts as portrait, because only a width greater than the height is
        // landscape.
        naturalSize.putString(EVENT_PROP_ORIENTATION, mVideoWidth > mVideoHeight ? "landscape" : "portrait");

        WritableMap event = Arguments.createMap();
        event.putDouble(EVENT_PROP_DURATION, mVideoDuration / 1000.0);
        event.putDouble(EVENT_PROP_CURRENT_TIME, mp.getCurrentPosition() / 1000.0);
        event.putMap(EVENT_PROP_NATURAL_SIZE, naturalSize);
        mEventEmitter.receiveEvent(getId(), Events.EVENT_LOAD.toString(), event);

        applyModifiers();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so the player does not also call
        // onCompletion.
        mMediaPlayerValid = false;
        mProgressUpdateHandler.removeCallbacks(mProgressUpdateRunnable);
        sendError(what, extra);
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The percent of the duration becomes milliseconds; example: 30 percent of 120000 ms gives
        // 36000 ms.
        mVideoBufferedDuration = (int) Math.round((double) (mVideoDuration * percent) / 100.0);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // With repeat on, the progress loop keeps running through the restart; onVideoEnd is sent
        // either way.
        if (!mRepeat) {
            mProgressUpdateHandler.removeCallbacks(mProgressUpdateRunnable);
        }
        mEventEmitter.receiveEvent(getId(), Events.EVENT_END.toString(), null);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Buffering start and end become the stall and resume events, and the first rendered frame
        // becomes onReadyForDisplay.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                mEventEmitter.receiveEvent(getId(), Events.EVENT_STALLED.toString(), Arguments.createMap());
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                mEventEmitter.receiveEvent(getId(), Events.EVENT_RESUME.toString(), Arguments.createMap());
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                mEventEmitter.receiveEvent(getId(), Events.EVENT_READY_FOR_DISPLAY.toString(), Arguments.createMap());
                break;
            default:
                break;
        }
        // Returning false reports the info as not handled.
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // The size can change during playback, so the matrix is recomputed for the new ratio.
        mVideoWidth = width;
        mVideoHeight = height;
        applyResizeMode();
    }

    // ---- host lifecycle ----

    @Override
    public void onHostPause() {
        // A prepared player is paused for the host only when background play is off, and the
        // paused prop from before is kept for resume.
        if (mMediaPlayerValid && !mPlayInBackground) {
            mActiveStatePauseStatus = mPaused;
            mBackgroundPaused = true;
            setPausedModifier(true);
        }
    }

    @Override
    public void onHostResume() {
        // Only a pause this view made is undone, and the earlier prop value is restored instead of
        // always playing.
        if (mBackgroundPaused) {
            mBackgroundPaused = false;
            setPausedModifier(mActiveStatePauseStatus);
        }
    }

    @Override
    public void onHostDestroy() {
    }

    // ---- MediaController.MediaPlayerControl ----

    @Override
    public void start() {
        // The controller's buttons go through the same setter as the paused prop, so mPaused stays
        // in step with them.
        setPausedModifier(false);
    }

    @Override
    public void pause() {
        setPausedModifier(true);
    }

    @Override
    public int getDuration() {
        return mVideoDuration;
    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayerValid ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayerValid && mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // This gives the buffered share in percent, and 0 before a duration is known; the long
        // math avoids overflow. Example: 36000 of 120000 ms gives 30.
        return mVideoDuration > 0 ? (int) (100L * mVideoBufferedDuration / mVideoDuration) : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        // Returns 0 when no player exists.
        return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
    }
}

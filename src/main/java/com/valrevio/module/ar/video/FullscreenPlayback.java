/*
 * Full-screen video player used from the AR screens. The static startActivity checks the path and
 * launches the activity. onCreate builds a black full-screen VideoView with standard controls and
 * picks the URI type from the path. onPause records the playback position and onResume seeks back
 * to it, and the position is also saved in the instance state so playback continues after the
 * screen turns.
 */
package com.valrevio.module.ar.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.valrevio.base.tool.CustomToast;

/**
 * Plays one video on the whole screen, with the standard controls; where it stopped is kept when
 * the screen turns.
 */
public class FullscreenPlayback extends Activity {

    static final String EXTRA_PATH = "videoPath";
    static final String EXTRA_MODE = "playMode";
    /** Play once and close at the end. */
    public static final int MODE_CLOSE_AT_END = 1;

    private VideoView videoView;
    /**
     * Position in ms. It starts at 0, so the first resume plays from the beginning.
     */
    private int position;

    /**
     * Plays the video at path (address or file); mode MODE_CLOSE_AT_END closes the screen when
     * the video ends, any other mode keeps the last picture.
     */
    public static void startActivity(Context context, String path, int mode) {
        // With a null or empty path, a toast is shown and no screen opens.
        if (path == null || path.length() == 0) {
            CustomToast.showToast("没有视频");
            return;
        }
        Intent intent = new Intent(context, FullscreenPlayback.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_MODE, mode);
        // A context that is not an activity, such as the application, can only start an activity
        // in a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        // A missing path closes the screen at once, and videoView stays null, which the lifecycle
        // methods check for.
        if (path == null) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(root);
        videoView.setMediaController(new MediaController(this));
        // A path beginning with "/" becomes a file URI, such as a local file under "/sdcard". Any
        // other path is parsed as a URI.
        videoView.setVideoURI(path.startsWith("/") ? Uri.fromFile(new java.io.File(path)) : Uri.parse(path));
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("position");
        }
        final boolean closeAtEnd = getIntent().getIntExtra(EXTRA_MODE, 0) == MODE_CLOSE_AT_END;
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // In any other mode nothing is done, so the last frame stays on screen.
                if (closeAtEnd) {
                    finish();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                CustomToast.showToast("视频无法播放");
                finish();
                // Returning true marks the error as handled, so VideoView shows none of its own
                // error handling.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            // Continues from where onPause stopped, or from the position restored in onCreate.
            videoView.seekTo(position);
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            position = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", position);
    }
}

/*
 * A TextView that renders HTML and fills its img tags with pictures downloaded in the background.
 * Each picture first takes a zero-sized placeholder. A worker thread loads the bitmap, the main
 * thread sizes and inserts it, and then the text is set again so the layout makes room. Results
 * that come back after a newer setText are dropped.
 */
package com.valrevio.kdtk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A text given as HTML, its pictures (img src) fetched and put in place as they arrive; a picture
 * narrower than the least width set (setImageMinSize) is shown that wide, never wider than the
 * view.
 */
public class RichTextView extends TextView {

    /**
     * Bitmaps are loaded on worker threads, but the view is changed only in runnables posted here
     * to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int minImageWidth;
    private int minImageHeight;
    /**
     * The HTML last given. Pending fetches compare against this reference to tell whether their
     * text is still shown.
     */
    private String html;

    public RichTextView(Context context) {
        super(context);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageMinSize(int minWidth, int minHeight) {
        this.minImageWidth = minWidth;
        this.minImageHeight = minHeight;
    }

    public void setText(String text) {
        this.html = text;
        render();
    }

    private void render() {
        if (html == null) {
            super.setText("");
            return;
        }
        final String shown = html;
        super.setText(Html.fromHtml(html, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // With zero bounds, the placeholder takes no room until its picture arrives.
                LevelListDrawable holder = new LevelListDrawable();
                holder.setBounds(0, 0, 0, 0);
                fetch(source, holder, shown);
                return holder;
            }
        }, null));
    }

    private void fetch(final String source, final LevelListDrawable holder, final String forHtml) {
        // Only http and https sources are fetched; any other img stays an empty placeholder.
        if (source == null || !(source.startsWith("http://") || source.startsWith("https://"))) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(source);
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This compares references, so any later setText, even with equal text,
                        // makes this result stale.
                        if (forHtml != html) {
                            return;
                        }
                        // setText(getText()) below resolves to the CharSequence overload, so the
                        // existing spans and placeholders are reused without parsing or fetching
                        // again.
                        place(holder, bitmap);
                        // The text is laid out again with the picture's size.
                        setText(getText());
                    }
                });
            }
        }, "rich-text-image").start();
    }

    private void place(LevelListDrawable holder, Bitmap bitmap) {
        // Example: a 100x50 bitmap with a minimum width of 200 becomes 200x100. If the view has
        // only 150 px of room, it ends at 150x75, keeping the aspect ratio.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (minImageWidth > 0 && width < minImageWidth) {
            height = height * minImageWidth / Math.max(1, width);
            width = minImageWidth;
        }
        if (minImageHeight > 0 && height < minImageHeight) {
            width = width * minImageHeight / Math.max(1, height);
            height = minImageHeight;
        }
        int room = getWidth() - getPaddingLeft() - getPaddingRight();
        if (room > 0 && width > room) {
            height = height * room / width;
            width = room;
        }
        BitmapDrawable picture = new BitmapDrawable(getResources(), bitmap);
        // The placeholder shows nothing at its default level 0; switching to level 1 shows the
        // picture.
        holder.addLevel(1, 1, picture);
        holder.setBounds(0, 0, width, height);
        holder.setLevel(1);
    }

    private static Bitmap load(String source) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(source).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            try {
                // decodeStream returns null for data it cannot decode, and that null skips the
                // picture just like a failed download.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

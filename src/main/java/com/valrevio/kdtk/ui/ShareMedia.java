package com.valrevio.kdtk.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

/**
 * What a screen shares to one platform (see ShareDialog): a title, a description, a picture (its
 * address), the page the share points to, and for the weibo (which takes plain text) a text of
 * its own. Several setters take the same part under the names the screens use.
 */
public class ShareMedia {

    /** A message with a link. */
    public static final int TYPE_DEFAULT = 0;
    /** A web page. */
    public static final int TYPE_WEBPAGE = 1;
    /** A link. */
    public static final int TYPE_LINK = 2;
    /** A video page. */
    public static final int VIDEO_TYPE = 3;

    private final Activity activity;
    private final Bitmap image;
    private final int type;
    /** The shared text ends with the title above the description (a link card). */
    private final boolean asCard;

    private String title;
    private String content;
    private String text;
    private String picture;
    private String targetUrl;

    public ShareMedia(Activity activity) {
        this(activity, null, TYPE_DEFAULT, false);
    }

    public ShareMedia(Activity activity, Bitmap image) {
        this(activity, image, TYPE_DEFAULT, false);
    }

    public ShareMedia(Activity activity, Bitmap image, int type) {
        this(activity, image, type, false);
    }

    /**
     * @param asCard share as a card: title, description and link (otherwise the description and
     *               the link)
     */
    public ShareMedia(Activity activity, Bitmap image, int type, boolean asCard) {
        this.activity = activity;
        this.image = image;
        this.type = type;
        this.asCard = asCard;
    }

    public Activity getActivity() {
        return activity;
    }

    public Bitmap getImage() {
        return image;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The description. */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDescription(String description) {
        this.content = description;
    }

    /** The plain text for the weibo; null: made from the description and the link. */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSinaText(String text) {
        this.text = text;
    }

    public void setWeiboContent(String text) {
        this.text = text;
    }

    /** The picture's address. */
    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setImageUrl(String imageUrl) {
        this.picture = imageUrl;
    }

    public void setCover(String cover) {
        this.picture = cover;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setUrl(String url) {
        this.targetUrl = url;
    }

    /**
     * The share as one text: the weibo's own text when it is for the weibo and set, else (the
     * title for a card,) the description and the link.
     */
    public String toPlainText(boolean forWeibo) {
        if (forWeibo && !TextUtils.isEmpty(text)) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        if (asCard && !TextUtils.isEmpty(title)) {
            sb.append(title);
        }
        if (!TextUtils.isEmpty(content)) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(content);
        }
        if (!TextUtils.isEmpty(targetUrl)) {
            if (sb.length() > 0) {
                sb.append(asCard ? '\n' : ' ');
            }
            sb.append(targetUrl);
        }
        return sb.toString();
    }
}

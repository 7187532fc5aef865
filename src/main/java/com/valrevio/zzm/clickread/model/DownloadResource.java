package com.valrevio.zzm.clickread.model;

/**
 * One file of a click-read book's offline package: where it is fetched from and where it is kept.
 */
public class DownloadResource {

    private String url;
    private String path;

    public DownloadResource() {
    }

    public DownloadResource(String url, String path) {
        this.url = url;
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The local file.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

package com.valrevio.common;

/**
 * What a web page (WebParams) shows: a url, a piece of html content, a text the server keeps under
 * a code, a notice, or a resource.
 */
public enum AppConstants {
    URL,
    CONTENT,
    APPTEXT,
    NOTICE,
    RESOURCEDTO
}

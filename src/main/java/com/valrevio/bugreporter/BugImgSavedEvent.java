package com.valrevio.bugreporter;

/**
 * Posted by the screenshot editor once the annotated screenshot is saved, for the report screen.
 */
public class BugImgSavedEvent {

    public final String filePath;

    public BugImgSavedEvent(String filePath) {
        this.filePath = filePath;
    }
}

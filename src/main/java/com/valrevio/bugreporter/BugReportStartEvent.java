package com.valrevio.bugreporter;

/**
 * Posted when a bug report is started from the floating reporter: the open screenshot editor
 * saves the annotated screenshot for it.
 */
public class BugReportStartEvent {
}

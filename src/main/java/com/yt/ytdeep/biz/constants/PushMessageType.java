package com.yt.ytdeep.biz.constants;

/**
 * Kinds of pushed message, carried in the "msg_type" extra of a push broadcast.
 */
public class PushMessageType {

	public static final int TYPE_MESSAGE = 1;
	public static final int TYPE_BOOK = 2;
	public static final int TYPE_CONVERSATION = 3;
}

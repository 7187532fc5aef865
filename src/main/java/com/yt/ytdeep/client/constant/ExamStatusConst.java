package com.yt.ytdeep.client.constant;

/**
 * Status values of exam records (items, answers).
 */
public class ExamStatusConst {

	public static final Integer STATUS_VALID = 1;
}

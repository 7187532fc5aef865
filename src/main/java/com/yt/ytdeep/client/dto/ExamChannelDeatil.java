package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * Result details of one channel (knowledge area) of a finished exercise.
 */
public class ExamChannelDeatil extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}

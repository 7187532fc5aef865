package com.valrevio.base.net;

import com.android.a.j;
import com.android.a.u;

/**
 * Business-level exception. Every constructor passes its arguments unchanged to the superclass.
 */
public class BizException extends u
{
	
	/**
	 * Kept fixed so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 9141316627583864639L;


	public BizException()
	{
		super();
	}


	public BizException(j response) {
		super(response);
	}


	public BizException(String exceptionMessage, Throwable reason) {
		super(exceptionMessage, reason);
	}


	public BizException(String exceptionMessage) {
		super(exceptionMessage);
	}


	public BizException(Throwable cause) {
		super(cause);
	}
	
}

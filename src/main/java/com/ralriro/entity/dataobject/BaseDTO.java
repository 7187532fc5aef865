package com.ralriro.entity.dataobject;

import java.io.Serializable;

/**
 * Base of every data object the RPC layer sends and reads back. It carries no fields of its own:
 * each DTO declares its id, status and time fields, and fastjson writes and reads them through the
 * subclass's getters and setters.
 */
public class BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

}

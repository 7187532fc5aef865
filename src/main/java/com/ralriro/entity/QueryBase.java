package com.ralriro.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Base of the query objects that BaseRPCService sends to query.do and del.do. A query names the
 * records it applies to by their ids; subclasses keep the ids and may add their own conditions.
 */
public abstract class QueryBase implements Serializable {

	private static final long serialVersionUID = 1L;

	public abstract List<Long> getIds();

	public abstract void setIds(List<Long> ids);

	/**
	 * Makes id the only id of the query.
	 */
	public abstract void setId(Long id);

	public abstract void addId(Long id);

	public abstract void addIds(List<Long> ids);
}

package com.ralriro.tool;

/**
 * Turns one list element into the text that StringUtil.listToString joins.
 */
public interface IListToStringGetVal {

	String getVal(Object obj);
}

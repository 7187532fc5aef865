package com.valrevio.base.redpoint;

/**
 * 小红点: a named counter kept by RedPointService. The count never goes below 0.
 */
public class RedPoint {

	private String name;
	private int count;

	/**
	 * Also used when a stored list is read back.
	 */
	public RedPoint() {
	}

	public RedPoint(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void addCount(int addCount) {
		this.count += addCount;
	}

	/**
	 * Lowers the count, stopping at 0.
	 */
	public void minutCount(int minusCount) {
		this.count = Math.max(0, this.count - minusCount);
	}
}

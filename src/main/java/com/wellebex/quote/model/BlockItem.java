/*
 * A Stock that also carries counts of its member stocks that rose, fell or stayed flat. The counts
 * start at 0 and change only through the setters.
 */
package com.wellebex.quote.model;

/**
 * 板块(含成分股涨跌家数)
 */
public class BlockItem extends Stock {

	private static final long serialVersionUID = 1L;

	private int riseCount;
	private int fallCount;
	private int flatCount;

	public BlockItem() {
	}

	public BlockItem(String code, String codeType) {
		super(code, codeType);
	}

	public int getRiseCount() {
		return riseCount;
	}

	public void setRiseCount(int riseCount) {
		this.riseCount = riseCount;
	}

	public int getFallCount() {
		return fallCount;
	}

	public void setFallCount(int fallCount) {
		this.fallCount = fallCount;
	}

	public int getFlatCount() {
		return flatCount;
	}

	public void setFlatCount(int flatCount) {
		this.flatCount = flatCount;
	}
}

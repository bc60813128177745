/*
 * Holds a list of sector items. The list starts empty and callers fill it through the returned
 * reference.
 */
package com.wellebex.quote.model;

import java.util.ArrayList;

/**
 * 板块数据
 */
public class BlockData {

	private ArrayList<BlockItem> blockData = new ArrayList<BlockItem>();

	public ArrayList<BlockItem> getBlockData() {
		return blockData;
	}
}

/*
 * Wraps one BlockData so that list views can ask for the item count and for items by position.
 * Both give empty results, 0 or null, while no data is set.
 */
package com.wellebex.quote.viewmodel;

import com.wellebex.quote.model.BlockData;
import com.wellebex.quote.model.BlockItem;

import java.util.ArrayList;

/**
 * 
 * 板块view mModel 
 * 
 *
 */

public class BlockViewModel extends ViewModel {

	private BlockData mBlockData;

	public BlockData getBlockData() {
		return mBlockData;
	}

	public void setBlockData(BlockData mBlockData) {
		this.mBlockData = mBlockData;
	}

	public BlockItem getBlockItem(int index) {
		BlockItem item = null;
		if (mBlockData != null) {

			ArrayList<BlockItem> mBlockItemList = mBlockData.getBlockData();
			// An index out of range gives null instead of throwing.
			if (index >= 0 && index < mBlockItemList.size()) {
				item = mBlockItemList.get(index);
			}
		}
		return item;
	}

	public int getDataCount() {
		return mBlockData != null ? mBlockData.getBlockData().size() : 0;
	}
}

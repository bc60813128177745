/*
 * Builds CommonApplication directly, stores a three-stock array with setStockLists, and checks
 * getNextStock and getPrevStock, then repeats with a one-entry array.
 */
package com.wellebex.application.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import com.wellebex.quote.model.Stock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Paging through the stock list a screen hands to the stock page: previous and next wrap around,
 * and a stock the list does not hold leads to the first one.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteStockListTest {

	@Test
	public void previousAndNextWrapAroundTheList() {
		// Built with new rather than taken from Robolectric, so no lifecycle callback runs; the
		// test needs only the stock list.
		CommonApplication app = new CommonApplication();
		app.setStockLists(new Stock[] { new Stock("600000", "XSHG.esa"), new Stock("000001", "XSHE.esa"),
				new Stock("00700", "XHKG.ES") });

		assertEquals("000001", app.getNextStock(new Stock("600000", "XSHG.esa")).getStockcode());
		// Next from the last entry, index 2, wraps round to index 0.
		assertEquals("600000", app.getNextStock(new Stock("00700", "XHKG.ES")).getStockcode());
		assertEquals("00700", app.getPrevStock(new Stock("600000", "XSHG.esa")).getStockcode());
		// The market is given in lower case here, so the lookup must match "XHKG.ES" regardless of
		// case.
		assertEquals("000001", app.getPrevStock(new Stock("00700", "xhkg.es")).getStockcode());

		// Not in the list: the first stock.
		assertEquals("600000", app.getNextStock(new Stock("300001", "XSHE.esa")).getStockcode());
		assertEquals("600000", app.getPrevStock(new Stock("300001", "XSHE.esa")).getStockcode());

		// A list of one has nowhere to go.
		app.setStockLists(new Stock[] { new Stock("600000", "XSHG.esa") });
		// A one-entry list gives null both ways, not the same stock.
		assertNull(app.getNextStock(new Stock("600000", "XSHG.esa")));
		assertNull(app.getPrevStock(new Stock("600000", "XSHG.esa")));
	}
}

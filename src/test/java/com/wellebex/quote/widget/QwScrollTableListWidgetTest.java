/*
 * Checks the rank table the way the rank activities use it: a header built from column
 * definitions, rows built from realtime view models, header clicks that go through the sort
 * states, and row clicks that report the stock. Views are found by their shown text through a walk
 * of the whole view tree, so the tests do not depend on view ids. The header listener records sort
 * type and direction, and the row listener records the stock, for the assertions.
 */
package com.wellebex.quote.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.wellebex.quote.model.CommonStockRankTool;
import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.tools.CommonTools;
import com.wellebex.quote.viewmodel.RealtimeViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rank table as the rank activities drive it (CommonApplication is not buildable yet). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QwScrollTableListWidgetTest {

	private QwScrollTableListWidget table;
	/**
	 * Each entry is {sort type, direction} in the order changeSort was called.
	 */
	private final List<Object[]> sorts = new ArrayList<Object[]>();
	private final List<Stock> clicked = new ArrayList<Stock>();

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		table = new QwScrollTableListWidget(context, null);
		table.setTurnPage(true);
		// The header starts with no sorted column (−1); the rows are set by each test.
		table.setScrollTableTitle(CommonTools.ScrollTableBusinessType.Rank, columns(-1));
		table.setScrollTableTitleSortOnClickListener(new QwScrollTableListHeadWidget.ScrollTableTitleSortOnClickListener() {
			public void changeSort(CommonTools.QUOTE_SORT sortType, int ascending) {
				sorts.add(new Object[] { sortType, ascending });
			}
		});
		table.setScrollTableListItemOnClickListener(new QwScrollTableListContentWidget.ScrollTableListItemOnClickListener() {
			public void itemOnClick(Stock stock) {
				clicked.add(stock);
			}
		});
	}

	/** The columns the rank activities give: name and code share one fixed column. */
	private static List<CommonStockRankTool> columns(int priceAscending) {
		// The last argument is the sort direction the header starts in: −1 for none and 0 for
		// ascending, as the activities send it.
		return new ArrayList<CommonStockRankTool>(Arrays.asList(
				new CommonStockRankTool(4098, "名称/代码", "", true, false, CommonTools.QUOTE_SORT.NO, -1),
				new CommonStockRankTool(4097, "名称/代码", "", true, false, CommonTools.QUOTE_SORT.NO, -1),
				new CommonStockRankTool(4099, "现价", "", false, true, CommonTools.QUOTE_SORT.NEW_PRICE, priceAscending),
				new CommonStockRankTool(4116, "涨跌幅", "", false, true, CommonTools.QUOTE_SORT.PRICE_CHANGE_PERCENT, -1)));
	}

	private static RealtimeViewModel model(String code, String name) {
		Stock stock = new Stock(code, "XSHG.esa");
		stock.setStockName(name);
		Realtime realtime = new Realtime();
		realtime.setStock(stock);
		RealtimeViewModel model = new RealtimeViewModel();
		model.setRealtime(realtime);
		return model;
	}

	private static List<TextView> findTexts(View view, String text, List<TextView> found) {
		// contentEquals compares the shown text as a CharSequence, so styled text matches too.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			found.add((TextView) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				findTexts(((ViewGroup) view).getChildAt(i), text, found);
			}
		}
		return found;
	}

	private TextView findText(String text) {
		List<TextView> found = findTexts(table, text, new ArrayList<TextView>());
		return found.isEmpty() ? null : found.get(0);
	}

	private static void clickRowOf(View cell) {
		View row = cell;
		// Climbs from the cell to the first clickable ancestor; this assumes there is one, since
		// the table root has no clickable parent to stop at.
		while (!row.isClickable()) {
			row = (View) row.getParent();
		}
		row.performClick();
	}

	private QwScrollTableListContentWidget content() {
		// The rows live in a content widget inside the table's scroll container.
		return table.getmScrollTableListContentWidget().getQwScrollTableListContentWidget();
	}

	@Test
	public void showsOneRowPerStockAndOpensTheClickedStock() {
		RealtimeViewModel first = model("600000", "浦发银行");
		RealtimeViewModel second = model("600036", "招商银行");
		table.setScrollTableContent(CommonTools.ScrollTableBusinessType.Rank, Arrays.asList(first, second), columns(-1),
				true);

		// One row per view model, and the two columns sharing "名称/代码" give only one header title.
		assertEquals(2, content().getRowCount());
		// one title for the shared name/code column
		assertEquals(1, findTexts(table, "名称/代码", new ArrayList<TextView>()).size());
		assertNotNull(findText("600036"));

		// Clicking anywhere in a row reports that row's own Stock object, the same instance, not a
		// copy.
		clickRowOf(findText("招商银行"));
		assertEquals(1, clicked.size());
		assertSame(second.getStock(), clicked.get(0));
	}

	@Test
	public void aNewPageReplacesTheRows() {
		table.setScrollTableContent(CommonTools.ScrollTableBusinessType.Rank,
				Arrays.asList(model("600000", "A"), model("600001", "B")), columns(-1), true);
		// The second call leaves only the new page's row, so "A" can no longer be found.
		table.setScrollTableContent(CommonTools.ScrollTableBusinessType.Rank, Arrays.asList(model("600002", "C")),
				columns(-1), false);

		assertEquals(1, content().getRowCount());
		assertNull(findText("A"));
		assertNotNull(findText("C"));
	}

	@Test
	public void headerClicksCycleDescendingAscendingAndOff() {
		TextView price = findText("现价");
		// Three clicks on the price header give directions 1, then 0, then −1, with the sort type
		// NEW_PRICE.
		price.performClick();
		price.performClick();
		price.performClick();

		assertEquals(3, sorts.size());
		assertEquals(CommonTools.QUOTE_SORT.NEW_PRICE, sorts.get(0)[0]);
		assertEquals(1, sorts.get(0)[1]);
		assertEquals(0, sorts.get(1)[1]);
		assertEquals(-1, sorts.get(2)[1]);
	}

	@Test
	public void unsortableColumnsAskForNoSort() {
		// The shared name/code column cannot be sorted, so clicking it never reaches changeSort.
		findText("名称/代码").performClick();

		assertEquals(0, sorts.size());
	}

	@Test
	public void aClearedHeaderIsRebuiltWithTheNextPagesColumns() {
		table.clearScrollTableHeader(RuntimeEnvironment.getApplication());
		assertNull(findText("现价"));

		// the activities mark the sorted column ascending (0) in the columns they send with the data
		table.setScrollTableContent(CommonTools.ScrollTableBusinessType.Rank, Arrays.asList(model("600000", "A")),
				columns(0), true);
		TextView price = findText("现价");
		// A column that arrives marked ascending shows an icon in the right compound drawable
		// slot, index 2, and its next click goes to −1, no sort, not to 1.
		assertNotNull(price.getCompoundDrawables()[2]);

		// ascending is followed by "no sort"
		price.performClick();
		assertEquals(-1, sorts.get(0)[1]);
	}
}

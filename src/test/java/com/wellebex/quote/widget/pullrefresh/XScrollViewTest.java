/*
 * Checks the pull-to-refresh scroll view filled from a layout resource. The inflated content is
 * reachable through findViewById, and a pull at the top triggers onRefresh only while refresh is
 * enabled. The footer triggers onLoadMore once per load until stopLoadMore is called.
 */
package com.wellebex.quote.widget.pullrefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;

import com.wellebex.quote.widget.QwRefreshListBodyWidgetTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The pull-to-refresh page of the stock and home quote screens (CommonApplication is not buildable yet). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XScrollViewTest {

	private XScrollView scrollView;
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() {
		scrollView = new XScrollView(RuntimeEnvironment.getApplication());
		scrollView.setIXScrollViewListener(new XScrollView.IXScrollViewListener() {
			public void onRefresh() {
				calls.add("refresh");
			}

			public void onLoadMore() {
				calls.add("loadMore");
			}
		});
		// The lookup of combining_table_view depends on setViewByRes placing the inflated layout
		// inside the view. Measure and layout follow so the pulls act on a laid-out view.
		scrollView.setViewByRes(com.wellebex.qii.R.layout.activity_quote_stock_related_stock);
		scrollView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		scrollView.layout(0, 0, 480, 800);
	}

	@Test
	public void pullingDownAtTheTopRefreshesAndTheContentIsFoundInside() {
		assertNotNull(scrollView.findViewById(com.wellebex.qii.R.id.combining_table_view));

		QwRefreshListBodyWidgetTest.pull(scrollView, 200);
		assertEquals(1, calls.size());
		assertEquals("refresh", calls.get(0));

		scrollView.setPullRefreshEnable(false);
		// Refresh is turned off and the pending refresh is ended, so the second pull records
		// nothing.
		scrollView.stopRefresh();
		QwRefreshListBodyWidgetTest.pull(scrollView, 200);
		assertEquals(1, calls.size());
	}

	@Test
	public void theFooterLoadsMoreOnceUntilStopped() {
		// The footer is the third child of the scroll view's single inner container.
		View footer = ((ViewGroup) scrollView.getChildAt(0)).getChildAt(2);
		scrollView.setPullLoadEnable(false);
		footer.performClick();
		assertEquals(0, calls.size());

		scrollView.setPullLoadEnable(true);
		footer.performClick();
		footer.performClick();
		// Two clicks give one call: the second click comes while the first load is still running.
		assertEquals(1, calls.size());
		assertEquals("loadMore", calls.get(0));

		scrollView.stopLoadMore();
		footer.performClick();
		assertEquals(2, calls.size());
	}
}

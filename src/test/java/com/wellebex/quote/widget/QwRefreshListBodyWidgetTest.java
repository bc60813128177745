/*
 * Checks when the pull-to-refresh list widgets ask for a page and which mode they report: mode 2
 * for pulling up, mode 1 for pulling down. Each widget is laid out at 480×800 and dragged through
 * dispatchTouchEvent, so touch handling runs the same way as on screen. The listener records the
 * current mode only while pull-to-refresh is enabled, so an empty record means no page was asked
 * for.
 */
package com.wellebex.quote.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Paging by pulling, as the social lists, my stocks and the rank tables use it (CommonApplication is not buildable yet). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QwRefreshListBodyWidgetTest {

	private QwGeneralRefreshListWidget list;
	/**
	 * Modes recorded by the refresh listener, one per page request.
	 */
	private final List<Integer> modes = new ArrayList<Integer>();

	@Before
	public void setUp() {
		list = new QwGeneralRefreshListWidget(RuntimeEnvironment.getApplication(), null);
		listenTo(list);
	}

	private void listenTo(final QwRefreshListBodyWidget<?> widget) {
		widget.setOnRefreshListener(new QwRefreshListBodyWidget.OnRefreshListener() {
			public void onRefresh() {
				// Only requests made while pulling is enabled are recorded, so a request the
				// widget has already turned off does not count.
				if (widget.isPullToRefreshEnabled()) {
					modes.add(widget.getCurrentMode());
				}
			}
		});
		widget.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		widget.layout(0, 0, 480, 800);
	}

	/** A finger moving from y=400 by dy pixels and lifting. */
	public static void pull(View view, float dy) {
		long t = SystemClock.uptimeMillis();
		float y = 400;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, y, 0));
		for (int i = 1; i <= 5; i++) {
			// Five MOVE steps, each a fifth of dy, so the widget sees a gradual drag before the
			// finger is lifted.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 240, y + dy * i / 5, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 240, y + dy, 0));
	}

	@Test
	public void pullingUpAsksForTheNextPage() {
		pull(list, -200);

		assertEquals(1, modes.size());
		// Pulling up, a negative dy, asks for the next page in mode 2.
		assertEquals(2, (int) modes.get(0));
	}

	@Test
	public void pullingDownAsksForThePreviousPageOnlyOnceUntilComplete() {
		pull(list, 200);
		// The second pull comes before onRefreshComplete, so it asks for nothing, and only one
		// request is recorded.
		pull(list, 200);
		assertEquals(1, modes.size());
		assertEquals(1, (int) modes.get(0));

		// Completing the refresh allows a pull to ask for the previous page again.
		list.onRefreshComplete();
		pull(list, 200);
		assertEquals(2, modes.size());
	}

	@Test
	public void aShortPullOrAPullAgainstTheModeAsksForNothing() {
		// A 20-pixel pull is too short to trigger anything, and after setMode(1) only pulling down
		// can, so the upward pull also asks for nothing.
		pull(list, 20);
		list.setMode(1); // my stocks: pull down only
		pull(list, -200);

		assertEquals(0, modes.size());
	}

	@Test
	public void aRankTableWithoutTurnPageAsksForNoPage() {
		QwScrollTableListWidget table = new QwScrollTableListWidget(RuntimeEnvironment.getApplication(), null);
		QwScrollTableRefreshListWidget pages = table.getScrollTableRefreshView();
		listenTo(pages);

		// The paging view belongs to the table, so the table's turn-page flag decides whether
		// pulling up asks for the next page.
		table.setTurnPage(false);
		pull(pages, -200);
		assertEquals(0, modes.size());

		table.setTurnPage(true);
		pull(pages, -200);
		assertEquals(2, (int) modes.get(0));
	}
}

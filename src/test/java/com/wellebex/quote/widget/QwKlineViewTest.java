/*
 * Checks how QwKlineView scrolls through older K-line bars and keeps its place when older history
 * is put in front of the list. Each test lays the view out exactly 50 bars wide over 300 bars,
 * dated 1000 to 1299, and drags it with synthetic touch events. The view's start index is turned
 * back into a bar date, so positions can be checked as dates, and onLeftDataChanged is recorded so
 * tests can see when the view asks for more history.
 */
package com.wellebex.quote.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockKlineItem;
import com.wellebex.quote.viewmodel.KlineViewModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Scrolling back through the K-line history and loading older bars (CommonApplication is not buildable yet). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QwKlineViewTest {

	private QwKlineView view;
	private KlineViewModel model;
	private float barWidth;
	/**
	 * Start index values passed to onLeftDataChanged, in the order the view reports them.
	 */
	private final List<Integer> lefts = new ArrayList<Integer>();

	private static ArrayList<StockKlineItem> bars(int firstDate, int count) {
		ArrayList<StockKlineItem> items = new ArrayList<StockKlineItem>();
		for (int i = 0; i < count; i++) {
			StockKlineItem item = new StockKlineItem();
			item.setDate(firstDate + i);
			item.setOpenPrice(10);
			item.setHighPrice(11);
			item.setLowPrice(9);
			item.setClosePrice(10.5);
			item.setVolume(1000);
			items.add(item);
		}
		return items;
	}

	@Before
	public void setUp() {
		view = new QwKlineView(RuntimeEnvironment.getApplication());
		barWidth = view.getResources().getDimension(com.wellebex.quotewidget.R.dimen.kline_bar_width);
		// Room for 50 bars plus the 2-pixel start offset that dragBars also uses, so 50 bars show
		// at once.
		int width = (int) (barWidth * 50) + 2;
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, 600);
		model = new KlineViewModel(new Stock("600570", "XSHG.ESA.M"));
		// Dates 1000 to 1299, one per bar, so a bar's date minus 1000 equals its index in this
		// first list.
		model.setStockDatas(bars(1000, 300));
		view.setData(model);
		view.setKlineEvent(new QwKlineView.IKlineEvent() {
			public void onFocus(int focusIndex, KlineViewModel viewModel, QwKlineView klineView) {
			}

			public void onLeftDataChanged(int left, KlineViewModel viewModel, QwKlineView klineView) {
				lefts.add(left);
			}

			public void onUnFocus(KlineViewModel viewModel, QwKlineView klineView) {
			}
		});
	}

	/** drags right by n bars: older bars come into view */
	private void dragBars(int n) {
		float fromX = 2;
		// The extra half bar keeps rounding from landing one bar short, so each drag moves exactly
		// n bars.
		float toX = fromX + n * barWidth + barWidth / 2;
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0);
		MotionEvent move = MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, 100, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, 100, 0);
		view.onTouchEvent(down);
		view.onTouchEvent(move);
		view.onTouchEvent(up);
	}

	private int firstVisibleDate() {
		// Turns the view's start index into a date, so positions still compare correctly after
		// bars are put in front and indexes shift.
		return model.getStockDatas().get(view.getStartIndex()).getDate();
	}

	@Test
	public void showsTheLatestBarsAndPrependedHistoryKeepsTheScrollPosition() {
		// The view opens at the newest 50 bars: 300 − 50 = index 250, which is date 1250.
		assertEquals(1250, firstVisibleDate());

		// dragging right by 40 bars, twice, moves 80 bars back in time
		dragBars(40);
		dragBars(40);
		// 250 − 40 − 40 = index 170, still at least 100 bars from the start, so no request for
		// history is made.
		assertEquals(1170, firstVisibleDate());
		assertEquals(List.of(), lefts);

		// the screen asks for 100 older bars and prepends them
		ArrayList<StockKlineItem> datas = bars(900, 100);
		datas.addAll(model.getStockDatas());
		model.setStockDatas(datas);
		// dataAdded tells the view how many bars were put in front; it moves its start index from
		// 170 to 270, so the same date stays first.
		view.dataAdded(100);
		assertEquals(1170, firstVisibleDate());
	}

	@Test
	public void olderBarsAddedWhileTheFingerIsDownKeepTheDragOnTheShownBars() {
		for (int i = 0; i < 3; i++) {
			dragBars(48);
		}
		assertEquals(1106, firstVisibleDate());
		long now = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 100, 0));
		// Dragging 10.5 bar widths from the same start point moves 10 bars: 1106 becomes 1096.
		view.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 2 + 10.5f * barWidth, 100, 0));
		assertEquals(1096, firstVisibleDate());
		// the older bars arrive while the finger is still down
		ArrayList<StockKlineItem> datas = bars(900, 100);
		datas.addAll(model.getStockDatas());
		model.setStockDatas(datas);
		// The 100 new bars come in between two MOVE events of one gesture, so the view must shift
		// the bars it is dragging as well as its start index.
		view.dataAdded(100);
		view.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 2 + 20.5f * barWidth, 100, 0));
		// The second MOVE is 20 bars from the finger-down point, so the start date must be 1106 −
		// 20 = 1086. Without the shift from dataAdded, the drag would be measured against the
		// longer list and land on a different bar.
		assertEquals(1086, firstVisibleDate());
	}

	@Test
	public void fewerThanAHundredBarsLeftAsksForOlderHistory() {
		for (int i = 0; i < 6; i++) {
			dragBars(48);
		}
		// 250, 202, 154, 106 are enough; then it asks, and stops at the oldest bar
		assertEquals(1000, firstVisibleDate());
		// Each drag moves 48 bars: 250, 202, 154 and 106 give no callback, 58 and 10 are reported,
		// and the last drag stops at 0, which is reported too.
		assertEquals(List.of(58, 10, 0), lefts);
	}
}

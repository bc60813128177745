/*
 * Checks the intraday chart after a full measure, layout and draw: the price axis limits sit
 * symmetrically around the previous close. On the touchable variant, a finger position maps to a
 * minute index that is reported through ITrendEvent. A helper builds the view model from a
 * previous close and a list of minute prices.
 */
package com.wellebex.quote.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockTrendData;
import com.wellebex.quote.model.StockTrendItem;
import com.wellebex.quote.viewmodel.TrendViewModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The intraday chart of the stock screen (CommonApplication is not buildable yet). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QwTrendViewTest {

	/**
	 * Each price also serves as the minute's weighted average, with a fixed volume of 100, so only
	 * the price series and the previous close drive the axis.
	 */
	private static TrendViewModel model(double preClose, double... prices) {
		Stock stock = new Stock("600570", "XSHG.ESA.M");
		stock.setPreClosePrice(preClose);
		ArrayList<StockTrendItem> items = new ArrayList<StockTrendItem>();
		for (double price : prices) {
			StockTrendItem item = new StockTrendItem();
			item.setPrice(price);
			item.setWavg(price);
			item.setVol(100);
			items.add(item);
		}
		StockTrendData data = new StockTrendData();
		data.setItems(items);
		TrendViewModel viewModel = new TrendViewModel();
		viewModel.setStock(stock);
		viewModel.setTrends(data);
		return viewModel;
	}

	/**
	 * Uses 482 by 300 px with exact specs. The limits are read only after the draw, so the
	 * assertions depend on this whole pass.
	 */
	private static void drawOnScreen(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(482, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 482, 300);
		view.draw(new Canvas(Bitmap.createBitmap(482, 300, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void priceAxisIsSymmetricAroundThePreviousClose() {
		QwTrendView view = new QwTrendView(RuntimeEnvironment.getApplication());
		view.setTrendViewModel(model(10.0, 10.2, 10.5, 9.8));
		drawOnScreen(view);
		// The largest move from 10.0 is 10.5 - 10.0 = 0.5, while 9.8 is only 0.2 away, so both
		// limits are 10.0 plus or minus 0.5.
		assertEquals(10.5, view.mUpLimit, 1e-9);
		assertEquals(9.5, view.mDownLimit, 1e-9);

		// A flat day still gets a visible range: one percent either side
		view.setTrendViewModel(model(20.0, 20.0, 20.0));
		drawOnScreen(view);
		assertEquals(20.2, view.mUpLimit, 1e-9);
		assertEquals(19.8, view.mDownLimit, 1e-9);
	}

	@Test
	public void touchFocusesTheMinuteUnderTheFingerWithinTheData() {
		QwTrendViewTouchable view = new QwTrendViewTouchable(RuntimeEnvironment.getApplication());
		view.setIsDrawAxisInside(true);
		view.setTrendViewModel(model(10.0, 10.1, 10.2, 10.3, 10.4));
		drawOnScreen(view);
		final List<Integer> focused = new ArrayList<Integer>();
		view.setTrendEvent(new QwTrendViewTouchable.ITrendEvent() {
			public void onFocus(int focusIndex, TrendViewModel viewModel, QwTrendViewTouchable trendView) {
				focused.add(focusIndex);
			}

			public void onUnFocus(TrendViewModel viewModel, QwTrendViewTouchable trendView) {
				focused.add(-1);
			}
		});
		// 241 minutes over 480 px: 2 px a minute
		touch(view, MotionEvent.ACTION_DOWN, 1 + 2 * 2);
		// past the last loaded minute: stays on the last one
		touch(view, MotionEvent.ACTION_MOVE, 300);
		touch(view, MotionEvent.ACTION_UP, 300);
		// x = 5 lands on minute 2. x = 300 would be minute 149, beyond the four loaded minutes, so
		// it stays on 3. ACTION_UP reports -1 through onUnFocus.
		assertEquals(List.of(2, 3, -1), focused);
	}

	/**
	 * Calls onTouchEvent directly, skipping dispatch, at a fixed y of 50, and hands the pooled
	 * event back with recycle afterwards.
	 */
	private static void touch(View view, int action, float x) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, 50, 0);
		view.onTouchEvent(event);
		event.recycle();
	}
}

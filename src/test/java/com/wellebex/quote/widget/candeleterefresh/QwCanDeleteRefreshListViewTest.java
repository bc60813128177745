/*
 * Exercises the swipe-to-delete pull list with a three-row adapter built on the QR history row
 * layout. A horizontal drag across a row opens or closes its swipe item, which shows or hides the
 * trash area and updates the adapter's open position through a SwipeOnListener. Vertical pulls at
 * the top and bottom go to the CanDeleteRefreshListViewPullI callbacks, and the bottom one fires
 * only once loading is enabled. setUp measures and lays out the list so the rows exist as children
 * before any gesture.
 */
package com.wellebex.quote.widget.candeleterefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.wellebex.qii.R;
import com.wellebex.quote.widget.QwRefreshListBodyWidgetTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The swipe-to-delete list of the feedback and QR history screens (CommonApplication is not buildable yet). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QwCanDeleteRefreshListViewTest {

	/** Rows of the QR history layout; remembers the open row like the screens' adapters do. */
	static class RowsAdapter extends SwipeBaseAdapter {
		/**
		 * Set by onOpen and reset by onClose, and read back by isOpen; -1 means no row is open.
		 */
		int openPosition = -1;

		public int getCount() {
			return 3;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a fresh row on every call, ignoring convertView, and attaches the swipe
		 * listener to it.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = generateView(position, parent);
			initialize(v, position);
			return v;
		}

		public View generateView(int position, ViewGroup parent) {
			return LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_gum_orcode_lv_item, parent, false);
		}

		public void initialize(View target, final int position) {
			// The swipe item is looked up by the id that getSwipeLayoutResourceId returns, so both
			// must name the same view in the inflated layout.
			SwipeBaseItem item = (SwipeBaseItem) target.findViewById(getSwipeLayoutResourceId(position));
			item.addSwipeListener(new SwipeOnListener() {
				public void onOpen(SwipeBaseItem layout) {
					openPosition = position;
				}

				public void onClose(SwipeBaseItem layout) {
					openPosition = -1;
				}
			});
		}

		public int getSwipeLayoutResourceId(int position) {
			return R.id.CanDeleteRefreshLvSwipeItem;
		}

		public void updateConvertView(View target, int position) {
		}

		public void fillValues(int position, View convertView) {
		}

		public List<Integer> getOpenItems() {
			return null;
		}

		public Mode getMode() {
			return Mode.Single;
		}

		public void setMode(Mode mode) {
		}

		public boolean isOpen(int position) {
			return openPosition == position;
		}
	}

	private QwCanDeleteRefreshListView list;
	private RowsAdapter adapter;
	/**
	 * Records which pull callback ran, in order.
	 */
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() {
		list = new QwCanDeleteRefreshListView(RuntimeEnvironment.getApplication(), null);
		adapter = new RowsAdapter();
		list.setAdapter(adapter);
		list.setCanDeleteRefreshListViewPullI(new QwCanDeleteRefreshListView.CanDeleteRefreshListViewPullI() {
			public void pullUpRefreshData() {
				calls.add("previous");
			}

			public void pullDownRefreshData() {
				calls.add("next");
			}
		});
		// Without measure and layout the list would have no child rows for getChildAt or for the
		// gestures to hit.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	/**
	 * Sends DOWN at fromX, five evenly spaced MOVE events, then UP, all at the row's vertical
	 * centre. For 400 to 100 the moves go through 340, 280, 220, 160 and 100. Everything is
	 * dispatched through the list, so the list's own interception decides on the gesture.
	 */
	private void swipe(View row, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 5, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void swipingARowLeftShowsItsDeleteAreaAndSwipingRightHidesIt() {
		// position 0 is the header row
		View row = list.getChildAt(2);
		SwipeBaseItem item = (SwipeBaseItem) row.findViewById(R.id.CanDeleteRefreshLvSwipeItem);
		View trash = row.findViewById(R.id.CanDeleteRefreshLvSwipeItemTrashLL);
		assertEquals(View.INVISIBLE, trash.getVisibility());

		swipe(row, 400, 100);
		assertTrue(item.isOpen());
		// Child 2 follows the header and row 0, so it is adapter position 1.
		assertEquals(1, adapter.openPosition);
		assertEquals(View.VISIBLE, trash.getVisibility());

		swipe(row, 100, 400);
		assertFalse(item.isOpen());
		assertEquals(-1, adapter.openPosition);
		assertEquals(View.INVISIBLE, trash.getVisibility());
	}

	@Test
	public void pullingAtTheTopAsksForThePreviousPageAndAtTheBottomForTheNext() {
		// A pull of 200 at the top lands in pullUpRefreshData, the callback recorded as previous.
		QwRefreshListBodyWidgetTest.pull(list, 200);
		assertEquals(1, calls.size());
		assertEquals("previous", calls.get(0));

		// no next page while loading is off
		QwRefreshListBodyWidgetTest.pull(list, -200);
		assertEquals(1, calls.size());

		list.setPullLoadEnable(true);
		// With loading on, the pull of -200 at the bottom reaches pullDownRefreshData, recorded as
		// next.
		QwRefreshListBodyWidgetTest.pull(list, -200);
		assertEquals(2, calls.size());
		assertEquals("next", calls.get(1));
	}
}

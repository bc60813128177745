/*
 * Feeds a list view from StockRankViewModel rows and builds each row as a view of the class given
 * to the constructor. When switched on, it adds one trailing loading row. getCount, getItem and
 * getView read only mModels, which setListItems_Model, addStockViewModel and
 * addModelToDataUpdateListItems change. The Stock-list methods edit mStocks, which those three do
 * not read.
 */
package com.wellebex.qii.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.wellebex.qii.widget.BaseStockView;
import com.wellebex.qii.widget.NavigationView;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.viewmodel.StockRankViewModel;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * T needs a public constructor that takes a single Context, because initView builds rows by
 * reflection through getConstructor.
 */
public class BaseStockAdapter<T extends BaseStockView> extends BaseAdapter {
	private boolean mNotifyOnChange = true;
	protected List<Stock> mStocks = new ArrayList<Stock>(); 	
	private ArrayList<Stock> mOriginalValue;
	private Stock mLock = new Stock();
	protected LinearLayout mLoadingView;

	protected List<StockRankViewModel> mModels = new ArrayList<StockRankViewModel>();
	protected Context mContext;
	private boolean mIsMore;
	private Class<T> mVIewClazz;

	public BaseStockAdapter(Context ctx,Class<T> clz) {
		mContext = ctx;
		mVIewClazz = clz;
	}

	@Override
	public int getCount() {
		// With the loading row on, the count is one more than the models: 20 models give 21 rows,
		// and position 20 is the loading row.
		if (mIsMore) {
			return mModels.size() + 1;
		}
		return mModels.size();
	}

	@Override
	public Object getItem(int position) {
		if (mIsMore && position == mModels.size()) {
			return StockLoading.getInstance();
		}
		// the row's stock: the list's click handler opens it as a Stock
		return mModels.get(position).getStock();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View retView = null;
		if (position == mModels.size() && mIsMore) {
			// The loading row reuses a recycled NavigationView, or else the shared mLoadingView,
			// which setIsMore created before mIsMore could become true.
			if (convertView instanceof NavigationView) {
				retView = convertView;
			} else {
				retView = mLoadingView;
			}
		} else {
			// A recycled loading view is not a T, so it is dropped and a new row is built.
			if (convertView instanceof NavigationView) {
				convertView = null;
			}

			if (convertView == null) {
				retView = this.initView(mContext);
			} else {
				retView = convertView;
			}

			T view = (T) retView;
			StockRankViewModel model = mModels.get(position);
			view.setStockModel(model);
		}

		return retView;
	}

	/**
	 * Returns null, after printing the stack trace, when reflection fails, for example when T has
	 * no public Context constructor or when its constructor throws.
	 */
	public T initView(Context cxt) {
		try {
			Constructor<T> con = mVIewClazz
					.getConstructor(new Class[] { Context.class });
			T view = con.newInstance(new Object[] { cxt });
			return view;

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * @return the mIsMore
	 */
	public boolean isMore() {
		return mIsMore;
	}

	/**
	 * @param isMore
	 *            the mIsMore to set
	 */
	public void setIsMore(boolean isMore) {
		this.mIsMore = isMore;
		// The loading view is created once, on the first call, whether isMore is true or false;
		// getLoadingView returns null until then.
		if (mLoadingView == null) {
			mLoadingView = new NavigationView(mContext);
		}
	}

	/**
	 * 获取加载更多视图
	 * 
	 * @return
	 */
	public LinearLayout getLoadingView() {
		return mLoadingView;
	}

	public void addStockViewModel(StockRankViewModel model) {
		mModels.add(model);
		notifyDataSetChanged();
	}

	public void setListItems_Model(List<StockRankViewModel> model) {
		// The caller's list is kept, not copied, so later edits through this adapter change that
		// list too.
		mModels = model;
		notifyDataSetChanged();
	}

	/**
	 * Only replaces existing entries: each incoming model that equals a current one overwrites the
	 * first match, and the others are dropped. With [A, B, C] and incoming [B2, D], where B2
	 * equals B, the result is [A, B2, C].
	 */
	public void addModelToDataUpdateListItems(List<StockRankViewModel> model) {
		int l = mModels.size();
		for (StockRankViewModel m : model) {
			int index = mModels.indexOf(m);
			if (index >= 0 && index < l) {
				mModels.set(index, m);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 添加股票到列表
	 * 
	 * @param s
	 */
	public void addStock(Stock s) {
		mStocks.add(s);
		notifyDataSetChanged();
	}

	/**
	 * 扩展表数据
	 * 
	 * @param more
	 */
	public void extend(List<Stock> more) {
		mStocks.addAll(more);
		notifyDataSetChanged();
	}

	public void insert(Stock stock, int index) {
		if (mOriginalValue != null) {
			synchronized (mLock) {
				mOriginalValue.add(index, stock);
				if (mNotifyOnChange)
					notifyDataSetChanged();

			}
		} else {
			// index must lie from 0 to the list size, or add throws IndexOutOfBoundsException.
			mStocks.add(index, stock);
		}
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	public void remove(Stock stock) {
		if (mOriginalValue != null) {
			synchronized (mLock) {
				mOriginalValue.clear();
			}
		} else {
			// Removes only the first element equal to stock, if there is one.
			mStocks.remove(stock);
		}
		if (mNotifyOnChange)
			notifyDataSetChanged();

	}

	public void removeStock(Stock stock) {
		mStocks.remove(stock);
		notifyDataSetChanged();
	}

	/**
	 * 获取股票列表
	 * 
	 * @return
	 */
	public List<Stock> getStockList() {
		return mStocks;
	}

	public void setListItems(List<Stock> lit) {
		this.mStocks = lit;
		notifyDataSetChanged();
	}

	/**
	 * Follows the same rule as addModelToDataUpdateListItems, applied to mStocks: matching stocks
	 * are replaced in place and new ones are not added.
	 */
	public void addUpdateListItems(List<Stock> lit) {
		int l = mStocks.size();
		for (Stock s : lit) {
			int index = mStocks.indexOf(s);
			if (index >= 0 && index < l) {
				mStocks.set(index, s);
			}
		}
		notifyDataSetChanged();
	}
}

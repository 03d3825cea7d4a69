/*
 * Wraps an inner adapter and presents its items as rows of numColumns equal-width cells. Each row
 * is a LinearLayout whose cells come from the inner adapter's getView, with invisible placeholders
 * padding the last row. Inner changes are forwarded through a DataSetObserver, and getItem and
 * getItemId return the row index.
 */
package com.zs.player.listadapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 把一个按条目出视图的 Adapter 排成每行 N 格，给 ListView 用。
 * 点击一格时回调 onItemClick(行号, 该格在原数据里的下标)。
 */
public class GridAdapter<T extends BaseAdapter> extends BaseAdapter {

	/** 点了某一格 */
	public interface OnGridItemClickListener {
		public void onItemClick(int pos, int realPos);
	}

	private Context context;
	private T adapter;
	/**
	 * Must be at least 1, because getCount divides by it.
	 */
	private int numColumns = 1;
	private OnGridItemClickListener listener;

	public GridAdapter(Context context, T adapter) {
		this.context = context;
		this.adapter = adapter;
		if (adapter != null) {
			// 内层数据变了，行也跟着变
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}
	}

	public void setNumColumns(int numColumns) {
		this.numColumns = numColumns;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnGridItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		if (adapter == null) return 0;
		// Rounds up: 7 items in 3 columns give (7 + 2) / 3 = 3 rows.
		return (adapter.getCount() + numColumns - 1) / numColumns;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Row row;
		// A recycled row is reused only if it has the same number of cells, so after setNumColumns
		// new rows are built.
		if (convertView instanceof Row && ((Row) convertView).cells.length == numColumns) {
			row = (Row) convertView;
		} else {
			row = new Row(context, numColumns);
		}
		// Detaching the cells first lets each one go back to the inner adapter as convertView and
		// be re-added without already having a parent.
		row.removeAllViews();
		for (int i = 0; i < numColumns; i++) {
			// Example: row 2, column 1 of a 3-column grid is item 7; with only 7 items it becomes
			// a placeholder.
			final int realPos = position * numColumns + i;
			View cell;
			if (realPos < adapter.getCount()) {
				// 只把内层自己出的视图还给内层复用
				cell = adapter.getView(realPos, row.cells[i], row);
				row.cells[i] = cell;
				cell.setVisibility(View.VISIBLE);
				if (listener != null) {
					cell.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.onItemClick(position, realPos);
						}
					});
				}
			} else {
				// 最后一行不满时用空格占位
				cell = new View(context);
				cell.setVisibility(View.INVISIBLE);
			}
			// Zero width with weight 1 splits the row evenly among the cells.
			row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		return row;
	}

	/** 一行，记着每格上次由内层出的视图 */
	private static class Row extends LinearLayout {
		View[] cells;

		Row(Context context, int numColumns) {
			super(context);
			setOrientation(HORIZONTAL);
			cells = new View[numColumns];
		}
	}
}

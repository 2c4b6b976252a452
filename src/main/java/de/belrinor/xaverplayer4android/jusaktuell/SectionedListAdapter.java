/*
 * Base adapter that wraps another ListAdapter and inserts divider rows among its items. In
 * buildRows a subclass fills the row list, using null for each wrapped item in order and any other
 * object for a divider, and bindDivider draws the dividers. Positions map to the wrapped adapter
 * by counting nulls, and dividers get one extra view type. notifyDataSetChanged rebuilds the rows
 * before listeners are told.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

public abstract class SectionedListAdapter extends BaseAdapter {
	// a null row stands for the next item of the wrapped adapter, any other row is a divider
	private ArrayList rows;
	private ListAdapter wrapped;
	private int dividerLayout;
	private LayoutInflater inflater;
	private int dividerViewType;

	public SectionedListAdapter(Activity activity, ListAdapter wrapped) {
		super();
		this.wrapped = wrapped;
		this.dividerLayout = R.layout.list_divider;
		this.inflater = activity.getLayoutInflater();
		// getViewTypeCount adds one to the wrapped count. For example, 2 wrapped types give types
		// 0 and 1 for items and 2 for dividers.
		this.dividerViewType = this.getViewTypeCount() - 1;
		this.rebuild(false);
	}

	/**
	 * Counts null rows up to and including position, minus one. For rows [divider, null, null,
	 * divider, null], position 4 maps to wrapped item 2. Each call scans from row 0.
	 */
	private int toWrappedPosition(int position) {
		int wrappedPosition = -1;
		int row = 0;
		while (row <= position) {
			if (this.rows.get(row++) == null) {
				++wrappedPosition;
			}
		}
		return wrappedPosition;
	}

	public abstract void bindDivider(View view, Object divider);

	public abstract void buildRows(ListAdapter adapter, ArrayList rows);

	public final void rebuild(boolean recursive) {
		// With recursive set, a wrapped SectionedListAdapter rebuilds first, so its count is
		// current when buildRows reads it.
		if ((recursive) && (this.wrapped instanceof SectionedListAdapter)) {
			((SectionedListAdapter) this.wrapped).rebuild(recursive);
		}

		if (this.rows == null) {
			// The initial capacity leaves room for 100 dividers; the list still grows beyond that.
			this.rows = new ArrayList(this.wrapped.getCount() + 100);
		} else {
			this.rows.clear();
		}

		this.buildRows(this.wrapped, this.rows);
		int x = 0;
		for (int i = 0; i < this.rows.size(); i++) {
			if (this.rows.get(i) == null) {
				x++;
			}
		}
		// Each wrapped item must have exactly one null row. Otherwise the position mapping would
		// skip items or run past them, so a mismatch throws.
		if (x != this.wrapped.getCount()) {
			throw new IllegalArgumentException(
					"Es wurden nicht alle oder zu viele Elemente aus dem subListAdapter verarbeitet, gez\u00e4hlte Elemente="
							+ x + ", Elemente im subListAdapter="
							+ this.wrapped.getCount());
		}
	}

	public int getCount() {
		return this.rows.size();
	}

	public Object getItem(int position) {
		Object row = this.rows.get(position);
		if (row == null) {
			row = this.wrapped.getItem(this.toWrappedPosition(position));
		}

		return row;
	}

	public long getItemId(int position) {
		// A divider row uses its own position as its id.
		long id = this.rows.get(position) != null ? ((long) position)
				: this.wrapped.getItemId(this.toWrappedPosition(position));
		return id;
	}

	public int getItemViewType(int position) {
		int type = this.rows.get(position) != null ? this.dividerViewType : this
				.wrapped.getItemViewType(this.toWrappedPosition(position));
		return type;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Object row = this.rows.get(position);
		if (row != null) {
			// The list only passes in recycled views of the same view type, so a non-null view
			// here is already a divider view.
			if ((convertView == null)
					|| (this.getItemViewType(position) != this.dividerViewType)) {
				convertView = this.inflater.inflate(this.dividerLayout, null);
			}

			this.bindDivider(convertView, row);
		} else {
			convertView = this.wrapped.getView(this.toWrappedPosition(position),
					convertView, parent);
		}

		return convertView;
	}

	public int getViewTypeCount() {
		return this.wrapped.getViewTypeCount() + 1;
	}

	public boolean isEnabled(int position) {
		// Divider rows are never clickable.
		boolean enabled = this.rows.get(position) != null ? false : this.wrapped
				.isEnabled(this.toWrappedPosition(position));
		return enabled;
	}

	public void notifyDataSetChanged() {
		// Rows, including those of any nested sectioned adapters, are rebuilt before observers
		// re-read positions.
		this.rebuild(true);
		super.notifyDataSetChanged();
	}
}

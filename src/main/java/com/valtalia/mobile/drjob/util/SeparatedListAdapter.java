/*
 * Merges several adapters into one list: addSection appends a title and an adapter. Every position
 * lookup walks the sections in order, subtracting each section's size (its rows plus one header)
 * until the position falls inside a section. Header rows get view type 0 and a bold TextView built
 * here; other rows go to their section's adapter with the local index.
 */
package com.valtalia.mobile.drjob.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One list out of several adapters: each section is a header row with its title, then the rows
 * of its adapter. Header rows are not enabled; getItem of a header is its title, of a row the
 * section adapter's item.
 */
public class SeparatedListAdapter extends BaseAdapter {

	private static final int TYPE_SECTION_HEADER = 0;

	private final Context _context;
	private final List<String> _headers = new ArrayList<String>();
	private final List<Adapter> _sections = new ArrayList<Adapter>();

	public SeparatedListAdapter(Context context) {
		_context = context;
	}

	public void addSection(String section, Adapter adapter) {
		_headers.add(section);
		_sections.add(adapter);
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : _sections) {
			// Example: sections of 2 and 3 rows give 3 + 4 = 7 positions; an empty adapter still
			// adds its header.
			total += adapter.getCount() + 1;
		}
		return total;
	}

	@Override
	public Object getItem(int position) {
		for (int s = 0; s < _sections.size(); s++) {
			Adapter adapter = _sections.get(s);
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return _headers.get(s);
			}
			if (position < size) {
				// With those sections, position 4 drops past the first section's 3 positions and
				// becomes 1, which is the second section's row 0.
				return adapter.getItem(position - 1);
			}
			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Starts at 1 for the header type. A ListView reads this count when the adapter is set, so
		// add sections before that.
		int total = 1;
		for (Adapter adapter : _sections) {
			total += adapter.getViewTypeCount();
		}
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 1;
		for (Adapter adapter : _sections) {
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return TYPE_SECTION_HEADER;
			}
			if (position < size) {
				// Each section's types are offset past the earlier ones: if the first section has
				// 1 type and the second has 2, their rows get type 1 and types 2 or 3.
				return type + adapter.getItemViewType(position - 1);
			}
			position -= size;
			type += adapter.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int s = 0; s < _sections.size(); s++) {
			Adapter adapter = _sections.get(s);
			int size = adapter.getCount() + 1;
			if (position == 0) {
				// Reuses a recycled header; the list hands back views by type, so a TextView here
				// came from type 0.
				TextView header = convertView instanceof TextView ? (TextView) convertView : newHeader();
				header.setText(_headers.get(s));
				return header;
			}
			if (position < size) {
				return adapter.getView(position - 1, convertView, parent);
			}
			position -= size;
		}
		return null;
	}

	private TextView newHeader() {
		TextView header = new TextView(_context);
		int pad = (int) (8 * _context.getResources().getDisplayMetrics().density);
		header.setPadding(2 * pad, pad, 2 * pad, pad);
		header.setBackgroundColor(0xff3c6e8c);
		header.setTextColor(Color.WHITE);
		header.setTypeface(Typeface.DEFAULT_BOLD);
		return header;
	}
}

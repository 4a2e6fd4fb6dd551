/*
 * Rows live in items and are added or replaced one at a time, and each change redraws the list.
 * getView picks one of two recycled layouts by the row's type. It refills the item layout
 * completely every time, since a recycled view may still carry the last row's badge, switch or
 * second line.
 */
package com.lanviza.byapps;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for the settings list. Each row is a HashMap with "type" and "list"; "section" rows are
 * headers, "new" of "1" shows the badge, "on" shows the switch, "subtxt" the second line and a
 * link's "icon" names its icon_settings_ drawable. The tapped row is tinted with the highlight.
 */
public class MenuAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;

	ArrayList<HashMap> items = new ArrayList<HashMap>();

	/**
	 * -1 matches no position, so no row is tinted until a selection is made.
	 */
	private int selectedPosition = -1;
	private int highlightColor = Color.TRANSPARENT;

	public MenuAdapter(Context context) {
		super();
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public HashMap getItemMap(int position) {
		return items.get(position);
	}

	public void addItem(final HashMap map) {
		items.add(map);
		notifyDataSetChanged();
	}

	public void updateItem(final HashMap map, int position) {
		items.set(position, map);
		notifyDataSetChanged();
	}

	public void setHighlightColor(String color) {
		// parseColor throws IllegalArgumentException on a string it cannot read; "#FF0000" gives
		// opaque red.
		highlightColor = Color.parseColor(color);
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	public void select(int position) {
		setSelectedPosition(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemMap(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the values getItemViewType returns, 0 and 1, so the list keeps a separate
		// recycle pool for each layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Every row needs a "type": without one, get returns null and equals throws.
		return getItemMap(position).get("type").equals("section") ? 1 : 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		HashMap row = getItemMap(position);
		if (getItemViewType(position) == 1) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.settings_section, null);
			}
			((TextView) convertView.findViewById(R.id.sectionname)).setText(AppUtils.fromHtmlCompat((String) row.get("list")));
			return convertView;
		}
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.menuadapter_item, null);
		}
		String type = (String) row.get("type");
		// A link row takes its icon from its "icon" value; any other type uses the type itself, so
		// type "x" loads icon_settings_x. A name with no such drawable gives id 0, and the view
		// then shows no image.
		String icon = type.equals("link") ? (String) row.get("icon") : type;
		((ImageView) convertView.findViewById(R.id.listicon)).setImageResource(
				context.getResources().getIdentifier("icon_settings_" + icon, "drawable", context.getPackageName()));
		((TextView) convertView.findViewById(R.id.listname)).setText(AppUtils.fromHtmlCompat((String) row.get("list")));
		convertView.findViewById(R.id.listnew).setVisibility("1".equals(row.get("new")) ? View.VISIBLE : View.GONE);

		TextView sub = (TextView) convertView.findViewById(R.id.listsub);
		// The line shows when the key is present, whatever its value. Otherwise the text is
		// cleared so a recycled view keeps none of the old text.
		sub.setVisibility(row.containsKey("subtxt") ? View.VISIBLE : View.GONE);
		sub.setText(row.containsKey("subtxt") ? (String) row.get("subtxt") : "");

		Switch toggle = (Switch) convertView.findViewById(R.id.listswitch);
		// Shown whenever "on" exists and checked only for "1", so "0" shows the switch turned off.
		toggle.setVisibility(row.containsKey("on") ? View.VISIBLE : View.GONE);
		toggle.setChecked("1".equals(row.get("on")));

		// Unselected rows are reset to transparent, because their recycled view may have been the
		// tinted one.
		convertView.setBackgroundColor(position == selectedPosition ? highlightColor : Color.TRANSPARENT);
		return convertView;
	}

}

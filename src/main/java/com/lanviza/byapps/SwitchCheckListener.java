/*
 * Forwards a switch change to the adapter's updateNotiSetting only when the new state differs from
 * the row's stored "on" value, read from adapter.items at the position given when the row was
 * bound. The programmatic setChecked in getView applies the stored value and so triggers nothing,
 * while user toggles go through.
 */
package com.lanviza.byapps;

import android.widget.CompoundButton;

class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {

	private final int position;
	private final String type;

	final NotiSettingsAdapter adapter;

	SwitchCheckListener(NotiSettingsAdapter adapter, int position, String type) {
		this.adapter = adapter;
		this.position = position;
		this.type = type;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// only react when the new state differs from the stored one
		if (((String) adapter.items.get(position).get("on")).equals("1") && isChecked == false
				|| ((String) adapter.items.get(position).get("on")).equals("0") && isChecked == true) {
			adapter.updateNotiSetting(position, type, isChecked);
		}
	}

}

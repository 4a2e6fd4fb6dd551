/*
 * Caches a row's child views so recycled rows skip findViewById; section rows fill only title and
 * leave the other fields null.
 */
package com.lanviza.byapps;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

public class NotiSettingsViewHolder {
	public TextView title;
	public TextView subtitle;
	public Switch toggle;
	public ImageView icon;
	public LinearLayout subList;
}

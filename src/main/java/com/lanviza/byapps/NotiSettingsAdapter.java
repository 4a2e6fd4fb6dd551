/*
 * Backs the notification settings list and applies each switch change. Rows are HashMaps holding
 * "type", "list" (the shown title), "desc" and "on" ("1" or "0"); rows of type "section" are drawn
 * as headers, all others as icon and switch rows. getView attaches a SwitchCheckListener that
 * calls updateNotiSetting on user changes, which rewrites the row's "on" value, then saves the
 * choice in preferences, passes it to NotiSettingsActivity or opens system notification settings.
 * It needs the static NotiSettingsActivity.activeContext and MainActivity.appContext to hold live
 * activities of those types.
 */
package com.lanviza.byapps;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class NotiSettingsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;

	ArrayList<HashMap> items = new ArrayList<HashMap>();
	private static final int viewTypes = 2;

	/**
	 * Indices of section rows, filled only by addItem; replaceItem leaves it alone, so a row's
	 * view type is fixed when the row is added.
	 */
	private TreeSet sectionPositions = new TreeSet();

	public NotiSettingsAdapter(Context context) {
		super();
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Applies a switch change for the row at position. For message, retarget and reminder it first
	 * asks AppUtils.isNotificationEnabled; every other type counts as enabled.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	void updateNotiSetting(int position, String type, Boolean isChecked)
	{
		Boolean enableNoti = true;

		if (type.equals("message") || type.equals("retarget") || type.equals("reminder")) {
			enableNoti = AppUtils.isNotificationEnabled(context, type);
		} else {
			enableNoti = true;
		}

		if (enableNoti) {
			String updateValue = (isChecked ? "1" : "0");

			// The row's "on" value follows the switch, which SwitchCheckListener compares against,
			// except for ps1 to ps3 on Android O and later, which store nothing.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
					|| !(type.equals("ps1") || type.equals("ps2") || type.equals("ps3"))) {

				HashMap curRow = getItemMap(position);
				curRow.put("on", updateValue);
				replaceItem(curRow, position);

			}

			// The master push switch is saved as "pushEnable"; commit writes before returning,
			// ahead of sendPushState and closing the settings screen.
			if (type.equals("push")) {
				SharedPreferences settings = context.getSharedPreferences(
						"co.kr.byapps.lanviza", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("pushEnable", isChecked);
				editor.commit();

				((MainActivity) MainActivity.appContext).sendPushState();

				((NotiSettingsActivity) NotiSettingsActivity.activeContext)
						.closeWithAnimation();
			} else {
				if (type.equals("ps1") || type.equals("ps2")
						|| type.equals("ps3") || type.equals("ps4")) {
					// On Android O and later ps1 to ps3 are not saved here; the system settings
					// for the "message" channel open instead, and because their row "on" value was
					// left unchanged, the switch shows the stored value again on the next redraw.
					// ps4, and all four below O, are saved as booleans under their type name.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !type.equals("ps4")) {

						Intent intent = new Intent(
								Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
						intent.putExtra(Settings.EXTRA_CHANNEL_ID, "message");
						intent.putExtra(Settings.EXTRA_APP_PACKAGE,
								context.getPackageName());
						context.startActivity(intent);
					} else {
						SharedPreferences settings = context
								.getSharedPreferences("co.kr.byapps.lanviza",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean(type, isChecked);
						editor.commit();
					}
				} else {
					((NotiSettingsActivity) NotiSettingsActivity.activeContext)
							.updateSetting(type, updateValue);
				}
			}
		} else {
			// Notifications for this type are off at system level, so the switch cannot stay on:
			// turning on "reminder" while they are disabled resets the row and the activity
			// setting to "0" and opens the system settings page.
			HashMap curRow = getItemMap(position);
			curRow.put("on", "0");
			replaceItem(curRow, position);
			
			((NotiSettingsActivity) NotiSettingsActivity.activeContext).updateSetting(type, "0");

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				Intent intent = new Intent();
				intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.parse("package:" + context.getPackageName());
				intent.setData(uri);
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(
						android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
				intent.putExtra(Settings.EXTRA_APP_PACKAGE,
						context.getPackageName());
				context.startActivity(intent);
			}
		}
	}

	public HashMap getItemMap(int position) {
		return items.get(position);
	}

	public void addItem(final HashMap map){
		items.add(map);
		// Every row needs a "type" key, since a missing one makes get return null and this equals
		// call throw.
		if (map.get("type").equals("section")) {
			sectionPositions.add(items.size() - 1);
		}
		notifyDataSetChanged();
	}
	
	public void replaceItem(final HashMap map, int position){
		items.set(position, map);
		notifyDataSetChanged();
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
		return viewTypes;
	}

	/**
	 * 1 for section headers, 0 for switch rows; with getViewTypeCount returning 2, recycled views
	 * arrive with the matching layout and holder.
	 */
	@Override
	public int getItemViewType(int position) {
		return sectionPositions.contains(position) ? 1 : 0;
	}
	
	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		NotiSettingsViewHolder holder;
		int rowType = getItemViewType(position);

		if (convertView == null) {
			holder = new NotiSettingsViewHolder();
			
			switch (rowType) {
			case 0:
				convertView = inflater.inflate(R.layout.notisettings_list_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.listicon);
				holder.title = (TextView) convertView.findViewById(R.id.listname);
				holder.subtitle = (TextView) convertView.findViewById(R.id.listsub);
				holder.toggle = (Switch) convertView.findViewById(R.id.listswitch);
				holder.subList = (LinearLayout) convertView.findViewById(R.id.sublist);
				break;

			case 1:
				convertView = inflater.inflate(R.layout.settings_section, null);
				holder.title = (TextView) convertView.findViewById(R.id.sectionname);
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (NotiSettingsViewHolder) convertView.getTag();
		}
		holder.title.setText(AppUtils.fromHtmlCompat((String) items.get(position).get("list")));
		
		if ( rowType==0 ) {
			
			String type = (String) items.get(position).get("type");
			String subTitle = (String) items.get(position).get("desc");
			
			String settingIconRes = "push";
			
			// The icon is picked by name from the type: ps1 to ps4 use circle, push uses push,
			// anything else check, so "retarget" resolves the drawable icon_settings_check.
			if (type.equals("ps1") || type.equals("ps2") || type.equals("ps3") || type.equals("ps4")) {
				settingIconRes = "circle";
			} else {
				if (type.equals("push")) {
					settingIconRes = "push";
				} else {
					settingIconRes = "check";
				}
			}
			final int resourceId = context.getResources().getIdentifier("icon_settings_"+settingIconRes, "drawable", context.getPackageName());

	        holder.icon.setImageResource(resourceId);
			
			// Hidden first because a recycled row keeps the subtitle visibility of the row it last
			// showed.
			holder.subList.setVisibility(View.GONE);
			
			if (!subTitle.equals("")) {
				holder.subList.setVisibility(View.VISIBLE);
				holder.subtitle.setText(AppUtils.fromHtmlCompat((String) items.get(position).get("desc")));
			}
			
			// The new listener replaces the one from the view's previous row before setChecked
			// runs, so that call cannot reach an old position; and since it applies the stored
			// "on" value, SwitchCheckListener sees no difference and does nothing.
			holder.toggle.setOnCheckedChangeListener(new SwitchCheckListener(this, position, type));
			holder.toggle.setChecked(((String) items.get(position).get("on")).equals("1"));

		}

		convertView.refreshDrawableState();
		return convertView;
	}

}

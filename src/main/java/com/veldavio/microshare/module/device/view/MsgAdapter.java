/*
 * Feeds a list view from a list of MsgMode entries, one row per entry showing its device name and
 * device ID, and inflates a row from item_msg only when the list view offers none to reuse.
 */
package com.veldavio.microshare.module.device.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldavio.microshare.R;
import com.veldavio.microshare.module.device.model.entity.MsgMode;

import java.util.ArrayList;

/**
 * 消息页的列表: 每行一个设备 (第 0 行是系统消息), 显示名称和 ID
 */
public class MsgAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so the count and the rows always read the caller's current list.
	 */
	private ArrayList<MsgMode> list;

	public MsgAdapter(Context context, ArrayList<MsgMode> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item ID, so an ID follows the position rather than the
		// entry when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against the parent with attachToRoot false gives the row the parent's
			// layout params and leaves the attaching to the list view.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_msg, parent, false);
		}
		MsgMode msgMode = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_msg_dev_name)).setText(msgMode.getDevName());
		((TextView) convertView.findViewById(R.id.tv_msg_dev_id)).setText(msgMode.getDevId());
		return convertView;
	}
}

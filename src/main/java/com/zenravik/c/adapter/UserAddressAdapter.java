/*
 * Shows the user's saved addresses in a list. Each row gives the name, the community followed by
 * the room number, and the phone of one GX_UserAddress. The list is kept as passed, so later
 * changes to it show only after notifyDataSetChanged.
 */
package com.zenravik.c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenravik.c.R;
import com.zenravik.c.model.GX_UserAddress;

import java.util.List;

public class UserAddressAdapter extends BaseAdapter {

	private Context ctx;
	private List<GX_UserAddress> addresses;

	public UserAddressAdapter(Context context, List<GX_UserAddress> list) {
		ctx = context;
		addresses = list;
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public GX_UserAddress getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A reused row skips inflation, and all three texts below are overwritten so no old
			// values stay.
			convertView = LayoutInflater.from(ctx).inflate(R.layout.holder_address, null);
		}
		GX_UserAddress item = getItem(position);
		((TextView) convertView.findViewById(R.id.tevName)).setText(item.UserName);
		((TextView) convertView.findViewById(R.id.tevAddress)).setText(item.UserCommunity + item.UserRoomNo);
		((TextView) convertView.findViewById(R.id.tevPhone)).setText(item.UserPhone);
		return convertView;
	}
}

/*
 * Lists shops with name, address, a status icon, distance, ordering mode and a discount badge.
 * Load takes the list, stores the reference position and writes each shop's Distance through
 * Utils.gps2m before notifying the view. getView only reads that stored Distance and does not
 * compute it. Each logo is handed to AsyncImageLoader2.loadDrawable together with its image view.
 */
package com.zenravik.c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenravik.c.R;
import com.zenravik.c.model.GX_Shop;
import com.zenravik.c.utility.AsyncImageLoader2;
import com.zenravik.c.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class ShopAdapter extends BaseAdapter {

	private Context ctx;
	private List<GX_Shop> shops;
	private AsyncImageLoader2 imageLoader;
	/**
	 * The reference coordinates from the last Load call. Only Load uses them.
	 */
	private double Lat, Lng;

	public ShopAdapter(Context context) {
		ctx = context;
		imageLoader = new AsyncImageLoader2();
		shops = new ArrayList<GX_Shop>();
	}

	/**
	 * Keeps the caller's list by reference and writes Distance into its items, so the caller sees
	 * the changed values.
	 */
	public void Load(List<GX_Shop> list, double lat, double lng) {
		shops = list;
		Lat = lat;
		Lng = lng;
		for (GX_Shop item : list) {

			// Distance is computed from the stored Lat/Lng to each shop. getView treats zero or
			// less as unknown.
			item.Distance = Utils.gps2m(Lat, Lng, item.Latitude, item.Longitude);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return shops.size();
	}

	@Override
	public GX_Shop getItem(int position) {
		return shops.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.holder_shop, null);
			holder.imvIcon = (ImageView) convertView.findViewById(R.id.imvIcon);
			holder.imvStatus = (ImageView) convertView.findViewById(R.id.imvStatus);
			holder.tevName = (TextView) convertView.findViewById(R.id.tevName);
			holder.tevAddress = (TextView) convertView.findViewById(R.id.tevAddress);
			holder.tevLocation = (TextView) convertView.findViewById(R.id.tevLocation);
			holder.imvLocation = (ImageView) convertView.findViewById(R.id.imvLocation);
			holder.tevOrder = (TextView) convertView.findViewById(R.id.tevOrder);
			holder.imvOrder = (ImageView) convertView.findViewById(R.id.imvOrder);
			holder.tevDiscount = (TextView) convertView.findViewById(R.id.tevDiscount);
			holder.imvDiscount = (ImageView) convertView.findViewById(R.id.imvDiscount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GX_Shop item = shops.get(position);
		holder.tevName.setText(item.Name);
		holder.tevAddress.setText(item.Address);

		// "audit" and "pause" each get their own icon, and any other Status gets the default one.
		if (item.Status.equals("audit"))
			holder.imvStatus.setBackgroundResource(R.drawable.go2);
		else if (item.Status.equals("pause"))
			holder.imvStatus.setBackgroundResource(R.drawable.go3);
		else
			holder.imvStatus.setBackgroundResource(R.drawable.go);
		// Only the text depends on Distance, and both branches use the location_no icon. Example:
		// 350 shows the number with a metre suffix, while 0 shows the unknown-distance text.
		if (item.Distance > 0) {
			holder.imvLocation.setBackgroundResource(R.drawable.location_no);
			holder.tevLocation.setText(item.Distance + "米");
		} else {
			holder.imvLocation.setBackgroundResource(R.drawable.location_no);
			holder.tevLocation.setText("未知距离");
		}

		// Only Status "online" gets the door pickup label and order_yes. Every other status,
		// including "audit" and "pause", gets the phone booking label.
		if (item.Status.equals("online")) {
			holder.tevOrder.setText("上门收送");
			holder.imvOrder.setBackgroundResource(R.drawable.order_yes);
		} else {
			holder.tevOrder.setText("电话预约");
			holder.imvOrder.setBackgroundResource(R.drawable.order_no);
		}
		// A Discount strictly between 0 and 10 shows the badge, e.g. 8 shows "8折". Any other value
		// hides both views, so a recycled row does not keep an earlier shop's badge.
		if (item.Discount > 0 && item.Discount < 10) {
			holder.imvDiscount.setVisibility(View.VISIBLE);
			holder.tevDiscount.setVisibility(View.VISIBLE);
			holder.imvDiscount.setBackgroundResource(R.drawable.discount);
			holder.tevDiscount.setText(item.Discount + "折");
		} else {
			holder.imvDiscount.setVisibility(View.GONE);
			holder.tevDiscount.setVisibility(View.GONE);
		}

		// The view is tagged with the logo before the load call, so the tag names the logo most
		// recently requested for that recycled view.
		holder.imvIcon.setTag(item.Logo);
		imageLoader.loadDrawable(item.Logo, holder.imvIcon);

		return convertView;
	}

	class ViewHolder {
		TextView tevName, tevAddress, tevLocation, tevOrder, tevDiscount;
		ImageView imvIcon, imvStatus, imvLocation, imvOrder, imvDiscount;
	}

	ViewHolder holder;
}

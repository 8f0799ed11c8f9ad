/*
 * Lists tariff groups with a name, a price tip, an icon and a count badge. TariffAdapter's buttons
 * call plusNumber with a group id and +1 or -1, which adjusts the matching group and redraws the
 * list. getView shows the badge only when the count is positive.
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
import com.zenravik.c.model.GX_TariffGroup;
import com.zenravik.c.utility.AsyncImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class TariffGroupAdapter extends BaseAdapter {

	private Context ctx;
	private List<GX_TariffGroup> list;
	private AsyncImageLoader2 imageLoader;
	
	public TariffGroupAdapter(Context context) {
		super();
		ctx = context;		
		list = new ArrayList<GX_TariffGroup>();
		imageLoader  = new AsyncImageLoader2();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public GX_TariffGroup getItem(int position) {
		return list.get(position);
	}
	
	@Override
	public long getItemId(int position) {		
		return 0;
	}	
	
	class ViewHolder{
		TextView tevName, tevPrice, tevNumber;
		ImageView imvIcon;
	}
	
	/**
	 * Replaces the list by reference, so plusNumber changes the caller's items.
	 */
	public void Load(List<GX_TariffGroup> list){
		this.list = list;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Only the first group whose id matches is changed, and the view is notified only then. An
	 * unknown id changes nothing. Example: a Number of 2 with -1 becomes 1.
	 */
	public void plusNumber(String tariffGroupId, int number){
		for(GX_TariffGroup item : list){
			if(item.TariffGroupId.equals(tariffGroupId)){
				item.Number+=number;
				this.notifyDataSetChanged();
				break;
			}
		}		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(ctx).inflate(R.layout.holder_tariff_group, null);
			holder = new ViewHolder();
			holder.tevName = (TextView)convertView.findViewById(R.id.tevName);
			holder.tevPrice = (TextView)convertView.findViewById(R.id.tevPrice);
			holder.imvIcon = (ImageView)convertView.findViewById(R.id.imvIcon);
			holder.tevNumber = (TextView)convertView.findViewById(R.id.tevNumber);
			convertView.setTag(holder);
		} else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		GX_TariffGroup item = list.get(position);
		holder.tevName.setText(item.Name);
		holder.tevPrice.setText(item.PriceTip);
		
		// A count of zero or less hides the badge, e.g. after minus brings it back to 0.
		if(item.Number > 0){
			holder.tevNumber.setVisibility(View.VISIBLE);
			holder.tevNumber.setText(item.Number+"");
		}else{
			holder.tevNumber.setVisibility(View.GONE);
			
		}
		
		// The view is tagged with the icon before loading, so the tag names the icon most recently
		// requested for that recycled view.
		holder.imvIcon.setTag(item.Icon);
		imageLoader.loadDrawable(item.Icon, holder.imvIcon);
		
		return convertView;
	}
	
	private ViewHolder holder;

}

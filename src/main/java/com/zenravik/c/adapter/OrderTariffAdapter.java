/*
 * Lists order tariff lines, each with a detail panel (lilTip) that opens and closes on tap, and at
 * most one panel open at a time. changeVisable takes a tapped row's view and position, closes the
 * previously tapped row's panel and toggles the new one. It records the position, view and
 * resulting visibility in mLastPosition, mLastView and mLastVisibility. getView reapplies that
 * stored visibility only at mLastPosition and hides the panel on every other row, so a recycled
 * view does not carry an open panel onto another row.
 */
package com.zenravik.c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenravik.c.R;
import com.zenravik.c.model.GX_OrderTarriff;

import java.util.List;

public class OrderTariffAdapter extends BaseAdapter{
	
	private Context ctx;
	private List<GX_OrderTarriff>  Tariffs;
	
	public OrderTariffAdapter(Context context, List<GX_OrderTarriff> list){
		Tariffs = list;
		ctx = context;
		// -1 matches no position, so every panel starts hidden until changeVisable is first
		// called.
		mLastPosition = -1;
	}

	@Override
	public int getCount() {
		return Tariffs.size();
	}

	@Override
	public GX_OrderTarriff getItem(int position) {
		return Tariffs.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView != null){
			holder = (ViewHolder)convertView.getTag();
		}else{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.holder_order_tariff, null);
			holder.tevName = (TextView)convertView.findViewById(R.id.tevName);
			holder.tevPrice = (TextView)convertView.findViewById(R.id.tevPrice);
			holder.lilTip = (LinearLayout)convertView.findViewById(R.id.lilTip);
			holder.tevServiceKind = (TextView)convertView.findViewById(R.id.tevServiceKind);
			holder.tevColor = (TextView)convertView.findViewById(R.id.tevColor);
			holder.tevFlaw = (TextView)convertView.findViewById(R.id.tevFlaw);
			holder.tevAccessory = (TextView)convertView.findViewById(R.id.tevAccessory);
			convertView.setTag(holder);
		}
		GX_OrderTarriff item = getItem(position);
		holder.tevName.setText(item.Name);
		holder.tevPrice.setText(item.Price+"元");
		
		// Example: after row 3 is opened, row 3 keeps VISIBLE on rebinding and every other row
		// gets GONE.
		if(mLastPosition ==  position)
			holder.lilTip.setVisibility(mLastVisibility);
		else
			holder.lilTip.setVisibility(View.GONE);
		
		holder.tevServiceKind.setText("附加："+item.ServiceKinds);
		holder.tevColor.setText("颜色："+item.Color);
		holder.tevFlaw.setText("瑕疵："+item.Flaws);
		holder.tevAccessory.setText("配件："+item.Accessorys);
 		
		return convertView;
	}
	
	public void changeVisable(View view, int position){
		ViewHolder holder;

		// The earlier row is closed only when a different position is tapped. Tapping the same row
		// skips this and is handled by the toggle below, which closes it.
		if(mLastView != null && mLastPosition != position){
			holder = (ViewHolder)mLastView.getTag();
		    switch(holder.lilTip.getVisibility())
		    {
		    case View.VISIBLE:
		    	holder.lilTip.setVisibility(View.GONE);
		    	mLastVisibility =  View.GONE;
		        break;
		    }
		}
		
		// The state is recorded before the toggle so that mLastVisibility ends up matching the
		// tapped row.
		mLastPosition = position;
		
	    mLastView = view;
	    holder = (ViewHolder)view.getTag();
	    // A panel that is INVISIBLE matches neither case and is left as it is, along with
	    // mLastVisibility.
	    switch(holder.lilTip.getVisibility())
	    {
	    case View.GONE:
	    	holder.lilTip.setVisibility(View.VISIBLE);
	    	mLastVisibility = View.VISIBLE;
	    	break;
	    case View.VISIBLE:
	    	holder.lilTip.setVisibility(View.GONE);
	    	mLastVisibility = View.GONE;
	        break;
	    }
	}
	
	private int mLastPosition;
	private View mLastView;
	private int mLastVisibility;
	private ViewHolder holder;
	
	class ViewHolder{
		TextView tevName, tevPrice, tevServiceKind, tevColor, tevFlaw, tevAccessory;
		LinearLayout lilTip;
	}
	
}

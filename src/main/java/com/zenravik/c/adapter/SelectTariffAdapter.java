/*
 * Shows the selected tariffs, each with its quantity and line total. tip sums the whole list into
 * a summary of item count and total price, applying the shared TariffAdapter.Discount.
 */
package com.zenravik.c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenravik.c.R;
import com.zenravik.c.model.GX_Tariff;

import java.util.List;

public class SelectTariffAdapter extends BaseAdapter{
	
	private Context ctx;
	private List<GX_Tariff> list;

	public SelectTariffAdapter(Context context, List<GX_Tariff> list){
		this.list = list;
		ctx = context;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public GX_Tariff getItem(int position) {
		return list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Counts pieces as the sum of Number and totals Price times Number. A Discount strictly
	 * between 0 and 10 is applied as tenths and shown in brackets. Example: two items at 15 and
	 * one at 20 give 3 pieces and an amount of 50. A Discount of 8 turns that into 8*50/10 = 40.0,
	 * while 0 or 10 leaves 50.0.
	 */
	public String tip(){
		String r = "";
		int number = 0;
		double amount = 0;
		for(GX_Tariff t : list){
			number+=t.Number;
			amount+=t.Price*t.Number;
		}
		
		r += number+"件衣物";
		if(TariffAdapter.Discount>0&&TariffAdapter.Discount<10){
			r+= ",合计"+(TariffAdapter.Discount*amount/10.0)+"元["+TariffAdapter.Discount+"折]";
		}else {
			r+= ",合计"+amount+"元";
		}
		
		return r;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView != null){
			holder = (ViewHolder)convertView.getTag();
		}else{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.holder_tariff_select, null);
			holder.tevName = (TextView)convertView.findViewById(R.id.tevName);
			holder.tevPrice = (TextView)convertView.findViewById(R.id.tevPrice);
			convertView.setTag(holder);
		}
		GX_Tariff item = getItem(position);
		holder.tevName.setText(item.TariffName+"x"+item.Number);
		// The line total is Price times Number, e.g. 15 x 2 shows 30.
		holder.tevPrice.setText((item.Price*item.Number)+"元");
		return convertView;
	}
	
	
	class ViewHolder{
		TextView tevName, tevPrice;
	}
	
	private ViewHolder holder;
}

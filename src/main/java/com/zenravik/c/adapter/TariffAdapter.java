/*
 * Lists the tariffs of the current group or kind with minus and plus buttons that change each
 * item's Number. Every click also passes the same change to the matching group and kind counters
 * through TariffGroupAdapter.plusNumber and TariffKindAdapter.plusNumber. Each click also updates
 * the static Selects list, which holds one entry per ShopTariffId with a positive count. Selects
 * and Discount are static and shared with other classes, and SelectTariffAdapter reads Discount.
 * Selects has to hold a list before getView or a click runs, because both iterate it.
 */
package com.zenravik.c.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenravik.c.R;
import com.zenravik.c.model.GX_Tariff;

import java.util.ArrayList;
import java.util.List;

public class TariffAdapter extends BaseAdapter {

	private LayoutInflater inflater;	
	/**
	 * Static, so the selection outlives load calls and adapter instances. getView copies counts
	 * back from it.
	 */
	public static List<GX_Tariff> Selects ;
	private List<GX_Tariff> tariffs = new ArrayList<GX_Tariff>();
	private TariffGroupAdapter gAdapter;	
	private TariffKindAdapter kAdapter;
	
	/**
	 * Read by SelectTariffAdapter.tip, which applies only values strictly between 0 and 10.
	 */
	public static double Discount;
	
	public TariffAdapter(LayoutInflater inflater, TariffGroupAdapter tgAdapter, TariffKindAdapter tkAdapter) {
		super();
		this.inflater = inflater;
		this.gAdapter = tgAdapter;
		this.kAdapter = tkAdapter;
	}

	@Override
	public int getCount() {
		return tariffs.size();
	}

	@Override
	public GX_Tariff getItem(int position) {
		return tariffs.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Replaces the list by reference. Counts are then restored from Selects as rows are bound.
	 */
	public void load(List<GX_Tariff> list){
		tariffs = list;
		this.notifyDataSetChanged();
	}

	class ViewHolder{
		TextView tevName, tevPrice, tevNumber;
		ImageView imvMinus, imvPlus;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){			
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.holder_tariff_item, null);			
			holder.imvMinus = (ImageView)convertView.findViewById(R.id.imvMinus);
			holder.imvPlus = (ImageView)convertView.findViewById(R.id.imvPlus);
			holder.tevName = (TextView)convertView.findViewById(R.id.tevName);
			holder.tevPrice = (TextView)convertView.findViewById(R.id.tevPrice);
			holder.tevNumber = (TextView)convertView.findViewById(R.id.tevNumber);
			
			// The listeners are attached once per inflated view and read their item from the
			// button's tag. That way one listener serves whichever row the recycled view currently
			// shows.
			holder.imvMinus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GX_Tariff item = (GX_Tariff) v.getTag();
					
					// At zero the click does nothing, so neither this item nor the group and kind
					// counters drop below zero from here.
					if(item.Number>0){
						item.Number--;
						gAdapter.plusNumber(item.TariffGroupId, -1);
						kAdapter.plusNumber(item.TariffKindId, -1);
						// The loop stops right after the remove, because continuing a for-each
						// over a modified ArrayList would throw ConcurrentModificationException.
						for(GX_Tariff t : Selects){
							if(t.ShopTariffId.equals(item.ShopTariffId)){
								Selects.remove(t);
								break;
							}
						}
						// Example: Number 2 to 1 re-adds the entry, while 1 to 0 leaves it out of
						// Selects.
						if(item.Number>0)
							Selects.add(item);
						TariffAdapter.this.notifyDataSetChanged();
					}
				}
			});	
			holder.imvPlus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GX_Tariff item = (GX_Tariff) v.getTag();

					item.Number++;
					gAdapter.plusNumber(item.TariffGroupId, 1);
					kAdapter.plusNumber(item.TariffKindId, 1);
					
					for(GX_Tariff t : Selects){
						if(t.ShopTariffId.equals(item.ShopTariffId)){
							Selects.remove(t);
							break;
						}
					}
					
					// The entry is always re-added after removal, so the item moves to the end of
					// Selects.
					Selects.add(item);
					
					TariffAdapter.this.notifyDataSetChanged();
				}
			});	
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		GX_Tariff item = tariffs.get(position);
		// An entry of Selects equal to this item supplies its Number. This happens before the
		// count is displayed.
		for(GX_Tariff t : Selects){
			if(t.equals(item)){
				item.Number = t.Number;
			}
		}
		
		// Both buttons are re-tagged on every bind so that their listeners act on this row's item.
		holder.imvMinus.setTag(item);
		holder.imvPlus.setTag(item);
		holder.tevName.setText(item.TariffName);
		holder.tevPrice.setText("¥"+item.Price);
		holder.tevNumber.setText(item.Number+"");
		
		return convertView;
	}
	
	

	private ViewHolder holder;
}

/*
 * Feeds a list view with city rows grouped under index headers. The constructor precomputes, for
 * each string in the index array, the position of the first city carrying that Index. getView
 * shows a row's header only when its Index differs from the previous row's. The map and the index
 * array are exposed through getters and setters, and setIndex does not rebuild the map.
 */
package com.zenravik.c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenravik.c.R;
import com.zenravik.c.model.GX_City;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityAdapter extends BaseAdapter {

	private Context ctx;
	List<GX_City> citys;
	String[] indexs;
	/**
	 * Index string to the position of its first city, filled once by the constructor.
	 */
	Map<String, Integer> selector;

	public CityAdapter(Context context, List<GX_City> citys, String[] indexs) {
		this.ctx = context;
		this.citys = citys;
		this.indexs = indexs;
		selector = new HashMap<String, Integer>();
		// Each index maps to the position of the first city with that Index. An index with no city
		// gets no entry. Example: Index values A, A, B with indexs {"A","B"} give {A=0, B=2}.
		for (int j = 0; j < indexs.length; j++) {
			// The city loop is nested inside the index loop, so building the map costs
			// indexs.length times citys.size() comparisons.
			for (int i = 0; i < citys.size(); i++) {
				if (citys.get(i).Index.equals(indexs[j]) && !selector.containsKey(indexs[j])) {
					selector.put(indexs[j], i);
				}
			}
		}

	}

	@Override
	public int getCount() {
		return citys.size();
	}

	@Override
	public GX_City getItem(int position) {
		return citys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			if (convertView == null) {
				// holder is a field shared by every getView call and holds only the current row's
				// views.
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.holder_city, null);
				holder.tevIndex = (TextView) convertView
						.findViewById(R.id.tevIndex);
				holder.tevCityName = (TextView) convertView
						.findViewById(R.id.tevCityName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			GX_City item = citys.get(position);

			holder.tevCityName.setText(item.Name);
			holder.tevCityName.setTag(item);

			String currentStr = item.Index;
			// Row 0 compares against " ", so it shows its header unless its Index is " ". Example:
			// Index values A, A, B put headers on rows 0 and 2 only.
			String previousStr = (position - 1) >= 0 ? citys.get(position - 1).Index
					: " ";
			if (!previousStr.equals(currentStr)) {
				holder.tevIndex.setVisibility(View.VISIBLE);
				holder.tevIndex.setText(currentStr);
			} else {
				// A hidden header takes no space, so a row under the same index sits directly
				// below the one before it.
				holder.tevIndex.setVisibility(View.GONE);
			}

		} catch (OutOfMemoryError e) {
			// After an error, convertView is returned as far as it got, which can be a row that is
			// not fully bound.
			Runtime.getRuntime().gc();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder {
		TextView tevCityName, tevIndex;
	}

	private ViewHolder holder;
		
	public Map<String, Integer> getSelector() {
		return selector;
	}
	
	public void setSelector(Map<String, Integer> selector) {
		this.selector = selector;
	}

	public String[] getIndex() {
		return indexs;
	}
	
	public void setIndex(String[] index) {
		this.indexs = index;
	}

}

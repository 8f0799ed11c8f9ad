/*
 * Lists a shop's tariff kinds, each row showing the kind's name and its picked count. The count is
 * hidden when it is zero or less, and the selected row is painted white. plusNumber changes counts
 * in place on the objects given to load, and getGroupList moves the highlight. setGroupList caches
 * each kind's groups by kind id, so getGroupList can return them without another fetch.
 */
package com.zenravik.c.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenravik.c.R;
import com.zenravik.c.model.GX_TariffGroup;
import com.zenravik.c.model.GX_TariffKindForShop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shop's tariff kinds with their picked counts. Each kind's groups are cached once fetched.
 */
public class TariffKindAdapter extends BaseAdapter {

	private Context ctx;
	/**
	 * Starts empty so getCount works before load. load swaps in the caller's own list, not a copy.
	 */
	private List<GX_TariffKindForShop> kinds = new ArrayList<GX_TariffKindForShop>();
	private Map<String, List<GX_TariffGroup>> groups = new HashMap<String, List<GX_TariffGroup>>();
	/**
	 * Position of the highlighted row, starting at the first row; load does not reset it.
	 */
	private int selected = 0;

	public TariffKindAdapter(Context context) {
		ctx = context;
	}

	public void load(List<GX_TariffKindForShop> list) {
		kinds = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return kinds.size();
	}

	@Override
	public GX_TariffKindForShop getItem(int position) {
		return kinds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * n may be negative. Only the kind with that id changes.
	 */
	public void plusNumber(String kindId, int n) {
		for (GX_TariffKindForShop item : kinds) {
			if (item.ShopTariffKindId.equals(kindId)) {
				// Example: a Number of 1 with n of -1 gives 0, and getView then hides the count.
				item.Number += n;
				notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Marks the kind at position as the one shown. Null until its groups were set.
	 */
	public List<GX_TariffGroup> getGroupList(String kindId, int position) {
		selected = position;
		notifyDataSetChanged();
		// Redraws so the highlight moves, then returns the cached groups. A kind whose groups were
		// never set gives null, which tells the caller to fetch them.
		return groups.get(kindId);
	}

	public void setGroupList(String kindId, List<GX_TariffGroup> list) {
		groups.put(kindId, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated once and then reused through convertView. Because of that, every
			// field and the background are set again on each call.
			convertView = LayoutInflater.from(ctx).inflate(R.layout.holder_tariff_kind, null);
		}
		GX_TariffKindForShop item = getItem(position);
		TextView tevName = (TextView) convertView.findViewById(R.id.tevName);
		TextView tevNumber = (TextView) convertView.findViewById(R.id.tevNumber);
		tevName.setText(item.Name);
		tevNumber.setText(item.Number + "");
		tevNumber.setVisibility(item.Number > 0 ? View.VISIBLE : View.GONE);
		convertView.setBackgroundColor(position == selected ? Color.WHITE : Color.TRANSPARENT);
		return convertView;
	}
}

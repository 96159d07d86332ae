/*
 * Supplies the rows of a side menu list, each row pairing a label string resource with an icon
 * drawable stored at the same index of two parallel arrays. getView either takes a recycled row
 * and its cached holder from the row's tag, or inflates a new row and caches its two subviews. It
 * then binds the label and icon for the position. The row count comes from the label array, so
 * both arrays must keep the same length and order.
 */
package com.syveria.healthrecoder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syveria.healthrecoder.R;

public class SideMenuAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private int[] labelIds;
	private int[] iconIds;

	public SideMenuAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		
		// Row i uses labelIds[i] with iconIds[i], so a new menu entry needs an entry in both
		// arrays at the same index.
		labelIds = new int[]{R.string.cebian_user,R.string.cebian_target,
				R.string.cebian_shape,R.string.cebian_tixing,
				R.string.cebian_connect,R.string.cebian_ver,R.string.cebian_chongzhi};
		
		iconIds = new int[]{R.drawable.yonghu,R.drawable.mubiao,
				R.drawable.fenxiang,R.drawable.dingshi,
				R.drawable.lanya,R.drawable.banben,R.drawable.chongzhi};
	}

	class SideMenuViewHolder {
		ImageView iconView;
		TextView labelView;

	}
	@Override
	public int getCount() {
		
		return labelIds.length;
	}

	@Override
	public Object getItem(int p) {
		
		// Returns no data object, so callers identify a row by its position, which getItemId also
		// returns.
		return null;
	}

	@Override
	public long getItemId(int p) {
		
		return p;
	}

	@Override
	public View getView(int p, View v, ViewGroup parent) {
		
		SideMenuViewHolder holder = null;
		try{
		if (v == null) {
			holder = new SideMenuViewHolder();
			// The holder is stored as the row's tag so that later calls with this recycled view
			// skip the findViewById lookups.
			v = inflater.inflate(R.layout.cebian_lv_item, null);
			
			holder.iconView = (ImageView) v.findViewById(R.id.cebian_lv_item_iv);
			holder.labelView = (TextView) v.findViewById(R.id.cebian_lv_item_tv);
			v.setTag(holder);
		} else {
			holder = (SideMenuViewHolder) v.getTag();
		}
		int labelId = labelIds[p];
		int icondId = iconIds[p];
		// The icon is set as the view's background resource rather than its image source.
		holder.iconView.setBackgroundResource(icondId);
		holder.labelView.setText(labelId);
		}catch(Exception e){
			e.printStackTrace();
		}
		return v;
	}

}

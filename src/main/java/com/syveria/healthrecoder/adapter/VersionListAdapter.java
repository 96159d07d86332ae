/*
 * Feeds an expandable list with three fixed group titles from string resources, and with child
 * text rows from a two-dimensional string array indexed as [group][child]. Every group view that
 * the adapter binds is also recorded in a list that callers can read through getViews.
 * setChildItems replaces the child data and tells the list to refresh, and it ignores a null
 * argument.
 */
package com.syveria.healthrecoder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.syveria.healthrecoder.R;

import java.util.ArrayList;

public class VersionListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private Context context;
	private int[] groupTitles = {R.string.banben2,R.string.banben3,R.string.banben4};
	/**
	 * Must hold at least one row for each of the three group titles, because getChildrenCount and
	 * getChild index it by group position.
	 */
	private String[][] childItems;
	/**
	 * Holds each group row view bound so far, with no duplicates; recycled group views are not
	 * added twice.
	 */
	private ArrayList<View> views;
	public VersionListAdapter(Context context,String[][] childItems) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		views = new ArrayList<View>();
		this.childItems = childItems;
	}
	
	public ArrayList<View> getViews(){
		return views;
	}
	
	public void setChildItems(String[][] childItems){
		if (childItems != null) {
			try{
				this.childItems = childItems;
				notifyDataSetChanged();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		return childItems[groupPosition][childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// A child id is its position within its own group, so the same ids occur again in other
		// groups.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup arg4) {
		
		try{
			if (convertView == null) {
				// A row is inflated only when no recycled view is given, but its text is set again
				// on every call.
				convertView = inflater.inflate(R.layout.child, null);
			}
		
			TextView tv = (TextView) convertView.findViewById(R.id.banben_child);
			tv.setText(childItems[groupPosition][childPosition]);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		return childItems[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		
		return groupTitles[groupPosition];
	}

	@Override
	public int getGroupCount() {
		
		return groupTitles.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup arg3) {
		
		try{
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.groups, null);
			}
		
			TextView tv = (TextView) convertView.findViewById(R.id.banben_group);
			tv.setText(groupTitles[groupPosition]);
			// contains uses View's equals, which compares identity, so a recycled group view is
			// recorded only once.
			if(!views.contains(convertView)){
				views.add(convertView);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		
		return true;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

}

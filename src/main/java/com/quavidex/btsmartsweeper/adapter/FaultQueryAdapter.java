/*
 * Backs the fault list from two parallel sources: the count and each item come from the numbers
 * list, each position is also its id, and getView fills a row's two text views from the same index
 * in both. A row is inflated from item_lv_fault only when no recycled view is handed in; a
 * recycled row is overwritten.
 */
package com.quavidex.btsmartsweeper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavidex.btsmartsweeper.R;

import java.util.ArrayList;

/**
 * Row i shows fault number i and its description.
 */
public class FaultQueryAdapter extends BaseAdapter {
	private ArrayList<String> numbers;
	/**
	 * Read at the same index as numbers, so it needs at least as many entries as numbers has, or
	 * getView throws for the later rows.
	 */
	private String[] descriptions;
	private Context context;

	public FaultQueryAdapter(ArrayList<String> numbers, String[] descriptions, Context context) {
		this.numbers = numbers;
		this.descriptions = descriptions;
		this.context = context;
	}

	@Override
	public int getCount() {
		return numbers.size();
	}

	@Override
	public Object getItem(int position) {
		return numbers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_fault, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_fault)).setText(numbers.get(position));
		((TextView) convertView.findViewById(R.id.tv_message)).setText(descriptions[position]);
		return convertView;
	}
}

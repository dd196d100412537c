/*
 * List adapter that shows one weekday label and one checkbox for each WeekdayList item. Each
 * checkbox change is written straight back into that item, so the list itself holds the selection.
 * Rows are recycled through a ViewHolder kept in the view tag, and the last row hides its divider
 * line.
 */
package com.quavidex.btsmartsweeper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quavidex.btsmartsweeper.R;
import com.quavidex.btsmartsweeper.entity.WeekdayList;

import java.util.List;

public class WeekdayAdapter extends BaseAdapter {
	
    public class ViewHolder {
        public TextView tv_weekday;
        public CheckBox cb_weekday;
        public View line;
    }

    private List<WeekdayList> lists = null;
    private Context context;
    

    /**
     * The list is kept by reference and must not be null, since getCount calls size() on it.
     */
    public WeekdayAdapter(Context context, List<WeekdayList> objects) {
    	this.context = context;
        this.lists = objects;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
        	 convertView = LayoutInflater.from(context).inflate(R.layout.item_weekday, null);
        

            holder = new ViewHolder();
            holder.tv_weekday = (TextView) convertView.findViewById(R.id.tv_weekday);
            holder.cb_weekday = (CheckBox) convertView.findViewById(R.id.cb_weekday);
            holder.line = convertView.findViewById(R.id.layout_line);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_weekday.setText(lists.get(position).getTv_weekday());
        
        if (position == lists.size() - 1) {
            holder.line.setVisibility(View.GONE);
        }else {
            holder.line.setVisibility(View.VISIBLE);
		}
        
        // The listener is replaced before setChecked. On a recycled row the old listener still
        // points at the previous position, so calling setChecked first would write this item's
        // state into that other item. With this order, setChecked fires the new listener, which
        // stores the value the item already has.
        holder.cb_weekday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                lists.get(position).setCb_weekday(isChecked);
            }
        });
        
        holder.cb_weekday.setChecked(lists.get(position).getCb_weekday());

        return convertView;
    }

}

package com.rendalio.platinum.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.rendalio.platinum.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rows show a name from each map's "name" entry. All checkboxes created are collected for callers
 * to read; each carries the position and checked state of the item its row shows.
 */
public class ShadesListCheckBoxAdapter extends BaseAdapter 
implements CompoundButton.OnCheckedChangeListener{  
	private List<Map<String, String>> mData; 
	private LayoutInflater mInflater;

	public ShadesListCheckBoxAdapter(Context context, List<Map<String, String>> data) {
		mData = data;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		notifyDataSetChanged();
	}

	public int getCount() {
		return mData.size(); 
	}

	public Object getItem(int position) {
		return mData.get(position); 
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {  
		final View v;
		Holder theHolder;
		Map<String, String> data = mData.get(position);

		if (convertView == null) {  
			v = mInflater.inflate(R.layout.shades_scene_tablerow, null);

			theHolder = new Holder();
			theHolder.mNameTextView = (TextView) v.findViewById(R.id.add_scene_shade_name);
			theHolder.mCheckBox = (CheckBox) v.findViewById(R.id.add_scene_shade_checkbox);
			theHolder.mCheckBox.setOnCheckedChangeListener(this);
			theHolder.mCheckBox.setId(position);
			// The list only grows: one entry per inflated row, never one per data item.
			mCheckBoxes.add(theHolder.mCheckBox);
			v.setId(position);
			v.setTag(theHolder);
		} else {  
			v = convertView;
			theHolder  = (Holder)v.getTag();
			theHolder.mNameTextView.setText("");
		}  

		theHolder.mNameTextView.setText(data.get("name"));
		// A recycled row takes the position and checked state of the item it now shows; the id is
		// set first, so the change is recorded for that item.
		theHolder.mCheckBox.setId(position);
		theHolder.mCheckBox.setChecked(mChecked.get(position));

		return v;  
	} 

	private List<CheckBox> mCheckBoxes = new ArrayList<CheckBox>();
	private SparseBooleanArray mChecked = new SparseBooleanArray();
	private class Holder {
		public TextView mNameTextView;
		public CheckBox mCheckBox;
	}  

	@Override
	public void onCheckedChanged(CompoundButton buttonView, 
			boolean isChecked) {
		mChecked.put(buttonView.getId(), isChecked);
	}

	public List<CheckBox> getCheckBoxes() {
		return mCheckBoxes;
	}  
}

/*
 * Shows each shade as a checkbox labeled with its name, checked when its SceneLink is linked.
 * Every change of checked state goes to a ListCheckBoxListener with the row position. The position
 * travels as the checkbox id, which getView sets before it applies the checked state.
 */
package com.rendalio.platinum.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.rendalio.platinum.R;
import com.rendalio.platinum.library.SceneLink;
import com.rendalio.platinum.library.Shade;

import java.util.List;

public class ShadeCheckListAdapter extends BaseAdapter 
implements CompoundButton.OnCheckedChangeListener {

	private List<ShadeData> mData; 
	private LayoutInflater mInflater;
	private ListCheckBoxListener mListener;

	/**
	 * Must be set before the list is shown, since onCheckedChanged calls the listener directly and
	 * binding a row can already trigger it.
	 */
	public void setListCheckBoxListener (ListCheckBoxListener listener) {
		mListener = listener;
	}

	public static interface ListCheckBoxListener {
		public void checkboxSelected(int position, boolean isChecked);
	}

	public ShadeCheckListAdapter(Context context, List<ShadeData> data) {
		mData = data;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		notifyDataSetChanged();
	}

	public int getCount() {
		return mData.size(); 
	}

	public ShadeData getItem(int position) {
		return mData.get(position); 
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {  
		final View v;
		ViewHolder tag;
		ShadeData data = mData.get(position);

		if (convertView == null) { 
			v = mInflater.inflate(R.layout.rooms_scene_tablerow, 
					parent, false);
			tag = new ViewHolder();
			tag.checkBox = (CheckBox) v.findViewById(R.id.add_scene_room_checkbox);
			tag.checkBox.setOnCheckedChangeListener(this);
			v.setId(position);
			v.setTag(tag);
		} else {  
			v = convertView;
			tag = (ViewHolder) v.getTag();
		}  

		tag.checkBox.setId(position);
		tag.checkBox.setText(data.shade.getName());

		// setChecked calls onCheckedChanged when the state changes, so binding a recycled row with
		// a different state reports that change for the new position.
		if (data.link.isLinked())
			tag.checkBox.setChecked(true);
		else 
			tag.checkBox.setChecked(false);

		tag.checkBox.setId(position);

		return v;  
	} 

	private class ViewHolder {
		public CheckBox checkBox;
	}  
	public static class ShadeData {
		public Shade shade;
		public SceneLink link;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		mListener.checkboxSelected(buttonView.getId(), isChecked);
	}
}

/*
 * Shows each Scene as a row with its name, its scheduled days and a checkbox, and turns clicks on
 * the row's buttons and checkbox into callbacks that carry the row's position. The
 * SceneListAdapterListener comes from the Context, while the checkbox listener is supplied
 * afterwards through setOnCheckmarkListener. getView writes the position into each button's id so
 * that click handlers can read it back with getId. getScheduleText strips a flag from each day,
 * sorts the days and grays out the days without the flag.
 */
package com.rendalio.platinum.adapters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rendalio.platinum.R;
import com.rendalio.platinum.library.Scene;
import com.rendalio.platinum.library.TimedEvent;

import java.util.List;

public class ScenesListAdapter extends BaseAdapter  {  
	private List<Scene> mData;

	private SceneListAdapterListener mListener;

	private LayoutInflater mInflater;

	private OnCheckmarkClickedListener mCheckmarkListener;

	public ScenesListAdapter(Context context, List<Scene> data) {
		mData = data;
		// The Context must implement SceneListAdapterListener; any other Context fails here with a
		// ClassCastException.
		mListener = (SceneListAdapterListener) context;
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
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override 
	public boolean isEnabled(int position) {
		return false;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {  
		final View v;
		PlaceHolder tag = new PlaceHolder();
		Scene scene = mData.get(position);


		if (convertView == null) { 
			v = mInflater.inflate(R.layout.scene_list_tablerow, parent, false);  
			tag.nameTextView = (TextView) v.findViewById(R.id.scene_name_textview);  
			tag.scheduleTextView = (TextView) v.findViewById(R.id.scene_scheduled_textview); 
			tag.disclosureButton = (Button) v.findViewById(R.id.scene_disclosure_button);
			tag.selectButton = (Button) v.findViewById(R.id.scene_select_button);
			tag.checkBox = (CheckBox) v.findViewById(R.id.checkbox);

			v.setTag(tag);
		} else {  
			v = convertView;
			tag = (PlaceHolder) v.getTag();
			tag.nameTextView.setText("name");
		}  
		
		// Listeners are set again on every bind because a recycled row may have shown another
		// position; the disclosure handler reads the position from the id set below.
		tag.disclosureButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.sceneDisclosureArrowPressed(v.getId());
			}
		});
		
		tag.checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mCheckmarkListener is only assigned by setOnCheckmarkListener, which has to run
				// before any checkbox is clicked.
				mCheckmarkListener.onCheckmarkClicked(position);
			}
		});

		// The PlaceHolder itself handles select clicks and reports the button id, which holds the
		// row position.
		tag.selectButton.setOnClickListener(tag);
		tag.disclosureButton.setId(position);
		tag.selectButton.setId(position);

		tag.nameTextView.setText(scene.getName());
		if (scene.getSchedule().size() == 0) {
			tag.scheduleTextView.setVisibility(View.INVISIBLE); 
		} else {
			tag.scheduleTextView.setVisibility(View.VISIBLE);
			tag.scheduleTextView.setText(Html.fromHtml(getScheduleText(scene)));
		}
		
		tag.checkBox.setChecked(isChecked(scene));

		return v;  
	} 
	
	/**
	 * Returns true at the first event that is on, and false for an empty schedule.
	 */
	public boolean isChecked(Scene scene) {
		for(TimedEvent event : scene.getSchedule()) {
			if(event.isOn()) {
				return true;
			}
		}
		return false;
	}
	
	public void setOnCheckmarkListener(Fragment frag) {
		mCheckmarkListener = (OnCheckmarkClickedListener)frag;
	}
	
	public static interface OnCheckmarkClickedListener {
		public void onCheckmarkClicked(int position);
	}

	private class PlaceHolder implements View.OnClickListener {
		public TextView nameTextView;  
		public TextView scheduleTextView;  
		public Button disclosureButton;
		public Button selectButton;
		public CheckBox checkBox;
		public AnimationDrawable animation;



		@Override
		public void onClick(View v) {
			if (v == selectButton) {
				mListener.listItemSelected(v.getId());
			}
		}
	}  

	public interface SceneListAdapterListener {
		public void sceneDisclosureArrowPressed(int id);
		public void listItemSelected(int id);
	}

	private class DaySortHelper {
		public int day;
		public boolean altered = false;
	}

	private String getScheduleText(Scene scene) {

		// Holds one entry per scheduled event, so a day used by two events appears twice in the
		// text.
		DaySortHelper[] daysList = new DaySortHelper[scene.getSchedule().size()];

		StringBuilder total = new StringBuilder();

		if (scene.getSchedule().size() > 0) {

			for (int i = 0; i < scene.getSchedule().size(); i++) {
				TimedEvent eventForSelectedScene 
				= scene.getSchedule().get(i);
				int day = eventForSelectedScene.getDay();
				daysList[i] = new DaySortHelper();
				daysList[i].day = day;
				// days above 128 carry an offset flag; strip it and remember it
				if (day > 128) {
					// For example, 131 becomes day 3 marked altered, while 3 and 128 stay
					// unchanged and unaltered.
					daysList[i].day -= 128;
					daysList[i].altered = true;
				}
			}
			sortDays(daysList);

			for (int i = 0; i < daysList.length; i++) {
				boolean addFontTag = false;
				// Days without the flag are wrapped in gray font tags; flagged days keep the
				// default color.
				if (!daysList[i].altered) {
					addFontTag = true;
				}
				String line = TimedEvent.getDayStringForDay(daysList[i].day); 
				if (addFontTag) {
					line = addGrayFontTags(line);
				}
				// daysList has one entry per event, so a comma follows every day except the last.
				if (i < scene.getSchedule().size() - 1) {
					total.append(line + ", ");
				}
				else 
					total.append(line);
			}
		}

		return total.toString();
	}
	
	/**
	 * Selection sort by ascending day, in place: each pass swaps the smallest remaining day into
	 * slot i, e.g. 5, 2, 4 becomes 2, 5, 4 and then 2, 4, 5.
	 */
	private void sortDays(DaySortHelper[] days) {
		for (int i=0; i<days.length; i++) {
			int currentLow = days[i].day, lowIndex=i;
			for (int k=i+1;k<days.length; k++) {
				if (days[k].day < currentLow) {
					currentLow = days[k].day;
					lowIndex = k;
				}
			}
			DaySortHelper holder = days[i];
			days[i]=days[lowIndex];
			days[lowIndex] = holder;
		}
	}

	/**
	 * Returns the day wrapped in a light-gray font element for Html.fromHtml, or null unchanged.
	 */
	public String addGrayFontTags(String day) {
		if (day !=  null) 
			return "<font color=\"#C9C9C9\">" + day + "</font>";
		return day;
	}
}

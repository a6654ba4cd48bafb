/*
 * Drives a room's shades through one slider fragment chosen by the room's brand. The list below
 * starts with an "All shades" row that aims the slider at the whole room; row n+1 aims it at the
 * room's shade n. A long press on a shade row opens the shade screen with that shade, and the add
 * button opens it without one.
 */
package com.rendalio.platinum.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rendalio.platinum.R;
import com.rendalio.platinum.fragments.SliderFragment;
import com.rendalio.platinum.helpers.BrandIndexes;
import com.rendalio.platinum.library.House;
import com.rendalio.platinum.library.Room;
import com.rendalio.platinum.library.Shade;

import java.util.ArrayList;
import java.util.List;

/**
 * A room's slider, for the whole room or for one shade picked from the list below it. A long
 * press on a shade renames it; "add shade" adds one to the room.
 */
public class RoomDetailActivity extends HDPRActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, View.OnClickListener {

	private Room mRoom;
	private SliderFragment mSlider;
	private ListView mShadesListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_detail);
		// The room from the intent serves only for the title and slider setup; onResume swaps in
		// the house's room.
		mRoom = getIntent().getParcelableExtra("Room");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setTitle(mRoom.getName());

		mSlider = BrandIndexes.inflateSliderFragment(mRoom, getSupportFragmentManager(), R.id.room_detail_slider_container);
		mSlider.setRoom(mRoom);
		mSlider.isRoom = true;

		mShadesListView = (ListView) findViewById(R.id.room_detail_shades_list);
		mShadesListView.setOnItemClickListener(this);
		mShadesListView.setOnItemLongClickListener(this);
		findViewById(R.id.room_detail_add_shade_button).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the room's shades as other screens left them in House.
		mRoom = House.getSingleton().getRooms().get(mRoom.getIndex());
		List<String> rows = new ArrayList<>();
		// Row 0 is the whole room, which shifts each shade to its index + 1.
		rows.add("All shades");
		for (Shade shade : mRoom.getShadesList()) {
			rows.add(shade.getName());
		}
		mShadesListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, rows));
		// Each resume resets the selection and the slider to the whole room.
		mShadesListView.setItemChecked(0, true);
		mSlider.isRoom = true;
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	/**
	 * The first row moves the whole room; any other row moves only its shade.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mSlider.isRoom = position == 0;
		if (position > 0) {
			// Rows are one past shade indexes; e.g. row 3 picks shade 2.
			mSlider.setShade(mRoom.getShadesList().get(position - 1));
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0) {
			// Returning false leaves the long press on "All shades" unconsumed.
			return false;
		}
		Intent renameIntent = new Intent(this, AddShadeActivity.class);
		renameIntent.putExtra("Room", mRoom);
		renameIntent.putExtra("Shade", mRoom.getShadesList().get(position - 1));
		startActivity(renameIntent);
		return true;
	}

	@Override
	public void onClick(View v) {
		Intent addShadeIntent = new Intent(this, AddShadeActivity.class);
		addShadeIntent.putExtra("Room", mRoom);
		startActivity(addShadeIntent);
	}
}

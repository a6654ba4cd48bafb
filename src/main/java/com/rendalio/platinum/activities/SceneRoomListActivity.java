/*
 * Lists the house's rooms by name and brand for a scene, and on a tap opens that room's shade list
 * for the same scene. The list is built once in onCreate from House, and the tapped position
 * indexes House's room list.
 */
package com.rendalio.platinum.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.rendalio.platinum.R;
import com.rendalio.platinum.library.House;
import com.rendalio.platinum.library.Room;
import com.rendalio.platinum.library.Scene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the house's rooms; a room opens its shades for the scene.
 */
public class SceneRoomListActivity extends HDPRActivity implements AdapterView.OnItemClickListener {

	private Scene mScene;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_room_list);
		// The scene arrives as a parcelable extra and is only passed on, not looked up in House.
		mScene = getIntent().getParcelableExtra("scene");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setTitle(mScene.getName());

		// Each row is a two-key map, "name" and "brand", which SimpleAdapter binds to the row's
		// two text views in that order.
		List<Map<String, String>> roomsData = new ArrayList<>();
		for (Room room : House.getSingleton().getRooms()) {
			Map<String, String> roomMap = new HashMap<>(2);
			roomMap.put("name", room.getName());
			roomMap.put("brand", room.getBrandName());
			roomsData.add(roomMap);
		}
		ListView roomsListView = (ListView) findViewById(R.id.scene_room_list_listview);
		roomsListView.setAdapter(new SimpleAdapter(this, roomsData, R.layout.rooms_list_tablerow,
				new String[]{"name", "brand"}, new int[]{R.id.rooms_name_textview, R.id.rooms_brand_textview}));
		roomsListView.setOnItemClickListener(this);
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, SceneShadeListActivity.class);
		// The room is read from House at tap time, so the rows must still be in House's order;
		// position 0 is the first room.
		intent.putExtra("room", House.getSingleton().getRooms().get(position));
		intent.putExtra("scene", mScene);
		startActivity(intent);
	}
}

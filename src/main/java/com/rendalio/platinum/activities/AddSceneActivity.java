/*
 * Lets the user name a new scene or view an existing one, listing for each room which of its
 * shades the scene links. With no scene in the intent, it opens a name dialog. The add-room button
 * then queues a bridge command on the shared SocketThread to create the scene before opening the
 * room picker. With a scene, it rebuilds the room list from the House singleton on every resume.
 * Background results reach the UI through a Handler made on the main thread, and leaving returns
 * to MainActivity.
 */
package com.rendalio.platinum.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.rendalio.platinum.R;
import com.rendalio.platinum.helpers.SocketThread;
import com.rendalio.platinum.library.Commands;
import com.rendalio.platinum.library.House;
import com.rendalio.platinum.library.Room;
import com.rendalio.platinum.library.Scene;
import com.rendalio.platinum.library.SceneLink;
import com.rendalio.platinum.library.Shade;
import com.rendalio.platinum.view.CustomDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class AddSceneActivity extends HDPRActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Scene mScene;
	private ListView roomsListView;
	public ArrayList<SceneLink> sceneLinks;
	private List<List<Map<String, String>>> shadesList = new ArrayList<>();
	private List<Map<String, String>> roomsList = new ArrayList<>();
	private EditText nameTextView;
	private Button nextButton;
	private CustomDialog nameDialog;
	/**
	 * Parallel to the rows shown in roomsListView: entry i is the room of row i, and onItemClick
	 * relies on this.
	 */
	private List<Room> linkedRooms;
	private Handler mHandler;
	/**
	 * Shared worker thread; bridge commands here are queued on it rather than run on the UI
	 * thread.
	 */
	private SocketThread mBackgroundThread = SocketThread.getSingletonThread();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_scene);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setTitle("Add Scene");

		nameTextView = (EditText) findViewById(R.id.add_scene_name_edit_text);
		nextButton = (Button) findViewById(R.id.add_scene_add_room_button);

		roomsListView = (ListView) findViewById(R.id.add_scene_rooms_listview);
		nameDialog = new CustomDialog(this, "Scene Name");
		nameDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The raw text is shown, but the button is enabled only if the text has
				// non-whitespace characters. An all-space name clears the field and disables the
				// button.
				nameTextView.setText(nameDialog.editText.getText().toString());
				if (nameDialog.editText.getText().toString().trim().length() > 0)
					nextButton.setEnabled(true);
				else {
					nextButton.setEnabled(false);
					nameTextView.setText("");
				}
			}
		});

		nameTextView.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		roomsListView.setOnItemClickListener(this);

		// A scene extra means an existing scene is being viewed. Without one, the activity starts
		// in create mode and asks for a name first.
		mScene = getIntent().getParcelableExtra("scene");
		if (mScene != null) {
			nameTextView.setText(mScene.getName());
			populateRoomsData();
		} else {
			nextButton.setEnabled(false);
			nameDialog.show();
		}

		// Created on the UI thread, so Runnables posted to it from the worker thread run where
		// views may be touched.
		mHandler = new Handler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Swaps the possibly stale copy for the House singleton's scene with the same index, so
		// links added on later screens appear. If no index matches, the old copy stays.
		if (mScene != null) {
			List<Scene> scenes = House.getSingleton().getScenes();
			for (int i = 0; i < scenes.size(); i++) {
				Scene theScene = scenes.get(i);
				if (theScene.getIndex() == mScene.getIndex()) {
					mScene = theScene;
					break;
				}
			}
			populateRoomsData();
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, MainActivity is started with CLEAR_TOP, which removes
		// any activities above an existing MainActivity in the task.
		super.onBackPressed();
		returnToMainActivity();
	}

	private void deleteScene() {
		mBackgroundThread.addToQueue(new Runnable() {
			@Override
			public void run() {
				try {
					Commands.SceneCommands.removeScene(mScene);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private String getSceneName() {
		return nameTextView.getText().toString();
	}

	private void populateRoomsData() {

		linkedRooms = new ArrayList<>();
		List<Map<String, String>> roomsData = new ArrayList<>();
		List<Shade> linkedShades = new ArrayList<>();
		// Rooms are visited in House order, and each room with at least one linked shade gives one
		// row. For example, links to shades A (room 0), B (room 2) and C (room 0) give the rows
		// room 0 "A, C" and room 2 "B".
		for (int index = 0; index < House.getSingleton().getRooms().size(); index++) {
			for (SceneLink link : mScene.getSceneLinks()) {
				Shade linkedShade = link.getShade();
				if (index == linkedShade.getRoomIndex()) {
					linkedShades.add(linkedShade);
				}
			}
			if (linkedShades.size() > 0) {
				// Every collected shade has the current index as its room index, so the first
				// one's index picks this room.
				Shade s = linkedShades.get(0);
				Room theRoom = House.getSingleton().getRooms().get(s.getRoomIndex());
				linkedRooms.add(theRoom);
				Map<String, String> currentRoom = new HashMap<String, String>();
				currentRoom.put("name", theRoom.getName());
				StringBuilder total = new StringBuilder();
				String shadesString;
				for (Shade shade : linkedShades) {
					shadesString = shade.getName();
					total.append(shadesString + ", ");
				}
				// Drops the trailing ", " added after the last shade, e.g. "A, B, " becomes "A,
				// B"; linkedShades is non-empty here so the builder holds at least two characters.
				shadesString = total.substring(0, total.length() - 2);
				currentRoom.put("shades", shadesString);
				roomsData.add(currentRoom);
				// Resets the collection for the next room. Rooms without linked shades skip this
				// block and keep the empty list.
				linkedShades = new ArrayList<>();
			}
		}

		SimpleAdapter adapter = new SimpleAdapter(this, roomsData, R.layout.room_list_scene_detail_tablerow, new String[] { "name",
				"shades" }, new int[] { R.id.rooms_scene_detail_name_textview, R.id.rooms_scene_detail_brand_textview });

		roomsListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.add_scene_name_edit_text:
			nameDialog.resetView(nameTextView.getText().toString());
			nameDialog.show();
			break;
		case R.id.add_scene_add_room_button:
			addRoomToScene();
			break;
		default:
			break;
		}
	}

	private void addRoomToScene() {
		// With no scene yet, the scene must first be created on the bridge; an existing scene goes
		// straight to room selection.
		if (mScene == null) {

			Timber.d("mScene is null");
			addScene();
		} else {
			Timber.d("linkNewRoom");
			linkNewRoom();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position maps straight into linkedRooms, and the chosen room and the current
		// scene are passed to SceneShadeListActivity.
		Room linkedRoom = linkedRooms.get(position);
		Intent intent = new Intent(this, SceneShadeListActivity.class);
		intent.putExtra("room", linkedRoom);
		intent.putExtra("scene", mScene);
		startActivity(intent);
	}

	private void addScene() {
		// A local scene with the typed name is set first. On the worker thread it is replaced by
		// the scene the bridge returns, and a null result stops without opening the room list.
		mScene = new Scene(getSceneName());
		mBackgroundThread.addToQueue(new Runnable() {
			@Override
			public void run() {
				try {
					mScene = Commands.SceneCommands.addScene(mScene);
					if (mScene != null)
						linkNewRoom();
				} catch (IOException e) {
					e.printStackTrace();
					addSceneFailed("There was a problem adding a scene");
				} catch (Commands.RendaLioException e) {
					e.printStackTrace();
					// The bridge error is matched by searching its text. "08" gives the
					// scene-limit message, "06" the memory message, and anything else a generic
					// one.
					if (e.toString().contains("08"))
						addSceneFailed("Max scene limit reached.");
					else if (e.toString().contains("06"))
						addSceneFailed("Out of memory.");
					else
						addSceneFailed("There was a problem adding a scene");
				}
			}
		});
	}

	private void addSceneFailed(final String message) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// Clearing mScene makes the next tap on the button try to create the scene again
				// instead of linking rooms.
				mScene = null;
				AlertDialog.Builder alert = new AlertDialog.Builder(AddSceneActivity.this);
				alert.setMessage(message);
				alert.setPositiveButton("Okay", null);
				alert.setCancelable(false);
				alert.show();
			}
		};
		mHandler.post(r);

	}
	private void linkNewRoom() {
		Intent addRoomIntent = new Intent(this, SceneRoomListActivity.class);
		// NO_HISTORY keeps the room picker out of the back stack once the user leaves it. The
		// new_scene extra is set to true for that screen.
		addRoomIntent.setFlags(addRoomIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
		addRoomIntent.putExtra("scene", mScene);
		addRoomIntent.putExtra("new_scene", true);
		startActivity(addRoomIntent);
	}

	private void returnToMainActivity() {

		Intent mainIntent = new Intent(this, MainActivity.class);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mainIntent);
	}
}

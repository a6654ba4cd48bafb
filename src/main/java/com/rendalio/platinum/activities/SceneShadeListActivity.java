/*
 * Edits one room's part in a scene. It works on the house's own room and scene, found by the
 * indexes of the ones passed in. It shows a slider preset to the scene's stored position for the
 * room, plus one checkbox per shade for its scene link. Checkbox changes go to the bridge on the
 * shared background thread, and a failure flips the box back and shows an alert. Leaving queues a
 * data reload behind those commands.
 */
package com.rendalio.platinum.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.rendalio.platinum.R;
import com.rendalio.platinum.adapters.ShadeCheckListAdapter;
import com.rendalio.platinum.fragments.SliderFragment;
import com.rendalio.platinum.helpers.BrandIndexes;
import com.rendalio.platinum.helpers.SocketThread;
import com.rendalio.platinum.library.Commands;
import com.rendalio.platinum.library.House;
import com.rendalio.platinum.library.Room;
import com.rendalio.platinum.library.Scene;
import com.rendalio.platinum.library.SceneLink;
import com.rendalio.platinum.library.SceneRoomPosition;
import com.rendalio.platinum.library.Shade;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A room's shades in a scene: each checkbox links its shade to the scene, and the slider sets
 * the scene's position for the room. Leaving reloads the house, so the position is shown again
 * next time.
 */
public class SceneShadeListActivity extends HDPRActivity implements ShadeCheckListAdapter.ListCheckBoxListener {

	private Room mRoom;
	private Scene mScene;
	private ShadeCheckListAdapter mAdapter;
	private Handler mHandler;
	private SocketThread mBackgroundThread = SocketThread.getSingletonThread();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_shade_list);
		House house = House.getSingleton();
		// Looked up by index so that changes land on House's room and scene objects.
		mRoom = house.getRooms().get(((Room) getIntent().getParcelableExtra("room")).getIndex());
		mScene = house.getScenes().get(((Scene) getIntent().getParcelableExtra("scene")).getIndex());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setTitle(mScene.getName() + ": " + mRoom.getName());
		mHandler = new Handler();

		SceneRoomPosition position = null;
		// The loop does not stop at a match, so the last entry for this room wins; with none,
		// position stays null and the slider gets no stored position.
		for (SceneRoomPosition p : mScene.getRoomPositionList()) {
			if (p.getRoom().getIndex() == mRoom.getIndex()) {
				position = p;
			}
		}
		SliderFragment slider = BrandIndexes.inflateSliderFragment(mRoom, getSupportFragmentManager(),
				R.id.scene_shade_list_slider_container, position);
		slider.setRoom(mRoom);
		slider.mScene = mScene;
		slider.isScene = true;

		List<ShadeCheckListAdapter.ShadeData> shadesData = new ArrayList<>();
		// Each row gets a new SceneLink for its shade, linked as the scene's entry for the same
		// shade index (the last one if several), or left as a new link when the scene has none.
		for (Shade shade : mRoom.getShadesList()) {
			ShadeCheckListAdapter.ShadeData data = new ShadeCheckListAdapter.ShadeData();
			data.shade = shade;
			data.link = new SceneLink();
			data.link.setShade(shade);
			for (SceneLink link : mScene.getSceneLinks()) {
				if (link.getShade().getIndex() == shade.getIndex()) {
					data.link.setLinked(link.isLinked());
				}
			}
			shadesData.add(data);
		}
		mAdapter = new ShadeCheckListAdapter(this, shadesData);
		mAdapter.setListCheckBoxListener(this);
		((ListView) findViewById(R.id.scene_shade_list_listview)).setAdapter(mAdapter);

		// A room without shades offers to add one, marking the add-shade screen as opened from a
		// scene.
		if (shadesData.isEmpty()) {
			offerToAddAShade();
		}
	}

	private void offerToAddAShade() {
		new AlertDialog.Builder(this)
				.setMessage("This room has no shades yet.")
				.setNegativeButton("Cancel", null)
				.setPositiveButton("Add shade", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent addShadeIntent = new Intent(SceneShadeListActivity.this, AddShadeActivity.class);
						addShadeIntent.putExtra("Room", mRoom);
						addShadeIntent.putExtra("addingToScene", true);
						startActivity(addShadeIntent);
					}
				})
				.show();
	}

	/**
	 * Sends a link only when the check differs from the link, since the adapter also reports the
	 * checks it sets itself.
	 */
	@Override
	public void checkboxSelected(int position, final boolean isChecked) {
		final SceneLink link = mAdapter.getItem(position).link;
		// The link holds the state last set here, so an equal value means nothing changed.
		if (link.isLinked() == isChecked) {
			return;
		}
		// Set before sending so the list shows the new state at once; linkFailed reverts it.
		link.setLinked(isChecked);
		mBackgroundThread.addToQueue(new Runnable() {
			@Override
			public void run() {
				try {
					Commands.SceneCommands.setSceneLink(mScene, link);
				} catch (IOException e) {
					e.printStackTrace();
					linkFailed(link, "There was a problem changing the scene");
				} catch (Commands.RendaLioException e) {
					e.printStackTrace();
					// A bridge error whose text holds "04" gets the scene-limit message; any other
					// gets the general one.
					if (e.toString().contains("04"))
						linkFailed(link, "Max rooms in a scene reached.");
					else
						linkFailed(link, "There was a problem changing the scene");
				}
			}
		});
	}

	private void linkFailed(final SceneLink link, final String message) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Flips back the change made in checkboxSelected and redraws the rows.
				link.setLinked(!link.isLinked());
				mAdapter.notifyDataSetChanged();
				AlertDialog.Builder alert = new AlertDialog.Builder(SceneShadeListActivity.this);
				alert.setMessage(message);
				alert.setPositiveButton("Okay", null);
				alert.setCancelable(false);
				alert.show();
			}
		});
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Up goes through onBackPressed so it also queues the reload.
		onBackPressed();
		return true;
	}

	@Override
	public void onBackPressed() {
		// Queued on the same single thread as the link commands, so the reload runs after every
		// change already queued.
		mBackgroundThread.addToQueue(new Runnable() {
			@Override
			public void run() {
				try {
					Commands.getData();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		super.onBackPressed();
	}
}

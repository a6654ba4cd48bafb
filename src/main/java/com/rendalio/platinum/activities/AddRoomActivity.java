/*
 * Adds a room from a name typed in a dialog and a brand picked in a cover-flow carousel. The name
 * dialog opens at start, and Next stays disabled until the dialog yields a non-blank name. Next
 * queues the add-room command on the shared bridge thread. Its result or error is posted back
 * through a Handler made on the main thread: success opens the add-shade screen, and failure shows
 * an alert.
 */
package com.rendalio.platinum.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import butterknife.ButterKnife;

import com.rendalio.platinum.R;
import com.rendalio.platinum.helpers.BrandIndexes;
import com.rendalio.platinum.helpers.SocketThread;
import com.rendalio.platinum.library.Commands;
import com.rendalio.platinum.library.Room;
import com.rendalio.platinum.view.CustomDialog;

import java.io.IOException;

/**
 * Adds a room: its name from a dialog and its brand from the carousel; then its first shade.
 */
public class AddRoomActivity extends HDPRActivity {

	View mRootView;
	View mTitleContainer;
	EditText nameTextView;
	Button nextButton;
	FancyCoverFlow carousel;

	private CustomDialog nameDialog;
	private Handler mHandler;
	/**
	 * Shared single-thread queue, so this screen's command runs after any commands other screens
	 * queued before it.
	 */
	private SocketThread mBackgroundThread = SocketThread.getSingletonThread();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_room);
		ButterKnife.bind(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setTitle("Add Room");

		carousel.setAdapter(new BrandAdapter());
		nameDialog = new CustomDialog(this, "Room Name");
		nameDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The trimmed text is what Next checks, so a name of only spaces leaves Next
				// disabled.
				nameTextView.setText(nameDialog.editText.getText().toString().trim());
				nextButton.setEnabled(nameTextView.getText().length() > 0);
			}
		});
		// Disabled until the dialog returns a name, and the dialog opens right away.
		nextButton.setEnabled(false);
		nameDialog.show();
		// Created on the main thread in onCreate, so runnables posted from the bridge thread run
		// on the UI thread.
		mHandler = new Handler();
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	void onEditNameClicked() {
		// Reopens the dialog with the current name as its starting text.
		nameDialog.resetView(nameTextView.getText().toString());
		nameDialog.show();
	}

	void onNextClicked() {
		// The carousel position maps to a brand through BrandIndexes.ORDER, the same order
		// BrandAdapter shows.
		final Room room = new Room(nameTextView.getText().toString(),
				BrandIndexes.ORDER[carousel.getSelectedItemPosition()]);
		mBackgroundThread.addToQueue(new Runnable() {
			@Override
			public void run() {
				try {
					addRoomComplete(Commands.RoomCommands.addRoom(room));
				} catch (IOException e) {
					e.printStackTrace();
					addRoomFailed("There was a problem adding a room");
				} catch (Commands.RendaLioException e) {
					e.printStackTrace();
					// The checks run in order, so an error text holding both "07" and "06" gets
					// the room-limit message; any other error gets the general one.
					if (e.toString().contains("07"))
						addRoomFailed("Max room limit reached.");
					else if (e.toString().contains("06"))
						addRoomFailed("Out of memory.");
					else
						addRoomFailed("There was a problem adding a room");
				}
			}
		});
	}

	private void addRoomComplete(final Room room) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Intent addShadeIntent = new Intent(AddRoomActivity.this, AddShadeActivity.class);
				// Passes the room that addRoom returned, then finishes so that Back from adding a
				// shade skips this screen.
				addShadeIntent.putExtra("Room", room);
				startActivity(addShadeIntent);
				finish();
			}
		});
	}

	private void addRoomFailed(final String message) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(AddRoomActivity.this);
				alert.setMessage(message);
				alert.setPositiveButton("Okay", null);
				// Not cancelable, so the user must press Okay; the screen stays open for another
				// try.
				alert.setCancelable(false);
				alert.show();
			}
		});
	}

	/**
	 * The brands in BrandIndexes.ORDER, each with its image and name.
	 */
	private class BrandAdapter extends BaseAdapter {

		public int getCount() {
			// Precondition: ORDER has at least NUMBER_OF_BRANDS entries, since getItem and getView
			// index it by position.
			return BrandIndexes.NUMBER_OF_BRANDS;
		}

		public Object getItem(int position) {
			return BrandIndexes.ORDER[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Reuses a recycled row when given one and inflates only when there is none.
			if (v == null) {
				v = getLayoutInflater().inflate(R.layout.add_room_brand_item, parent, false);
			}
			((ImageView) v.findViewById(R.id.add_room_brand_image))
					.setImageResource(BrandIndexes.getImageResourceForBrandIndex(BrandIndexes.ORDER[position]));
			((TextView) v.findViewById(R.id.add_room_brand_name))
					.setText(BrandIndexes.getBrandName(BrandIndexes.ORDER[position]));
			return v;
		}
	}
}

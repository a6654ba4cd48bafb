/*
 * Adds a shade to a room or renames an existing one, depending on whether a Shade extra was
 * passed. The name dialog opens at once. Confirming it enables the sync button and, in edit mode,
 * queues a rename on the shared SocketThread. In add mode the sync button queues creation of the
 * shade on the bridge and, on success, opens SyncActivity; for a shade that already exists it
 * opens SyncActivity at once. Worker results return to the UI thread through a Handler, and the
 * current shade is handed back to the caller as the activity result.
 */
package com.rendalio.platinum.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rendalio.platinum.R;
import com.rendalio.platinum.helpers.SocketThread;
import com.rendalio.platinum.library.Commands;
import com.rendalio.platinum.library.Room;
import com.rendalio.platinum.library.Shade;
import com.rendalio.platinum.view.CustomDialog;

import java.io.IOException;
import java.net.UnknownHostException;

import timber.log.Timber;

public class AddShadeActivity extends HDPRActivity implements View.OnClickListener {

	private Room theRoom;

	private Shade mShade;
	private TextView nameTextView;
	private CustomDialog nameDialog;
	private Button syncButton;
	/**
	 * Passed on to SyncActivity, which is then launched with NO_HISTORY.
	 */
	private boolean addingToScene;
	private Handler mHandler;
	private SocketThread mBackgroundThread = SocketThread.getSingletonThread();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_shade);

		// These keys are the capitalised Room and Shade, unlike the lowercase keys this class
		// sends to SyncActivity.
		theRoom = getIntent().getParcelableExtra("Room");
		mShade = getIntent().getParcelableExtra("Shade");
		addingToScene = getIntent().getBooleanExtra("addingToScene", false);

		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		nameTextView = (TextView) findViewById(R.id.add_shade_nametext_View);
		syncButton = (Button) findViewById(R.id.add_shade_sync_button);
		syncButton.setOnClickListener(this);
		nameTextView.setOnClickListener(this);

		nameDialog = new CustomDialog(this, "Shade Name");
		nameDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The name is trimmed before it is shown, so an entry of only whitespace leaves
				// the sync button disabled.
				nameTextView.setText(nameDialog.editText.getText().toString().trim());
				if (nameTextView.getText().toString().length() > 0)
					syncButton.setEnabled(true);
				else
					syncButton.setEnabled(false);

				// Only an existing shade is renamed from here; a new shade gets its name when sync
				// is pressed.
				if (mShade != null) {
					if (nameTextView.getText().toString().length() > 0) {
						editShade();
					}
				}

				// Both dialog buttons write the current shade back into the launching intent and
				// set it as the OK result, so the caller receives it when this activity finishes.
				Intent i = getIntent();
				i.putExtra("Shade", mShade);
				setResult(RESULT_OK, i);
			}
		});
		nameDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i = getIntent();
				i.putExtra("Shade", mShade);
				setResult(RESULT_OK, i);
			}
		});
		mHandler = new Handler();

		if (mShade == null) {
			getSupportActionBar().setTitle("Add Shade");
			syncButton.setEnabled(false);
		} else {
			getSupportActionBar().setTitle("Edit Shade");
			nameTextView.setText(mShade.getName());
			nameDialog.editText.setText(mShade.getName());
			nameDialog.editText.setSelection(mShade.getName().length());
		}
		nameDialog.show();
	}

	private String getShadeName() {
		return nameTextView.getText().toString();
	}

	private void editShade() {
		// The name is set on the local shade first so that the queued command sends it.
		mShade.setName(getShadeName());
		mBackgroundThread.addToQueue(new Runnable() {
			@Override
			public void run() {
				boolean success = true;
				try {
					Commands.ShadeCommands.editShade(mShade);
				} catch (IOException e) {
					e.printStackTrace();
					success = false;
				}

				Runnable r;

				// Success needs no UI change, so an empty Runnable is posted.
				if (success) {
					r = new Runnable() {
						@Override
						public void run() {

						}
					};
				} else {
					// The shade is already on the bridge, so it is kept; only the new name failed.
					r = new Runnable() {
						@Override
						public void run() {
							new AlertDialog.Builder(AddShadeActivity.this).setMessage("There was a problem trying to rename the shade.")
									.setPositiveButton("Okay", null).setCancelable(false).show();
						}
					};
				}
				mHandler.post(r);
			}
		});
	}

	private void addShade() {
		Timber.d("addSHade()");
		// The shade is built locally from the typed name and the room. On the worker thread it is
		// replaced by the shade the bridge returns.
		mShade = new Shade(getShadeName(), theRoom);
		mBackgroundThread.addToQueue(new Runnable() {
			@Override
			public void run() {
				try {
					mShade = Commands.ShadeCommands.addShade(mShade);
					if (mShade == null)
						addShadeFailed("There was a problem trying to add the shade.");
					else
						addShadeComplete();
				} catch (UnknownHostException e) {
					e.printStackTrace();
					addShadeFailed("There was a problem trying to add the shade.");
				} catch (IOException e) {
					e.printStackTrace();
					addShadeFailed("There was a problem trying to add the shade.");
				} catch (Commands.RendaLioException e) {
					e.printStackTrace();
					// The bridge error text is searched for codes. "03" gives the per-room limit
					// message, "02" the total shade limit, and "06" out of memory.
					if (e.toString().contains("03"))
						addShadeFailed("Cannot exceed 8 shades in a room.");
					else if (e.toString().contains("02"))
						addShadeFailed("Max Shade limit reached.");
					else if (e.toString().contains("06"))
						addShadeFailed("Out of memory.");
					else
						addShadeFailed("There was a problem trying to add the shade.");
				}
			}
		});
	}

	private void addShadeComplete() {
		// Launching SyncActivity must happen on the UI thread, so it is posted. This method is
		// reached from the worker after a successful add, and from the sync button for an existing
		// shade.
		if (mShade != null) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					Intent syncIntent = new Intent(AddShadeActivity.this, SyncActivity.class);
					syncIntent.putExtra("room", theRoom);
					syncIntent.putExtra("shade", mShade);
					syncIntent.putExtra("addingToScene", addingToScene);
					if (addingToScene)
						syncIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(syncIntent);
				}
			};
			mHandler.post(r);
		} else {
			addShadeFailed("There was a problem trying to add the shade.");
		}
	}

	private void addShadeFailed(final String message) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(AddShadeActivity.this);
				alert.setMessage(message);
				alert.setPositiveButton("Okay", null);
				alert.setCancelable(false);
				alert.show();
				// Clearing mShade makes the next sync tap call addShade again instead of going
				// straight to SyncActivity.
				mShade = null;
			}
		};
		mHandler.post(r);
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Up returns mShade as the OK result before finishing. It is null when no shade exists yet
		// or the last add failed.
		Intent i = getIntent();
		i.putExtra("Shade", mShade);
		setResult(RESULT_OK, i);
		finish();

		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_shade_nametext_View:
			nameDialog.resetView(nameTextView.getText().toString());
			nameDialog.show();
			break;
		case R.id.add_shade_sync_button:
			// An existing shade, whether from the intent or from an earlier successful add, skips
			// creation and goes straight to syncing.
			if (mShade == null)
				addShade();
			else
				addShadeComplete();
		default:
			break;
		}
	}
}

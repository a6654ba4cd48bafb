/*
 * Walks the user through syncing a shade over three pager pages. The pager adapter receives this
 * activity, whose onClick handles the page buttons by id. Got-it moves to page two, signal queues
 * the sync command and moves to page three, and test queues a shade test. Commands run on the
 * shared background thread, and pausing queues a command that stops the sync signal.
 */
package com.rendalio.platinum.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.rendalio.platinum.R;
import com.rendalio.platinum.adapters.SyncShadeInstructionsFragmentAdapter;
import com.rendalio.platinum.helpers.BrandIndexes;
import com.rendalio.platinum.helpers.SocketThread;
import com.rendalio.platinum.library.Commands;
import com.rendalio.platinum.library.Room;
import com.rendalio.platinum.library.Shade;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Syncs a new shade with the bridge in three instruction pages: "got it", the sync signal and a
 * test move. Leaving the screen stops the sync signal.
 */
public class SyncActivity extends HDPRActivity implements View.OnClickListener {

	/**
	 * The shade that both the sync and the test commands act on.
	 */
	private Shade mShade;
	private ViewPager mPager;
	private SocketThread mBackgroundThread = SocketThread.getSingletonThread();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_shade);
		// The room is used only to pick the brand's sync image.
		Room room = getIntent().getParcelableExtra("room");
		mShade = getIntent().getParcelableExtra("shade");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setTitle("Sync " + mShade.getName());

		((ImageView) findViewById(R.id.sync_shade_image))
				.setImageResource(BrandIndexes.getSyncImageResourceForBrandIndex(room.getBrandIndex()));
		List<Fragment> pages = new ArrayList<>();
		pages.add(SyncShadeInstructionsFragmentAdapter.SyncShadeInstructionsPageOneFragment.newInstance());
		pages.add(SyncShadeInstructionsFragmentAdapter.SyncShadeInstructionsPageTwoFragment.newInstance());
		pages.add(SyncShadeInstructionsFragmentAdapter.SyncShadeInstructionsPageThreeFagment.newInstance());
		mPager = (ViewPager) findViewById(R.id.sync_shade_pager);
		mPager.setAdapter(new SyncShadeInstructionsFragmentAdapter(getSupportFragmentManager(), pages, this));
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause, whether leaving or going to the background, and since the thread is
		// single it runs after any sync command still queued.
		mBackgroundThread.addToQueue(new Runnable() {
			@Override
			public void run() {
				try {
					Commands.ShadeCommands.stopSyncSignal();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Page indexes start at 0, so setCurrentItem(1) shows the second page.
		switch (v.getId()) {
			case R.id.sync_shade_got_it_button:
				mPager.setCurrentItem(1);
				break;
			case R.id.sync_shade_signal_button:
				mBackgroundThread.addToQueue(new Runnable() {
					@Override
					public void run() {
						try {
							Commands.ShadeCommands.syncShade(mShade);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
				// The pager moves on right after queueing, without waiting for the command to
				// finish.
				mPager.setCurrentItem(2);
				break;
			case R.id.sync_shade_test_button:
				// The test leaves the pager on the last page, so it can be repeated.
				mBackgroundThread.addToQueue(new Runnable() {
					@Override
					public void run() {
						try {
							Commands.ShadeCommands.testShade(mShade);
						} catch (IOException | Commands.RendaLioException e) {
							e.printStackTrace();
						}
					}
				});
				break;
			default:
				break;
		}
	}
}

/*
 * Shows the detail layout and keeps the room passed in the intent's room extra; nothing else is
 * set up.
 */
package com.rendalio.platinum.activities;

import android.os.Bundle;

import com.rendalio.platinum.R;
import com.rendalio.platinum.library.Room;
import com.rendalio.platinum.library.Shade;

import java.util.ArrayList;

public class AddSceneShadeDetailActivity extends HDPRActivity {

	private Room theRoom;
	private ArrayList<Shade> includedShades;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		theRoom = getIntent().getParcelableExtra("room");
	}
}

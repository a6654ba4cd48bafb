package com.rendalio.platinum.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

public class AddRoomActivity extends HDPRActivity {

	View mRootView;
	View mTitleContainer;
	EditText nameTextView;
	Button nextButton;
	FancyCoverFlow carousel;

	void onEditNameClicked() {
	}

	void onNextClicked() {
	}
}

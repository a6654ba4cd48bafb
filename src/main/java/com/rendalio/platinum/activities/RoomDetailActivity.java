package com.rendalio.platinum.activities;

public class RoomDetailActivity extends HDPRActivity {
}

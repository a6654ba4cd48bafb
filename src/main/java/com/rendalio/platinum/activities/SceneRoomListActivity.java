package com.rendalio.platinum.activities;

public class SceneRoomListActivity extends HDPRActivity {
}

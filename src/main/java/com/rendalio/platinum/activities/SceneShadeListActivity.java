package com.rendalio.platinum.activities;

public class SceneShadeListActivity extends HDPRActivity {
}

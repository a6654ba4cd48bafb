package com.rendalio.platinum.activities;

public class SyncActivity extends HDPRActivity {
}

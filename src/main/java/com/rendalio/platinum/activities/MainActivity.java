package com.rendalio.platinum.activities;

public class MainActivity extends HDPRActivity {
}

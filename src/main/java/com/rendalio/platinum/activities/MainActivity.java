/*
 * Shows the house's rooms and scenes in two fragments rebuilt on every resume. The options menu
 * adds a room or a scene, and while the house has no rooms a coach mark points at the add-room
 * item. Scene list callbacks forward taps to the scenes fragment and open a scene's schedule.
 */
package com.rendalio.platinum.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.rendalio.platinum.R;
import com.rendalio.platinum.adapters.ScenesListAdapter;
import com.rendalio.platinum.fragments.RoomsFragment;
import com.rendalio.platinum.fragments.ScenesFragment;
import com.rendalio.platinum.library.House;
import com.rendalio.platinum.view.CoachMark;

/**
 * The main screen: the house's rooms and scenes, with an options menu to add either. While the
 * house has no room, a coach mark points at "add room".
 */
public class MainActivity extends HDPRActivity implements ScenesListAdapter.SceneListAdapterListener,
        CoachMark.CoachMarkListener {

    /**
     * Set on each resume to the fragment just placed, so listItemSelected reaches the one on
     * screen.
     */
    private ScenesFragment mScenesFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // New fragments show the House as other screens left it.
        mScenesFragment = ScenesFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_rooms_container, RoomsFragment.newInstance())
                .replace(R.id.main_scenes_container, mScenesFragment)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Checked each time the menu is built, so the coach mark stops appearing once a room
        // exists.
        if (House.getSingleton().getRooms().isEmpty()) {
            CoachMark coachMark = new CoachMark(this, menu.findItem(R.id.main_menu_add_room), R.drawable.launcher_icon);
            coachMark.setText("Tap here to add your first room.");
            coachMark.show();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.main_menu_add_room:
                // Goes through menuItemSelected, the same method the listener interfaces call, so
                // both routes open AddRoomActivity.
                menuItemSelected();
                return true;
            case R.id.main_menu_add_scene:
                startActivity(new Intent(this, AddSceneActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void menuItemSelected() {
        startActivity(new Intent(this, AddRoomActivity.class));
    }

    @Override
    public void listItemSelected(int id) {
        // The id is passed as both the position and the row id, with no parent or row view.
        mScenesFragment.onItemClick(null, null, id, id);
    }

    @Override
    public void sceneDisclosureArrowPressed(int id) {
        Intent scheduleIntent = new Intent(this, ScheduleActivity.class);
        // The id indexes the house's scene list directly; e.g. id 2 opens the schedule of the
        // third scene.
        scheduleIntent.putExtra("scene", House.getSingleton().getScenes().get(id));
        startActivity(scheduleIntent);
    }
}

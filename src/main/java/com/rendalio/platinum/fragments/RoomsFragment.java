/*
 * Lists every room of the shared House as a row showing its name and brand, and opens
 * RoomDetailActivity for the tapped room. The rows are built from House.getRooms() into maps that
 * a SimpleAdapter copies into each row's two text views. A click looks the room up again by the
 * same position, so the row order must stay in step with that list.
 */
package com.rendalio.platinum.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.rendalio.platinum.R;
import com.rendalio.platinum.activities.RoomDetailActivity;
import com.rendalio.platinum.helpers.BrandIndexes;
import com.rendalio.platinum.library.House;
import com.rendalio.platinum.library.Room;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List of Rooms, clicks send user to Room Detail.
 */
public class RoomsFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView mRoomsListview;
    private House mHouse;
    private List<Map<String,String>> mRoomsList;
    private SimpleAdapter mRoomsAdapter;

    /**
     * No arguments are stored; all data comes from the House singleton, which the constructor
     * fetches once.
     */
    public static RoomsFragment newInstance() {
        RoomsFragment instance = new RoomsFragment();
        return instance;
    }

    /**
     * This is the constructor for RoomsFragment
     */
    public RoomsFragment() {
        // Required public no-argument constructor
        mHouse = House.getSingleton();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_rooms, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRoomsListview = (ListView) view.findViewById(R.id.all_rooms_list);
        mRoomsListview.setOnItemClickListener(this);
        // The click listener is attached before any adapter exists, so the rows are filled only
        // after this call.
        populateRoomData();
    }

    /**
     * Builds one placeholder row per brand index, each with the same fixed name and that index's
     * brand name, using the same keys and row layout as populateRoomData.
     */
    private void populateMockData() {
        mRoomsList = new ArrayList<>();
        for(int i = 0; i < BrandIndexes.NUMBER_OF_BRANDS; i++) {
            Map<String, String> roomMap = new HashMap<>(2);
            roomMap.put("name", "Casey's Room");
            roomMap.put("brand", BrandIndexes.getBrandName(i));
            mRoomsList.add(roomMap);
        }

        mRoomsAdapter = new SimpleAdapter(getActivity(), mRoomsList, R.layout.rooms_list_tablerow,
                new String[]{"name", "brand"}, new int[]{R.id.rooms_name_textview,
                R.id.rooms_brand_textview});
        mRoomsListview.setAdapter(mRoomsAdapter);
    }

    /**
     * The keys "name" and "brand" must match the from-array given to SimpleAdapter, which copies
     * each value into the text view at the same index of the to-array.
     */
    private void populateRoomData() {
        mRoomsList = new ArrayList<>();
        for(Room room : mHouse.getRooms()) {
            // Capacity 2 because each row map holds exactly the two keys.
            Map<String, String> roomMap = new HashMap<>(2);
            roomMap.put("name", room.getName());
            roomMap.put("brand", room.getBrandName());
            mRoomsList.add(roomMap);
        }

        mRoomsAdapter = new SimpleAdapter(getActivity(), mRoomsList, R.layout.rooms_list_tablerow,
                new String[]{"name", "brand"}, new int[]{R.id.rooms_name_textview,
                R.id.rooms_brand_textview});
        mRoomsListview.setAdapter(mRoomsAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position indexes the room list directly, so the rows must have been built from this
        // same list in the same order.
        Room theRoom = mHouse.getRooms().get(position);

        // Clear the selection
        mRoomsListview.clearChoices();
        // The layout request redraws the rows so the cleared choice state no longer shows.
        mRoomsListview.requestLayout();

        Intent detailIntent = new Intent().setClass(getActivity(), RoomDetailActivity.class);
        // The Room goes in as an extra under the key "Room", so Room must be a type putExtra
        // accepts, such as Parcelable or Serializable.
        detailIntent.putExtra("Room", theRoom);
        startActivity(detailIntent);

    }
}

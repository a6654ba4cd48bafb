/*
 * Keeps one lazily created House per process, holding the rooms, shades, scenes, schedule and
 * bridge that the Commands methods reach through getSingleton and change in place. Getters hand
 * out the live lists, so edits by callers alter the shared state directly.
 */
package com.rendalio.platinum.library;

import java.util.ArrayList;

public class House {

	private static House singleton;

	private String mHouseName;
	
	private ArrayList<Room> mRoomsList;
    private ArrayList<Shade> mShadesList;

	private ArrayList<Scene> mScenesList;
	/**
	 * The constructor does not create this list, so it is null until setScheduleList is called.
	 */
	private ArrayList<TimedEvent> mScheduleList;

    private Bridge mBridge;

	/**
	 * @return The singleton instance of the house
	 */
	public static House getSingleton() {
		if (singleton == null) {
			singleton = new House();
		}
		return singleton;
	}

    /**
	 * @return The singleton instance of the house
	 */
	public static House getSingleton(String houseName) {
		// When an instance already exists, this only renames it, and the final call returns that
		// same object.
		if (singleton == null) {
			singleton = new House(houseName);
		}else{
            singleton.setHouseName(houseName);
        }
		return getSingleton();
	}

	/**
	 * Rooms, scenes and shades start as empty lists, so callers can add to them right away.
	 */
	private House() {
		setRoomsList(new ArrayList<Room>());
		setScenesList(new ArrayList<Scene>());
        setShadesList(new ArrayList<Shade>());
	}

	private House(String houseName) {
        this();
        setHouseName(houseName);
    }

	public ArrayList<Room> getRooms() {
		return mRoomsList;
	}

    public ArrayList<Shade> getAllShades(){
        return mShadesList;
    }

	/**
	 * @return All the scenes in the house
	 */
	public ArrayList<Scene> getScenes() {
		return mScenesList;
	}

	public String getHouseName() {
		return mHouseName;
	}

	public void setHouseName(String name) {
		mHouseName = name;
	}

	public void setRoomsList(ArrayList<Room> rooms) {
		this.mRoomsList = rooms;
	}

    public void setShadesList(ArrayList<Shade> shades){
        this.mShadesList = shades;
    }

	public void setScenesList(ArrayList<Scene> scenes) {
		this.mScenesList = scenes;
	}

	public ArrayList<TimedEvent> getScheduleList() {
		return mScheduleList;
	}

	public void setScheduleList(ArrayList<TimedEvent> scheduleList) {
		this.mScheduleList = scheduleList;
	}

    public Bridge getBridge() {
        return mBridge;
    }

    public void setBridge(Bridge bridge) {
        mBridge = bridge;
    }
}

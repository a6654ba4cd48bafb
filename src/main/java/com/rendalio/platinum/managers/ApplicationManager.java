/*
 * Holds the app's in-memory lists of rooms, shades, scenes and timed events in one shared
 * instance, which getSingletonObject creates on its first call.
 */
package com.rendalio.platinum.managers;

import com.rendalio.platinum.library.Room;
import com.rendalio.platinum.library.Scene;
import com.rendalio.platinum.library.Shade;
import com.rendalio.platinum.library.TimedEvent;

import java.util.ArrayList;
import java.util.List;

public class ApplicationManager {
    private static ApplicationManager manager;

    public List<Room> rooms = new ArrayList<Room>();
    public List<Shade> shades = new ArrayList<Shade>();
    public List<Scene> scenes = new ArrayList<Scene>();
    public ArrayList<TimedEvent> timedEvents = new ArrayList<TimedEvent>();



    /**
     * Every later call returns the same instance, so all callers read and change the same lists.
     */
    public static ApplicationManager getSingletonObject() {
        if (manager == null) {
            manager = new ApplicationManager();
        }
        return manager;
    }

    public List<Shade> getShades(){
        return shades;
    }

    /**
     * Swaps in new empty lists instead of clearing the old ones, so a list reference a caller
     * already holds keeps its old contents.
     */
    public void deleteAllData(){
        rooms = new ArrayList<Room>();
        shades = new ArrayList<Shade>();
        scenes = new ArrayList<Scene>();
    }
}

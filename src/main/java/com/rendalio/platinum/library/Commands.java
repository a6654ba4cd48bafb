package com.rendalio.platinum.library;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;

import timber.log.Timber;

public class Commands {

	/**
	 * Pads to two digits, so 7 is sent as "07"; values of 100 or more are sent in full.
	 */
	private static final String FORMATTER = "%02d";
	private static final String TAG = "Commands";

	/**
	 * $sdt(month)-(day of month)-(day of week)-(year)-
	 */
	public static void setDate(int month, int dayOfMonth, int dayOfWeek, int year)
			throws IOException, RendaLioException {
		String command = "$sdt";
		String message = command + String.format(FORMATTER, month) + "-"
				+ String.format(FORMATTER, dayOfMonth) + "-"
				+ String.format(FORMATTER, dayOfWeek) + "-" + year + "-";
		SocketHelper.sendMessage(message);

		Parser.getCommandLine(SocketHelper.getInputStream(), "$done");
	}

	/**
	 * $stm(hour)-(minute)-(second)-
	 */
	public static void setTime(int hour, int minute, int second)
			throws IOException, RendaLioException {
		String command = "$stm";
		String message = command + String.format(FORMATTER, hour) + "-"
				+ String.format(FORMATTER, minute) + "-"
				+ String.format(FORMATTER, second) + "-";
		SocketHelper.sendMessage(message);

		Parser.getCommandLine(SocketHelper.getInputStream(), "$done");
	}

	/**
	 * Keep alive command, failures are only logged.
	 */
	public static void dummyCommand() {
		try {
			SocketHelper.sendMessage("$dmy");
		} catch (IOException e) {
			Timber.e(e, "Keep Alive command failed");
		}
	}

	/**
	 * $dat requests all data of the house.
	 */
	public static synchronized House getData() throws IOException {
		String message = "$dat";
		SocketHelper.sendMessage(message);
		return Parser.parseAllData(SocketHelper.getInputStream());
	}

	/**
	 * Custom exception for errors that are sent from the bridge
	 */
	public static class RendaLioException extends Exception {

		private static final long serialVersionUID = 292033778998494300L;
		public static final String TCP_OUTPUT_BUFFER_ERROR = "01";
		public static final String MAX_SHADES_ERROR = "02";
		public static final String MAX_SHADES_IN_ROOM_ERROR = "03";
		public static final String MAX_ROOM_IN_SCENE_ERROR = "04";
		public static final String CYCLE_ERROR = "05";
		public static final String RAM_ERROR = "06";
		public static final String MAX_ROOM_ERROR = "07";
		public static final String MAX_SCENE_ERROR = "08";
		public static final String MAX_TIME_EVENT_ERROR = "09";
		public static final String BOOTLOADER_ERROR = "00";

		public RendaLioException(String errorCode) {
			super(errorCode);

		}
	}

	/**
	 * Bridge commands
	 */
	public static class BridgeCommands {

		/**
		 * $RepTst sends a repeater test.
		 */
		public static void testRepeater() throws IOException {
			String command = "$RepTst";
			String message = command;
			SocketHelper.sendMessage(message);
		}

		/**
		 * $LEDl(value)-
		 * The LED Brightness value is from 0(OFF) to 255(MAX)
		 * @param percentage a value between 0 and 1 represents 0% to 100% light
		 */
		public static void setLEDBrightness(float percentage) throws IOException {
			String command = "$LEDl";
			int ledValue = (int) (255 * percentage);
			String message = command + Integer.toString(ledValue) + "-";
			SocketHelper.sendMessage(message);
		}
	}

	/**
	 * scene commands
	 */
	public static class SceneCommands {

		/**
		 * $am(name length)-(name)
		 *
		 * @param scene
		 *            name is set in Scene
		 * @return the Scene built from the input stream
		 * @throws IOException
		 * @throws RendaLioException
		 */
		public static Scene addScene(Scene scene) throws IOException,
				RendaLioException {

			String command = "$am";
			// Name length goes before the name, so the count is in chars; "Den" sends "$am3-Den".
			String message = command + scene.getName().length() + "-"
					+ scene.getName();
			SocketHelper.sendMessage(message);
			InputStream in = SocketHelper.getInputStream();

			Scene newScene = Parser.parseScene(Parser.getCommandLine(in,
					"$cm"));

			// add it to the collection
			House house = House.getSingleton();
			// Adds to the shared House list only after the "$cm" reply has been parsed.
			house.getScenes().add(newScene);

			return newScene;
		}

		/**
		 * editScene(Scene scene)
		 * 
		 * $cmn(scene index)-(name length)-(name)
		 * 
		 * @param scene
		 * @throws IOException
		 */
		public static void editScene(Scene scene) throws IOException {
			String command = "$cmn";
			String message = command + String.format(FORMATTER, scene.getIndex()) + "-"
					+ scene.getName().length() + "-" + scene.getName();
			SocketHelper.sendMessage(message);

			// Fetches the stream without reading it; any reply stays on the stream for the next
			// reader.
			SocketHelper.getInputStream();

			// replace the old scene with the edited one
			House house = House.getSingleton();

			Scene aScene;
			// Replaces the entry with the matching index in place, keeping list order; does
			// nothing if no index matches.
			for (int i = 0; i < house.getScenes().size(); i++) {
				aScene = house.getScenes().get(i);
				if (scene.getIndex() == aScene.getIndex()) {

					house.getScenes().remove(aScene);
					house.getScenes().add(i, scene);
					break;
				}
			}

		}

		/**
		 * invokeScene(Scene scene)
		 * $inm(scene index)-
		 * 
		 * @param scene
		 * @throws IOException
		 */
		public static void invokeScene(Scene scene) throws IOException {
			String command = "$inm";

			// Index is not zero-padded here, unlike editScene.
			String message = command + scene.getIndex() + "-";
			SocketHelper.sendMessage(message);

		}

		/**
		 * $sml(scene index)-(shade index)-(00 or 01)-
		 * 
		 * Sets the link value of a shade in a scene and parses the returned
		 * link line.
		 * 
		 * @param scene
		 * @param sceneLink
		 * @throws IOException
		 * @throws RendaLioException
		 */
		public static void setSceneLink(Scene scene, SceneLink sceneLink)
				throws IOException, RendaLioException {

			String value;
			if (sceneLink.isLinked()) {
				// set to 1 or linked - values are 00/01
				value = "-01-";
			} else {
				// set to 0 or not linked
				value = "-00-";
			}

			String command = "$sml";
			// Sends, for example, "$sml3-5-01-" for scene 3, shade 5, linked.
			String message = command + scene.getIndex() + "-"
					+ sceneLink.getShade().getIndex() + value;
			SocketHelper.sendMessage(message);

			InputStream in = SocketHelper.getInputStream();
			House h = House.getSingleton();
			Parser.parseSceneLink(Parser.getCommandLine(in, "$cq"), h.getAllShades(), h.getScenes());

		}

		/**
		 * $rm(scene index)-
		 */
		public static House removeScene(Scene scene) throws IOException {
			String command = "$rm";
			String message = command + scene.getIndex() + "-";
			SocketHelper.sendMessage(message);

			// assume success

			return Parser.parseAllData(SocketHelper.getInputStream());

		}

		/**
		 * $mrp(scene index)-(room index)-(command)-(position)-0-
		 * 
		 * brings the scene position on the specified room to the
		 * specified value
		 */
		public static void positionSceneWithRoom(Scene theScene,
        int theCommand, Room theRoom, float percentage) throws IOException {

			String command = "$mrp";
			String message = command + theScene.getIndex() + "-"
					+ theRoom.getIndex() + "-" + theCommand + "-"
					+ (int) (255 * percentage) + "-0-";
			SocketHelper.sendMessage(message);
			SocketHelper.getInputStream();

		}

		/**
		 * 10 = intermediate stop position
		 * 
		 * @throws IOException
		 */
		public static void positionSceneToIntermediateStop(Scene theScene,
		    Room theRoom) throws IOException {
			// 0.02745098 times 255 truncates to 6, so command 10 is sent with position 6.
			positionSceneWithRoom(theScene, 10, theRoom, 0.02745098F);
		}

	}

	/**
	 * 
	 * shade/shades commands
	 * 
	 */
	public static class ShadeCommands {

		/**
		 * addShade(Shade shade)
		 * 
		 * $as(room index)-(name length)-(name)
		 * 
		 * @param shade
		 * @throws RendaLioException
		 * @throws IOException
		 * @throws UnknownHostException
		 */
		public static Shade addShade(Shade shade) throws UnknownHostException,
				IOException, RendaLioException {
			String command = "$as";

			String message = command + shade.getRoomIndex() + "-"
					+ shade.getName().length() + "-" + shade.getName();
			SocketHelper.sendMessage(message);

			InputStream in = SocketHelper.getInputStream();

			// parseShades may return null; only a non-null shade is added to the house list.
			Shade newShade = Parser.parseShades(Parser.getCommandLine(in, "$cs"), House
					.getSingleton().getRooms());

			// add it to the collection
			if (newShade != null) {
				House house = House.getSingleton();
				house.getAllShades().add(newShade);
			}

			return newShade;
		}

		/**
		 * removeShade(Shade shade)
		 * 
		 * $rs(shade index)-
		 * 
		 * @param shade
		 * @throws IOException
		 */
		public static void removeShade(Shade shade) throws IOException {
			String command = "$rs";

			String message = command + shade.getIndex() + "-";
			SocketHelper.sendMessage(message);

			InputStream in = SocketHelper.getInputStream();

			// The returned house data is parsed but discarded, so the House lists are not updated
			// here.
			Parser.parseAllData(in);

		}

		/**
		 * editShade(Shade shade)
		 * 
		 * $mes(shade index)-(room index)-(name length)-(name)
		 * 
		 * @param shade
		 * @throws IOException
		 */
		public static void editShade(Shade shade) throws IOException {
			String command = "$mes";

			String message = command + String.format(FORMATTER, shade.getIndex()) + "-"
					+ String.format(FORMATTER, shade.getRoomIndex()) + "-"
					+ shade.getName().length() + "-" + shade.getName();
			SocketHelper.sendMessage(message);
			SocketHelper.getInputStream();

			// change the collection
			House h = House.getSingleton();
			// get() throws IndexOutOfBoundsException when the room index is outside the room list.
			Room r = h.getRooms().get(shade.getRoomIndex());

			Shade s;
			for (int i = 0; i < h.getAllShades().size(); i++) {
				s = h.getAllShades().get(i);
				if (s.getIndex() == shade.getIndex()) {
					h.getAllShades().remove(s);
					h.getAllShades().add(i, shade);
					break;
				}
			}

			// The edited shade is replaced in both the house list and its room's list so the two
			// stay the same.
			for (int i = 0; i < r.getShadesList().size(); i++) {
				s = r.getShadesList().get(i);
				if (s.getIndex() == shade.getIndex()) {
					r.getShadesList().remove(s);
					r.getShadesList().add(i, shade);
					break;
				}
			}

		}

		public static void moveShadeToIntermediateStopPosition(Shade theShade)
        throws IOException, RendaLioException {
			// 10 = intermediate stop command
			positionShade(theShade, 10,
					0.02745098F);
		}
		
		/**
		 * $pss(shade index)-(command)-(position)-
		 * 
		 * @param percentage
		 *            number between 0.0f and 1.0f inclusive
		 */
		public static void positionShade(Shade theShade, int controlValue,
		    float percentage) throws IOException, RendaLioException {
			Log.d(TAG, "positionShade() shade: " + theShade.getName()
          + " command: " + controlValue 
          + " percentage: " + percentage);

			String command = "$pss";
			// Truncates: 1.0 gives 255, 0.5 gives 127.
			int position = (int) (255 * percentage);
			String message = command + theShade.getIndex() + "-" + controlValue 
					+ "-" 
					+ position 
					+ "-";
			SocketHelper.sendMessage(message);

			// Waits for "$done" and then sends "$rls" without reading a reply.
			Parser.getCommandLine(
			    SocketHelper.getInputStream(), "$done");

			SocketHelper.sendMessage("$rls");
		}

		/**
		 * $rsc(shade index)-
		 * 
		 * Starts the synchronization signal of the specified shade.
		 * 
		 * @param shade
		 * @throws IOException
		 */
		public static void syncShade(Shade shade) throws IOException {
			String command = "$rsc";
			String message = command + shade.getIndex() + '-';
			SocketHelper.sendMessage(message);

			SocketHelper.getInputStream();
		}

		/**
		 * $stps = Stops Synchronization Signal.
		 * 
		 * 
		 * @throws IOException
		 */
		public static void stopSyncSignal() throws IOException {
			String command = "$stps";
			String message = command;
			SocketHelper.sendMessage(message);

			SocketHelper.getInputStream();
		}

		public static void testShade(Shade theShade) throws IOException,
				RendaLioException {
			Log.d(TAG, "testShade() called");
			// 12 = test command
			positionShade(theShade, 12, 0.f);
		}
	}

	public static class RoomCommands {

		/**
		 * addRoom(Room room)
		 * 
		 * $ar(brand index)-(name length)-(name)
		 * 
		 * @param room
		 * @throws RendaLioException
		 * @throws IOException
		 */
		public static Room addRoom(Room room) throws IOException,
				RendaLioException {

			String command = "$ar";
			// Brand index is zero-padded, so brand 3 sends "$ar03-".
			String message = command + String.format(FORMATTER, room.getBrandIndex()) 
					+ "-"
					+ room.getName().length() + "-" + room.getName();
			SocketHelper.sendMessage(message);

			InputStream in = SocketHelper.getInputStream();

			// parse it - it's new

			Room newRoom = Parser
					.parseRooms(Parser.getCommandLine(in, "$cr"));
			// add it to the collection
			House house = House.getSingleton();
			house.getRooms().add(newRoom);

			return newRoom;

		}

		/**
		 * removeRoom(Room room)
		 * 
		 * $rr(room index)-
		 * 
		 * @param room
		 * @throws IOException
		 */
		public static House removeRoom(Room room) throws IOException {
			String command = "$rr";
			String message = command + String.format(FORMATTER, room.getIndex()) + "-";
			SocketHelper.sendMessage(message);

			return Parser
					.parseAllData(SocketHelper.getInputStream());
		}

		/**
		 * $psr(room index)-(command)-(position)-0-
		 */
		public static void positionRoom(Room room, int controlCommand,
        float percentage) throws IOException, RendaLioException {
			String commandString = "$psr";
			String message = commandString + room.getIndex() + "-" 
					+ controlCommand + "-" 
					+ (int) (255 * percentage) + "-0-";

			// Sends without reading a reply.
			SocketHelper.sendMessage(message);
		}

		public static void moveRoomToIntermediateStopPosition(Room theRoom)
		    throws IOException, RendaLioException {
			// 10 = intermediate stop command
			positionRoom(theRoom, 10,
          0.02745098F);
		}

		/**
		 * $mer(room index)-(brand index)-(name length)-(name)
		 * 
		 * @param room
		 * @throws IOException
		 */
		public static void editRoom(Room room) throws IOException {

			String command = "$mer";
			String message = command + String.format(FORMATTER, room.getIndex()) + "-"
					+ String.format(FORMATTER, room.getBrandIndex()) + "-"
					+ room.getName().length() + "-" + room.getName();
			SocketHelper.sendMessage(message);

			SocketHelper.getInputStream();

			// insert it - change the object
			House h = House.getSingleton();
			Room theRoom;
			for (int i = 0; i < h.getRooms().size(); i++) {
				theRoom = h.getRooms().get(i);
				if (theRoom.getIndex() == room.getIndex()) {
					h.getRooms().remove(theRoom);
					h.getRooms().add(i, room);
					break;
				}
			}

		}
	}

	public static class TimedEventCommands {

		/**
		 * addTimedEvent(TimedEvent event, Scene scene)
		 * 
		 * $ate(scene index)-(day)-(hour)-(minute)-
		 * 
		 * @param event
		 *            holds the scene index, the day, the hour and minute
		 * @param scene
		 *            the scene the new event is attached to
		 * @throws IOException
		 * @throws RendaLioException
		 */
		public static void addTimedEvent(TimedEvent event, Scene scene)
				throws IOException, RendaLioException {

			String command = "$ate";
			String message = command + String.format(FORMATTER, event.getSceneIndex()) + "-"
					+ String.format(FORMATTER, event.getDay())
					+ "-" + String.format(FORMATTER, event.getHour())
					+ "-"
					+ String.format(FORMATTER, event.getMinute()) + "-";

			SocketHelper.sendMessage(message);

			// Here the event's scene index is sent, while the parsed event is added to the Scene
			// argument. The caller must pass the matching scene.
			House house = House.getSingleton();
			TimedEvent theEvent = Parser
					.parseTimedEvent(
							Parser.getCommandLine(SocketHelper
									.getInputStream(), "$ca"), house
									.getScenes());

			// A null parse result adds nothing to either list.
			if (theEvent != null) {
				scene.getSchedule().add(theEvent);

				// add it to the house schedule list
				house.getScheduleList().add(theEvent);
			}

            Timber.i("addTimedEvent " + message);
		}

		/**
		 * removeTimedEvent(event index)
		 * 
		 * $rte(event index)-
		 * 
		 * @param event
		 * @throws IOException
		 */
		public static House removeTimedEvent(TimedEvent event)
				throws IOException {

			String command = "$rte";
			String message = command + String.format(FORMATTER, event.getIndex()) + "-";
			SocketHelper.sendMessage(message);

			Timber.i("removeTimedEvent " + message + " event: sceneIndex = "
					+ event.getSceneIndex() + " " + event.getHour() + ":" + event.getMinute());
			
			// returns the whole thing
			return Parser
					.parseAllData(SocketHelper
							.getInputStream());

		}

		/**
		 * editTimedEvent(event index)
		 * 
		 * $mte(event index)-(scene index)-(day)-(hour)-(minute)-
		 * 
		 * @param event
		 * @throws UnknownHostException
		 * @throws IOException
		 */
		public static void editTimedEvent(TimedEvent event)
				throws UnknownHostException, IOException {

            String command = "$mte";

            String message = command + String.format(FORMATTER, event.getIndex()) + "-"
					+ String.format(FORMATTER, event.getSceneIndex()) + "-"
					+ event.getDay() + "-" + event.getHour() + "-"
					+ event.getMinute() + "-";

            SocketHelper.sendMessage(message);

            SocketHelper.getInputStream();

            Timber.i("editTimedEvent " + message);

			// insert it - replace the old object

			House h = House.getSingleton();
			TimedEvent o;
			for (int i = 0; i < h.getScheduleList().size(); i++) {
				o = h.getScheduleList().get(i);
				if (o.getIndex() == event.getIndex()) {
					h.getScheduleList().remove(o);
					h.getScheduleList().add(i, event);
					break;
				}
			}

			// find the scene associated and replace it there
			Scene theScene = h.getScenes().get(event.getSceneIndex());

			for (int i = 0; i < theScene.getSchedule().size(); i++) {
				o = theScene.getSchedule().get(i);
				if (o.getIndex() == event.getIndex()) {
					theScene.getSchedule().remove(o);
					theScene.getSchedule().add(i, event);
					break;
				}
			}

		}

	}

}

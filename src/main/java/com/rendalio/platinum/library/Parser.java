package com.rendalio.platinum.library;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import timber.log.Timber;

/**
 * Turns the bridge's line-based text replies into House, Room, Shade, Scene and schedule objects.
 * Each record is found by its "$c.." tag, and fields are read at fixed character offsets from the
 * last place that tag appears in the line.
 */
public class Parser {
    static final String[] END_OF_FILE_COMMANDS = {"$done","$act00-00-","$upd01-","$error"};
    final static String ROOM_COMMAND 				= "$cr";
	final static String SHADE_COMMAND 				= "$cs";
	final static String SCENE_COMMAND 				= "$cm";
	final static String TIMED_EVENT_COMMAND 		= "$ca";
	final static String SCENE_LINK_COMMAND 			= "$cq";
	final static String TITLE_COMMAND 				= "$ct";
	final static String SHADE_POSITION 				= "$cp";
	final static String SCENE_ROOM_POSITION			= "$cx";

	final static String FIRMWARE_COMMAND 			= "$firm";
	final static String BRIGHTNESS_COMMAND 			= "$LEDl";
	final static String UPDATE_COMMAND 				= "$upd";

    /**
     * logs every line of the input stream
     * @param inputStream
     */
    public static House print(InputStream inputStream) throws IOException {

        // Reads to end of stream only to log each line. Nothing is parsed, and the House returned
        // is left as it was.
        BufferedInputStream bufferdInput = new BufferedInputStream (inputStream);
        BufferedReader inputReader = new BufferedReader ( new InputStreamReader(bufferdInput));
        String line;
        Timber.i(":: Printing InputStream ::");
        while((line = inputReader.readLine()) != null) {
            Timber.i(line.length() > 0 ? line : " <blank line> ");
        }
        Timber.i(":: Finished Printing ::");
        return House.getSingleton();
    }

    /**
	 * parse all data for default house when app initiates
	 * @param inputStream
	 * @return
	 * @throws IOException
	 */
    public static synchronized House parseAllData(InputStream inputStream) throws IOException {
        // The shared House singleton is the target. The lists are built locally and are only put
        // on it after the read loop finishes.
        House house 				= House.getSingleton();
        ArrayList<Room>			rooms 		= new ArrayList<Room>();
        ArrayList<Shade> 		shades 		= new ArrayList<Shade>();
        ArrayList<Scene> 		scenes  	= new ArrayList<Scene>();
        ArrayList<TimedEvent> 	schedule	= new ArrayList<TimedEvent>();
        String					line;
        // Records are only parsed after a "$upd00-" line has been seen. Brightness and firmware
        // lines are read whether or not that line has arrived.
        boolean 				isUpdate 	= false;
        Bridge bridge 						= new Bridge();

        BufferedInputStream bufferedInput 	= new BufferedInputStream(inputStream);
        BufferedReader      inputReader 	= new BufferedReader(new InputStreamReader(bufferedInput));
        Timber.i(":: PARSING ALL DATA ::");
        try {
            while((line = inputReader.readLine()) != null) {
                if(line.contains(BRIGHTNESS_COMMAND)){
                    bridge.setLEDBrightnessBits(Parser.parseBridgeBrightness(line));
                }
                // The check looks for the "$upd" tag followed by "00-".
                if(line.contains(UPDATE_COMMAND + "00-")){
                    isUpdate = true;
                }
                if(line.contains(FIRMWARE_COMMAND)) {
                    bridge.setFirmwareVersion(Parser.parseFirmwareCommand(line));
                }
                // The order of the branches matters. A shade line needs its room to be parsed
                // already, a timed event or link needs its scene, and a position line needs its
                // shade. Each line is matched against the first tag in the chain that it contains.
                if(isUpdate) {
                    if(line.contains(ROOM_COMMAND)) {
                        rooms.add(Parser.parseRooms(line));
                    }
                    else if(line.contains(SHADE_COMMAND)) {
                        shades.add(Parser.parseShades(line, rooms));
                    }
                    else if(line.contains(TITLE_COMMAND)) {
                        house.setHouseName(Parser.parseTitle(line));
                    }
                    else if(line.contains(SCENE_COMMAND)) {
                        scenes.add(Parser.parseScene(line));
                    }
                    else if(line.contains(TIMED_EVENT_COMMAND)) {
                        schedule.add(Parser.parseTimedEvent(line, scenes));
                    }
                    else if(line.contains(SCENE_LINK_COMMAND)) {
                        Parser.parseSceneLink(line, shades, scenes);
                    }
                    else if(line.contains(SCENE_ROOM_POSITION)) {
                        Parser.parseSceneRoomPosition(line, scenes, rooms);
                    }
                    else if(line.contains(SHADE_POSITION)) {
                        Parser.parseShadePosition(line, shades);
                    }
                    else if(line.contains(UPDATE_COMMAND)){
                        if(Parser.shouldCloseInput(line)){
                            break;
                        }
                    }
                }
            }
            Timber.i(":: END PARSING ALL DATA ::");

            // This is reached only when the stream ends or "$upd01" is seen. It replaces every
            // list on the House.
            house.setBridge(bridge);
            house.setRoomsList(rooms);
            house.setScenesList(scenes);
            house.setShadesList(shades);
            house.setScheduleList(schedule);
            return house;
        }

        catch (SocketTimeoutException e) {
            // The lists on the House are left as they were, and the caller learns that the load
            // failed.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Returns the first line that contains the given command, or null if the stream ends first. A
     * line containing "$error" that comes before a match is thrown as an exception carrying its
     * error code.
     */
    public static String getCommandLine(InputStream input, String command) throws IOException, Commands.RendaLioException {
	    BufferedReader inputReader		= new BufferedReader(new InputStreamReader(input));
        String line = null;
        try {
            while((line = inputReader.readLine()) != null) {
                if(line.contains(command)){
                    break;
                }
                else if(line.contains("$error")){
                    Timber.d("hunter douglas exception");
                    throw new Commands.RendaLioException(findErrorType(line));
                }
            }

        } catch (IOException e) {
            // On a read failure a new socket is opened and the failure is thrown on.
            SocketHelper.openNewSocket();
            e.printStackTrace();
            throw e;
        }
        return line;
    }
    /**
     * Returns the first of "00" to "09" found anywhere in the line. The checks run in order, so a
     * line holding both "00" and "05" gives "00". If none is found, the result is "00".
     */
    private static String findErrorType(String line){
        if(line.contains("00")){
            return "00";
        }
        if(line.contains("01")){
            return "01";
        }
        if(line.contains("02")){
            return "02";
        }
        if(line.contains("03")){
            return "03";
        }
        if(line.contains("04")){
            return "04";
        }
        if(line.contains("05")){
            return "05";
        }
        if(line.contains("06")){
            return "06";
        }
        if(line.contains("07")){
            return "07";
        }
        if(line.contains("08")){
            return "08";
        }
        if(line.contains("09")){
            return "09";
        }
        else
            {
            return "00";
        }
    }
    public static boolean shouldCloseInput(String updateData){
        // Offsets count from the last "$upd". For "$upd01-", the characters at 4 to 6 are "01".
        String newString = updateData.substring(updateData.lastIndexOf(UPDATE_COMMAND));
        String updateRes = newString.substring(4,6);
        if(updateRes.equals("01")){
            return true;
        }
        else{
            return false;
        }
    }
    /**
     * parses data for a Room
     * data in format "$cr05-02-001TB Blahblah" Single line minus $act-xx- prefix
     * data will be in the following format:
     * $cr<Index in House in 2 digits>-<Index in Brand of Blinds in 2 digits>-<type><name>
     * the name starts at offset 16
     * @param roomData
     * @return
     */
    public static Room parseRooms(String roomData) {
        // The room name starts at offset 16 of the tag text. A line shorter than that throws
        // StringIndexOutOfBoundsException.
        String newString   = roomData.substring(roomData.lastIndexOf(ROOM_COMMAND));
        Room   room = new Room();
        room.setIndex				(Integer.parseInt(newString.substring(3,5))); //$cr [05-03-xx00] [none]
        room.setBrandIndex			(Integer.parseInt(newString.substring(6,8)));


        room.setName				(newString.substring(16));
        return room;
    }
    /**
     * parses data for a Shade and adds it to its room
     * data in format $cs05-04-02-name
     * $cs<Index in House in 2 Digits>-<Index of Room in 2 Digits>-<Group Number in 2 Digits>-<name>
     * @param shadeData
     * @param rooms
     * @return
     */
    public static Shade parseShades(String shadeData, ArrayList<Room> rooms) {
        // Returns null for an empty line, and the caller then adds that null to the list.
        if (shadeData == null || shadeData.length() == 0
                ) {
            return null;
        }
        String newString 	= shadeData.substring(shadeData.lastIndexOf(SHADE_COMMAND));
        Shade shade 		= new Shade();

        shade.setIndex			(Integer.parseInt(newString.substring(3,5)));
        shade.setRoomIndex     	(Integer.parseInt(newString.substring(6,8)));
        shade.setGroupNumber     	(Integer.parseInt(newString.substring(9,11)));
        shade.setName				(newString.substring(12));
        // The room index is used as a position in the rooms list. This assumes the rooms arrive in
        // index order before any shade. A room index that is too large throws.
        rooms.get(shade.getRoomIndex()).getShadesList().add(shade);
        return shade;
    }
    /**
     * parses data for Shade Position
     * data in format $cp<Index in House in 2 digits>-<Command in 2 digits>-<Position in 3 digits>
     * @param positionData
     * @param shades
     */
    public static void parseShadePosition(String positionData, ArrayList<Shade> shades) {
        String newString   = positionData.substring(positionData.lastIndexOf(SHADE_POSITION));

        String shadeIndex = newString.substring(3,5);
        String command = newString.substring(6,8);
        String position = newString.substring(9,12);

        Shade shade=null;
        // An out-of-range shade index is only logged, and the position is dropped.
        if(shades.size() > Integer.parseInt(shadeIndex)){
            shade = shades.get(Integer.parseInt(shadeIndex));
        }
        else{
            Timber.e("Shade index parsed that does not fit in shades array bounds");
            Timber.e("Shades Array size: "+shades.size() + "\t Shade index: " + shadeIndex);
        }
        if(shade != null) {
            shade.setPosition(Integer.parseInt(position));
            shade.setCommand(Integer.parseInt(command));
        }
    }
    /**
     * parses data for a Scene
     * data in format $cm<Index of scene in 2 digits>-<Scene name>
     * @param sceneData
     * @return
     */
    public static Scene parseScene(String sceneData) {
        if (sceneData == null || sceneData.length() == 0
                ) {
            return null;
        }
        String newString	= sceneData.substring(sceneData.lastIndexOf(SCENE_COMMAND));
        Scene scene			= new Scene();
        scene.setIndex			(Integer.parseInt(newString.substring(3,5))); //ex: $cm [05]- [Bedroom Accent]
        scene.setName			(newString.substring(6)); //name
        return scene;
    }
    /**
     * parses data for a SceneLink
     * data in format $cq<Index of scene in 2 digits>-<Index of shade in 2 digits>-<linked flag, "00" = not linked>
     * @param linkData
     * @param shades
     * @param scenes
     * @return
     */
    public static SceneLink parseSceneLink(String linkData, ArrayList<Shade> shades, ArrayList<Scene> scenes) {
        if (linkData == null || linkData.length() == 0
                ) {
            Timber.d("linkData is invalid");
            return null;
        }
        String newString	= linkData.substring(linkData.lastIndexOf(SCENE_LINK_COMMAND));
        SceneLink sceneLink = new SceneLink();
        String sceneIndex   = newString.substring(3,5);
        String shadeIndex   = newString.substring(6,8);
        Scene  scene        = null;
        // A scene index past the end of the list is ignored by returning null. The shade index has
        // no such check.
        if (Integer.parseInt(sceneIndex) >= scenes.size()) {
            return null;
        } else {
            scene = scenes.get(Integer.parseInt(sceneIndex));
        }
        Shade shade = shades.get(Integer.parseInt(shadeIndex));
        sceneLink.setShade(shade);

        // Reads three characters for the link flag. The link counts as not linked if they contain
        // "00" anywhere.
        String isStoredInSceneString = newString.substring(9, 12);

        if(isStoredInSceneString.contains("00")) {
            sceneLink.setLinked(false);
        } else {
            sceneLink.setLinked(true);
        }

        // Shades are matched by index, so a repeated line does not add a second link. A later
        // unlinked line removes the link that already exists, and a linked line for a shade that
        // is already present changes nothing.
        boolean isFound = false;
        SceneLink foundLink = null;
        for (SceneLink link : scene.getSceneLinks()) {
            if (link.getShade().getIndex() == sceneLink.getShade().getIndex()) {
                isFound = true;
                foundLink = link;
                break;
            }
        }

        if (!isFound) {
            scene.getSceneLinks().add(sceneLink);
        } else if (isFound && !sceneLink.isLinked()) {
            scene.getSceneLinks().remove(foundLink);
        }

        return sceneLink;
    }
    /**
     * parses data for a SceneRoomPosition
     * data in format $cx00-00-00-000no title
     * In Data strings, $cx[Index of scene:00], [Index of room:00], [Command:00], [Position:000-no extra title]
     * @param data
     * @param scenes
     * @param rooms
     */
    public static void parseSceneRoomPosition(String data, ArrayList<Scene> scenes, ArrayList<Room> rooms) {
        // Example: "$cx02-01-04-128" gives scene 2, room 1, command "04" and position 128. A line
        // shorter than 15 characters throws.
        String newString  = data.substring(data.lastIndexOf(SCENE_ROOM_POSITION));
        String sceneIndex = newString.substring(3,5);
        String roomIndex  = newString.substring(6,8);
        String eCommand   = newString.substring(9,11);
        String position   = newString.substring(12,15);

        Scene scene = scenes.get(Integer.parseInt(sceneIndex));
        Room  room  = rooms.get(Integer.parseInt(roomIndex));

        // Every line adds a new entry. Repeated lines for the same room are kept twice.
        SceneRoomPosition roomPosition = new SceneRoomPosition(room, Integer.parseInt(sceneIndex), eCommand, Integer.parseInt(position));
        scene.getRoomPositionList().add(roomPosition);
    }
    /**
     * parses data for a TimedEvent (Schedule) and adds it to its scene
     * data in format <command>xx-xx-000-00-00
     * In Data strings, CA=Schedule Entry:
     *  00 = Index within House
     *  00 = Scene Index
     *  000 = Day Bitfield (3 digits)
     * 	00 = Hour
     * 	00 = Minute
     * @param eventData
     * @param scenes
     * @return
     */
    public static TimedEvent parseTimedEvent(String eventData, ArrayList<Scene> scenes) {
        TimedEvent  theEvent	= new TimedEvent();
        if (eventData == null
                ) {
            return null;
        } else {

            // Example: "$ca01-03-127-07-30" gives index 1, scene 3, days 127, and 07:30.
            String newString  = eventData.substring(eventData.lastIndexOf(TIMED_EVENT_COMMAND));

            theEvent.setIndex(Integer.parseInt(newString.substring(3, 5)));
            theEvent.setSceneIndex(Integer.parseInt(newString.substring(6, 8)));
            theEvent.setDay(Integer.parseInt(newString.substring(9, 12)));
            theEvent.setHour(Integer.parseInt(newString.substring(13, 15)));
            theEvent.setMinute(Integer.parseInt(newString.substring(16, 18)));

            // The scene must already be parsed at that list position, or this throws.
            Scene scene = scenes.get(theEvent.getSceneIndex());
            scene.getSchedule().add(theEvent);
        }
        return theEvent;
    }
    /**
     * parses Title of the house
     * In Data strings, $ctnswTitleOfHouse
     * @param title
     * @return
     */
    private static String parseTitle(String title) {
        int indext = title.lastIndexOf(TITLE_COMMAND);
        // Removes every "$ct" from the rest of the line, not only the first one.
        return title.substring(indext).replace(TITLE_COMMAND, "");
    }
    private static int parseBridgeBrightness(String data){
        String ledData = data.substring(data.lastIndexOf(BRIGHTNESS_COMMAND));
        // Drops the five tag characters and the last character of the line. For "$LEDl075x" that
        // gives 75.
        return Integer.parseInt(ledData.substring(5, ledData.length()-1));
    }
    private static int parseFirmwareCommand(String data){
        int     dataIndex = data.lastIndexOf(FIRMWARE_COMMAND);
        String  ledData = data.substring(dataIndex);
        // Only characters 8 to 11 after "$firm" are parsed as the version number.
        String  newString = ledData.substring(8, 12);
        return Integer.parseInt(newString);
    }
}

/*
 * Stand-in for the shade bridge, a device on the local network: a small server on 127.0.0.1 for
 * the tests and the start. It answers the NetBIOS name query for the bridge's name on UDP 137
 * and speaks the bridge's "$" command protocol on TCP 522 over a house kept in memory. Indexes
 * are list positions: after a removal, later items and every reference to them move down by one.
 * It records the commands it receives.
 */
package bridge;

import com.rendalio.platinum.library.SocketHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInBridge {

    public static final int NETBIOS_PORT = 137;
    private static final int CHECK_BLOCK = 64;

    /** Number of numeric fields, and whether a length-prefixed name follows them. */
    private static final Map<String, int[]> GRAMMAR = new HashMap<>();

    static {
        String[] spec = {"sdt 4", "stm 3", "dmy 0", "dat 0", "RepTst 0", "LEDl 1", "am 0 n", "cmn 1 n",
                "inm 1", "sml 3", "rm 1", "mrp 5", "as 1 n", "rs 1", "mes 2 n", "pss 3", "rls 0", "rsc 1",
                "stps 0", "ar 1 n", "rr 1", "psr 4", "mer 2 n", "ate 4", "rte 1", "mte 5", "BdgBtl 0",
                "cb 0", "wrtC 2", "verC 2", "reqC 0"};
        for (String s : spec) {
            String[] p = s.split(" ");
            GRAMMAR.put(p[0], new int[]{Integer.parseInt(p[1]), p.length > 2 ? 1 : 0});
        }
    }

    public static class Room {
        public int brand;
        public String name;
    }

    public static class Shade {
        public int room, group, command, position;
        public String name;
    }

    public static class Event {
        public int scene, day, hour, minute;
    }

    public static class Link {
        public int scene, shade;
    }

    public static class RoomPosition {
        public int scene, room, command, position;
    }

    public String title = "Home";
    public final List<Room> rooms = new ArrayList<>();
    public final List<Shade> shades = new ArrayList<>();
    public final List<String> scenes = new ArrayList<>();
    public final List<Event> events = new ArrayList<>();
    public final List<Link> links = new ArrayList<>();
    public final List<RoomPosition> roomPositions = new ArrayList<>();
    public int ledLevel = 128;
    public int firmwareVersion = 2018;
    public int maxRooms = 16;
    public int maxScenes = 16;
    public int maxShades = 32;
    public int maxShadesInRoom = 8;
    public int maxRoomsInScene = 8;
    /** Firmware memory, written by "$wrtC" pages and read back by the checks. */
    public final byte[] flash = new byte[0x10000];
    public final List<Integer> writtenPages = new ArrayList<>();
    /** A flash address that keeps its old byte when a page is written, as a failed write would. */
    public int failingFlashAddress = -1;

    private final List<String> mReceived = Collections.synchronizedList(new ArrayList<String>());
    private ServerSocket mServer;
    private DatagramSocket mNameService;
    private int mCheckNext, mCheckEnd;

    /** Loads a house from the record lines that "$dat" sends. */
    public synchronized StandInBridge load(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.startsWith("$ct")) {
                title = line.substring(3);
            } else if (line.startsWith("$cr")) {
                Room r = new Room();
                r.brand = num(line, 6, 8);
                r.name = line.substring(16);
                rooms.add(r);
            } else if (line.startsWith("$cs")) {
                Shade s = new Shade();
                s.room = num(line, 6, 8);
                s.group = num(line, 9, 11);
                s.name = line.substring(12);
                shades.add(s);
            } else if (line.startsWith("$cm")) {
                scenes.add(line.substring(6));
            } else if (line.startsWith("$ca")) {
                events.add(event(num(line, 6, 8), num(line, 9, 12), num(line, 13, 15), num(line, 16, 18)));
            } else if (line.startsWith("$cq")) {
                setLink(num(line, 3, 5), num(line, 6, 8), !line.substring(9, 12).contains("00"));
            } else if (line.startsWith("$cx")) {
                setRoomPosition(num(line, 3, 5), num(line, 6, 8), num(line, 9, 11), num(line, 12, 15));
            } else if (line.startsWith("$cp")) {
                Shade s = shades.get(num(line, 3, 5));
                s.command = num(line, 6, 8);
                s.position = num(line, 9, 12);
            } else if (line.startsWith("$LEDl")) {
                ledLevel = num(line, 5, line.length() - 1);
            } else if (line.startsWith("$firm")) {
                firmwareVersion = num(line, 8, 12);
            }
        }
        return this;
    }

    public StandInBridge start() throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        mServer = new ServerSocket();
        mServer.setReuseAddress(true);
        mServer.bind(new java.net.InetSocketAddress(local, SocketHelper.PORT));
        mNameService = new DatagramSocket(null);
        mNameService.setReuseAddress(true);
        mNameService.bind(new java.net.InetSocketAddress(local, NETBIOS_PORT));
        daemon(new Runnable() {
            public void run() {
                acceptLoop();
            }
        });
        daemon(new Runnable() {
            public void run() {
                nameServiceLoop();
            }
        });
        return this;
    }

    public void stop() {
        try {
            mServer.close();
        } catch (IOException ignored) {
        }
        mNameService.close();
    }

    /** The commands received so far, each as its text (a page's raw bytes left out). */
    public List<String> received() {
        synchronized (mReceived) {
            return new ArrayList<>(mReceived);
        }
    }

    public List<String> received(String prefix) {
        List<String> result = new ArrayList<>();
        for (String c : received()) {
            if (c.startsWith(prefix)) {
                result.add(c);
            }
        }
        return result;
    }

    public void clearReceived() {
        mReceived.clear();
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stand-in bridge");
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop() {
        while (!mServer.isClosed()) {
            try {
                final Socket client = mServer.accept();
                daemon(new Runnable() {
                    public void run() {
                        serve(client);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            PushbackInputStream in = new PushbackInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                if (b != '$') {
                    continue;
                }
                // A command with no fields ends with its name; any other name ends where its
                // fields start.
                StringBuilder name = new StringBuilder();
                while (!Arrays.equals(GRAMMAR.get(name.toString()), new int[]{0, 0}) || name.toString().equals("BdgBtl")) {
                    b = in.read();
                    if (b == -1) {
                        return;
                    }
                    if (!Character.isLetter(b)) {
                        in.unread(b);
                        break;
                    }
                    name.append((char) b);
                }
                String reply = handle(name.toString(), in);
                if (reply != null) {
                    out.write(reply.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            }
        } catch (IOException ignored) {
        }
    }

    private String handle(String name, PushbackInputStream in) throws IOException {
        int[] grammar = GRAMMAR.get(name);
        if (grammar == null) {
            mReceived.add("$" + name);
            return null;
        }
        StringBuilder text = new StringBuilder("$").append(name);
        if (name.equals("BdgBtl")) {
            text.append(readChars(in, 6));
        }
        long[] f = new long[grammar[0] + grammar[1]];
        for (int i = 0; i < f.length; i++) {
            String field = readUntil(in, '-');
            text.append(field).append('-');
            f[i] = field.startsWith("0x") ? Long.parseLong(field.substring(2), 16) : Long.parseLong(field);
        }
        String label = grammar[1] == 1 ? readChars(in, (int) f[f.length - 1]) : null;
        if (label != null) {
            text.append(label);
        }
        mReceived.add(text.toString());
        synchronized (this) {
            return answer(name, f, label, in);
        }
    }

    private String answer(String name, long[] l, String label, InputStream in) throws IOException {
        int[] f = new int[l.length];
        for (int i = 0; i < l.length; i++) {
            f[i] = (int) l[i];
        }
        switch (name) {
            case "sdt": case "stm":
                return "$done\n";
            case "dat":
                return data();
            case "LEDl":
                ledLevel = f[0];
                return null;
            case "ar":
                if (rooms.size() >= maxRooms) {
                    return "$error07-\n";
                }
                Room room = new Room();
                room.brand = f[0];
                room.name = label;
                rooms.add(room);
                return roomLine(rooms.size() - 1);
            case "mer":
                rooms.get(f[0]).brand = f[1];
                rooms.get(f[0]).name = label;
                return null;
            case "rr":
                removeRoom(f[0]);
                return data();
            case "psr":
                for (Shade s : shades) {
                    if (s.room == f[0]) {
                        s.command = f[1];
                        s.position = f[2];
                    }
                }
                return null;
            case "as":
                if (shadesInRoom(f[0]) >= maxShadesInRoom) {
                    return "$error03-\n";
                }
                if (shades.size() >= maxShades) {
                    return "$error02-\n";
                }
                Shade shade = new Shade();
                shade.room = f[0];
                shade.name = label;
                shades.add(shade);
                return shadeLine(shades.size() - 1);
            case "mes":
                shades.get(f[0]).room = f[1];
                shades.get(f[0]).name = label;
                return null;
            case "rs":
                removeShade(f[0]);
                return data();
            case "pss":
                shades.get(f[0]).command = f[1];
                shades.get(f[0]).position = f[2];
                return "$done\n";
            case "am":
                if (scenes.size() >= maxScenes) {
                    return "$error08-\n";
                }
                scenes.add(label);
                return String.format("$cm%02d-%s\n", scenes.size() - 1, label);
            case "cmn":
                scenes.set(f[0], label);
                return null;
            case "rm":
                removeScene(f[0]);
                return data();
            case "inm":
                invokeScene(f[0]);
                return null;
            case "sml":
                if (f[2] != 0 && !sceneRooms(f[0]).contains(shades.get(f[1]).room)
                        && sceneRooms(f[0]).size() >= maxRoomsInScene) {
                    return "$error04-\n";
                }
                setLink(f[0], f[1], f[2] != 0);
                return String.format("$cq%02d-%02d-%02d-\n", f[0], f[1], f[2]);
            case "mrp":
                setRoomPosition(f[0], f[1], f[2], f[3]);
                return null;
            case "ate":
                events.add(event(f[0], f[1], f[2], f[3]));
                return eventLine(events.size() - 1);
            case "mte":
                Event e = events.get(f[0]);
                e.scene = f[1];
                e.day = f[2];
                e.hour = f[3];
                e.minute = f[4];
                return null;
            case "rte":
                events.remove(f[0]);
                return data();
            case "cb":
                return "$cb01\n";
            case "wrtC":
                for (int i = 0; i < f[1]; i++) {
                    int b = in.read();
                    if (f[0] + i != failingFlashAddress) {
                        flash[f[0] + i] = (byte) b;
                    }
                }
                writtenPages.add(f[0]);
                return "$req\n";
            case "verC":
                mCheckNext = f[0];
                mCheckEnd = f[1];
                return nextCheck();
            case "reqC":
                return nextCheck();
            default:
                return null;
        }
    }

    private String nextCheck() {
        if (mCheckNext >= mCheckEnd) {
            return "$finC\n";
        }
        int length = Math.min(CHECK_BLOCK, mCheckEnd - mCheckNext);
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < length; i++) {
            hex.append(String.format("%02X", flash[mCheckNext + i] & 0xFF));
        }
        String line = String.format("$chkC0x%04X-0x%04X-0x%s\n", mCheckNext, length, hex);
        mCheckNext += length;
        return line;
    }

    /** The whole house, as "$dat" answers it. */
    public synchronized String data() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("$LEDl%03d-\n$firm00-%04d-\n$upd00-\n$ct%s\n", ledLevel, firmwareVersion, title));
        for (int i = 0; i < rooms.size(); i++) {
            sb.append(roomLine(i));
        }
        for (int i = 0; i < shades.size(); i++) {
            sb.append(shadeLine(i));
        }
        for (int i = 0; i < scenes.size(); i++) {
            sb.append(String.format("$cm%02d-%s\n", i, scenes.get(i)));
        }
        for (int i = 0; i < events.size(); i++) {
            sb.append(eventLine(i));
        }
        for (Link k : links) {
            sb.append(String.format("$cq%02d-%02d-01-\n", k.scene, k.shade));
        }
        for (RoomPosition p : roomPositions) {
            sb.append(String.format("$cx%02d-%02d-%02d-%03d\n", p.scene, p.room, p.command, p.position));
        }
        for (int i = 0; i < shades.size(); i++) {
            sb.append(String.format("$cp%02d-%02d-%03d\n", i, shades.get(i).command, shades.get(i).position));
        }
        return sb.append("$upd01-\n").toString();
    }

    private String roomLine(int i) {
        return String.format("$cr%02d-%02d-000-00-%s\n", i, rooms.get(i).brand, rooms.get(i).name);
    }

    private String shadeLine(int i) {
        Shade s = shades.get(i);
        return String.format("$cs%02d-%02d-%02d-%s\n", i, s.room, s.group, s.name);
    }

    private String eventLine(int i) {
        Event e = events.get(i);
        return String.format("$ca%02d-%02d-%03d-%02d-%02d\n", i, e.scene, e.day, e.hour, e.minute);
    }

    private int shadesInRoom(int room) {
        int count = 0;
        for (Shade s : shades) {
            if (s.room == room) {
                count++;
            }
        }
        return count;
    }

    private java.util.Set<Integer> sceneRooms(int scene) {
        java.util.Set<Integer> rooms = new java.util.HashSet<>();
        for (Link k : links) {
            if (k.scene == scene) {
                rooms.add(shades.get(k.shade).room);
            }
        }
        return rooms;
    }

    private static Event event(int scene, int day, int hour, int minute) {
        Event e = new Event();
        e.scene = scene;
        e.day = day;
        e.hour = hour;
        e.minute = minute;
        return e;
    }

    private void setLink(int scene, int shade, boolean linked) {
        for (int i = links.size() - 1; i >= 0; i--) {
            if (links.get(i).scene == scene && links.get(i).shade == shade) {
                links.remove(i);
            }
        }
        if (linked) {
            Link k = new Link();
            k.scene = scene;
            k.shade = shade;
            links.add(k);
        }
    }

    private void setRoomPosition(int scene, int room, int command, int position) {
        for (RoomPosition p : roomPositions) {
            if (p.scene == scene && p.room == room) {
                p.command = command;
                p.position = position;
                return;
            }
        }
        RoomPosition p = new RoomPosition();
        p.scene = scene;
        p.room = room;
        p.command = command;
        p.position = position;
        roomPositions.add(p);
    }

    /** Moves the scene's linked shades to the positions the scene holds for their rooms. */
    private void invokeScene(int scene) {
        for (Link k : links) {
            if (k.scene != scene) {
                continue;
            }
            Shade s = shades.get(k.shade);
            for (RoomPosition p : roomPositions) {
                if (p.scene == scene && p.room == s.room) {
                    s.command = p.command;
                    s.position = p.position;
                }
            }
        }
    }

    private void removeRoom(int room) {
        for (int i = shades.size() - 1; i >= 0; i--) {
            if (shades.get(i).room == room) {
                removeShade(i);
            }
        }
        for (int i = roomPositions.size() - 1; i >= 0; i--) {
            if (roomPositions.get(i).room == room) {
                roomPositions.remove(i);
            } else if (roomPositions.get(i).room > room) {
                roomPositions.get(i).room--;
            }
        }
        for (Shade s : shades) {
            if (s.room > room) {
                s.room--;
            }
        }
        rooms.remove(room);
    }

    private void removeShade(int shade) {
        for (int i = links.size() - 1; i >= 0; i--) {
            if (links.get(i).shade == shade) {
                links.remove(i);
            } else if (links.get(i).shade > shade) {
                links.get(i).shade--;
            }
        }
        shades.remove(shade);
    }

    private void removeScene(int scene) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).scene == scene) {
                events.remove(i);
            } else if (events.get(i).scene > scene) {
                events.get(i).scene--;
            }
        }
        for (int i = links.size() - 1; i >= 0; i--) {
            if (links.get(i).scene == scene) {
                links.remove(i);
            } else if (links.get(i).scene > scene) {
                links.get(i).scene--;
            }
        }
        for (int i = roomPositions.size() - 1; i >= 0; i--) {
            if (roomPositions.get(i).scene == scene) {
                roomPositions.remove(i);
            } else if (roomPositions.get(i).scene > scene) {
                roomPositions.get(i).scene--;
            }
        }
        scenes.remove(scene);
    }

    private static int num(String line, int from, int to) {
        return Integer.parseInt(line.substring(from, to));
    }

    private static String readUntil(InputStream in, char end) throws IOException {
        StringBuilder sb = new StringBuilder();
        int b;
        while ((b = in.read()) != -1 && b != end) {
            sb.append((char) b);
        }
        return sb.toString();
    }

    /** Reads a count of UTF-8 characters, as the app counts a name's length. */
    private static String readChars(InputStream in, int count) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < count; i++) {
            int b = in.read();
            bytes.write(b);
            int more = b >= 0xF0 ? 3 : b >= 0xE0 ? 2 : b >= 0xC0 ? 1 : 0;
            for (int k = 0; k < more; k++) {
                bytes.write(in.read());
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Answers a NetBIOS name query for the bridge's name with 127.0.0.1. */
    private void nameServiceLoop() {
        byte[] buffer = new byte[576];
        while (!mNameService.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                mNameService.receive(packet);
                byte[] q = Arrays.copyOf(packet.getData(), packet.getLength());
                // Only the response bit and the length of the encoded name are checked, never the
                // question type, so a NetBIOS node-status question for the bridge's name gets the
                // same address answer here, where the NetBIOS name service answers such a question
                // with the node's name table instead.
                if (q.length < 50 || (q[2] & 0x80) != 0 || q[12] != 0x20) {
                    continue;
                }
                StringBuilder queried = new StringBuilder();
                // Just the first 15 of the 16 encoded characters are decoded, so the suffix
                // character is ignored and a query with any suffix matches; the NetBIOS name
                // service matches a name on all 16 bytes, suffix included.
                for (int i = 0; i < 15; i++) {
                    queried.append((char) (((q[13 + 2 * i] - 'A') << 4) | (q[14 + 2 * i] - 'A')));
                }
                if (!queried.toString().trim().equalsIgnoreCase(SocketHelper.NET_BIOS_NAME)) {
                    continue;
                }
                byte[] r = new byte[12 + 34 + 16];
                r[0] = q[0];
                r[1] = q[1];
                r[2] = (byte) 0x85;
                r[7] = 1;
                System.arraycopy(q, 12, r, 12, 34);
                int o = 46;
                r[o + 1] = 0x20;
                r[o + 3] = 0x01;
                r[o + 9] = 6;
                System.arraycopy(new byte[]{127, 0, 0, 1}, 0, r, o + 12, 4);
                mNameService.send(new DatagramPacket(r, r.length, packet.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }
}

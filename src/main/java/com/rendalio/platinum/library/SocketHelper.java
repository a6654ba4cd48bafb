/*
 * Keeps one shared static TCP connection to a bridge, found by its NetBIOS name, on port 522, and
 * sends text commands over it. init() opens a fresh socket, sends the date, the time and a data
 * request with pauses in between, starts a repeating keep-alive command, and returns the bridge's
 * firmware flag. A firmware update puts the board into bootloader mode, parses an Intel HEX asset
 * into one flat image, writes it in 512-byte pages and then reads back check blocks, reporting
 * progress to the stored listener. The socket and its two cached streams are static fields shared
 * by every call, and closeSocket clears all three.
 */
package com.rendalio.platinum.library;

import android.content.Context;

import cz.jaybee.intelhex.IntelHexDataListener;
import cz.jaybee.intelhex.IntelHexParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import jcifs.netbios.NbtAddress;

import timber.log.Timber;

@SuppressWarnings({"UnusedRethrow", "UnusedDeclaration"})
public class SocketHelper {
    public static final int PORT = 522;

    // The one connection used by every method; openNewSocket replaces it and closeSocket sets it
    // to null.
    private static Socket mSocket;

    // These streams are cached from the current socket; closeSocket nulls them so the getters
    // fetch new ones from the next socket.
    private static OutputStream mOutputStream;
    private static InputStream mInputStream;

    // Lookup table of uppercase hex digits, indexed by a nibble value from 0 to 15.
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    // Set as a side effect each time getBridgeIP resolves the bridge, that is, on every new
    // socket.
    public static String bridgeIP = null;

    public static final String NET_BIOS_NAME = "PlatLink-PDBU";

    private static Timer mDummyTimer;

    private static int SLEEP_TIME = 500;

    public static final String TAG = "SocketHelper";
    // Filled by the parser's data() callback and cleared at the start of each updateFirmware call.
    private static ArrayList<HexRecord> hexRecords = new ArrayList<>();
    // Must be set before updateFirmware runs, because eof(), verify and dataDoesMatch call it
    // without checking for null.
    private static FirmwareUpdateListener firmwareListener;

    // Closes any existing connection first so each init starts on a new socket, then waits
    // SLEEP_TIME milliseconds between steps. The result is the bridge's firmware flag as House
    // holds it once these commands have been sent.
    public static boolean init() throws IOException, InterruptedException {
        if (mSocket != null) {
            closeSocket();
        }

        mSocket = getSocket();
        Timber.d("init() after getSocket()");

        Thread.sleep(SLEEP_TIME);

        setDate();

        Thread.sleep(SLEEP_TIME);

        setTime();

        Thread.sleep(SLEEP_TIME);

        Timber.d("before Commands.getData()");
        Commands.getData();
        Timber.d("after Commands.getData()");

        scheduleDummyTimer();

        return needsFirmwareUpdate();
    }

    public interface FirmwareUpdateListener {
        void verifyingFirmware(float percentage);
        void updatingFirmware(float percentage);
        void updateFirmwareFinished();
    }

    public static boolean needsFirmwareUpdate() {
        return House.getSingleton().getBridge().isNeedsFirmwareUpdate();
    }

    // Sends the bootloader command, waits two seconds, then sends "$cb" and reads lines until one
    // contains "$cb01". The end of the stream also ends the wait, and a read that exceeds the
    // socket's 5-second timeout surfaces as an IOException.
    public static void beginUpdateFirmware(Context context, FirmwareUpdateListener listener) throws IOException, InterruptedException {
        //Put board in bootloader mode
        String startBootloader = "$BdgBtl0xD000";
        sendMessage(startBootloader);

        Thread.sleep(2000);

        //Put device into bootloader mode
        InputStream is = getInputStream();
        String cb = "$cb";
        sendMessage(cb);

        String line;
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        do {
            line = reader.readLine();
        } while (line != null && !line.contains("$cb01"));

        firmwareListener = listener;
        updateFirmware(context);
    }

    // Turns each byte into two uppercase digits, high nibble first; masking with 0xFF makes
    // negative bytes come out right, so 0x3A gives "3A" and -1 gives "FF".
    final public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    // Picks LoMemBridge.hex when the firmware version is below 2000 and HiMemGateway.hex
    // otherwise. Parsing drives the whole update through the listener: data() collects records,
    // and eof() builds the image, sends the pages and verifies them.
    private static void updateFirmware(Context context) throws IOException {
        String file = "HiMemGateway.hex";
        if (House.getSingleton().getBridge().getFirmwareVersion() < 2000) {
            file = "LoMemBridge.hex";
        }

        InputStream is = context.getAssets().open(file);
        hexRecords.clear();
        IntelHexParser ihp = new IntelHexParser(is);
        ihp.setDataListener(new IntelHexDataListener() {
            //IntelHexParser returns pieces of bin to this listener
            @Override
            public void data(long address, byte[] data) {
                //Take hex data and add to array to work with the entire piece later
                HexRecord record = new HexRecord();
                record.address = address;
                record.data = data;
                hexRecords.add(record);
            }

            //Parsing is finished now
            @Override
            public void eof() {
                // The image size is the highest record start address plus that record's length;
                // records at 0 and at 0x1F0, each 16 bytes long, give 0x1F0 + 16 = 512.
                int bufferSize = 0;
                int byteLength = 0;
                for (HexRecord r : hexRecords) {
                    // Find the record with the highest address
                    if (r.address > bufferSize) {
                        bufferSize = (int) r.address;
                        byteLength = r.data.length;
                    }
                }
                //Create a buffer with the total amount of data
                byte[] binaryBuffer = new byte[bufferSize + byteLength];
                int i;
                //Fill binaryBuffer with 0xFF
                for (i = 0; i < binaryBuffer.length; i++) {
                    binaryBuffer[i] = (byte) 0xFF;
                }

                //Copy all hex data into binaryBuffer
                for (HexRecord r : hexRecords) {
                    int buffAddress = (int) r.address;
                    for (i = 0; i < r.data.length; i++) {
                        binaryBuffer[buffAddress] = r.data[i];
                        buffAddress++;
                    }
                }

                //Copy the first three bytes to the start of the first page sent
                binaryBuffer[512] = binaryBuffer[0];
                binaryBuffer[513] = binaryBuffer[1];
                binaryBuffer[514] = binaryBuffer[2];

                byte[] sendBuffer = new byte[512]; //data is sent in pages of 512 bytes
                int sbIndex = -1;
                int offSet = 512;
                float totalSize = binaryBuffer.length;
                // Last index of the current send buffer; smaller for the final page
                int sendBufferStop = 511;

                // Example for a 1300-byte image: bytes 512 to 1023 are sent at offset 512, then
                // 1300 - 1 - 1023 = 276 remain, so the next buffer holds 276 bytes and is sent at
                // offset 1024. When the image length is a multiple of 512, the last computed size
                // is 0 and the loop ends without sending another page.
                for (i = 512; i < binaryBuffer.length; i++) {
                    sbIndex++;
                    sendBuffer[sbIndex] = binaryBuffer[i];
                    if (sbIndex == sendBufferStop) {
                        // Get the percentage written and notify the listener
                        firmwareListener.updatingFirmware(offSet / totalSize);
                        sendPage("$wrtC", offSet, sendBuffer);
                        offSet += 512;

                        sbIndex = -1;
                        int sbSize = 512;

                        // Counts the bytes still after i and shrinks the next buffer so that the
                        // final page holds exactly that remainder.
                        if (binaryBuffer.length - 1 - i < 512) {
                            sbSize = binaryBuffer.length - 1 - i;
                            sendBufferStop = sbSize - 1;
                        }
                        sendBuffer = new byte[sbSize];
                    }
                }

                // eof() cannot throw a checked exception, so a failure leaves the parser unchecked
                // and updateFirmware hands it on to its caller.
                try {
                    verify(binaryBuffer);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            }
        });
        // Any failure during parsing, including the RuntimeException raised from eof(), is
        // rethrown as an IOException, and the asset stream is closed in every case.
        try {
            ihp.parse();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException("Firmware update failed", e);
        } finally {
            is.close();
        }
    }

    // Asks the device to check the range from 512 up to the image length; a 1300-byte image sends
    // "$verC0x0200-0x0514-". It then reads lines until one contains "$chkC" and compares each
    // returned block against the image.
    private static void verify(byte[] bytes) throws UnknownHostException, IOException {
        InputStream is;
        String response;

        String verifyMessage = "$verC" + getHexStringForByte(512) + "-" + getHexStringForByte(bytes.length) + "-";
        byte[] messageBytes = verifyMessage.getBytes();

        try {
            getOutputStream().write(messageBytes);
            String line;

            is = getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            do {
                line = reader.readLine();
            } while (line != null && !line.contains("$chkC"));

            response = line;
        } catch (IOException e) {
            Timber.e(e, "verify() failed to read data");
            throw e;
        }

        // Keeps requesting check blocks until a reply contains "$finC". It closes the socket only
        // after that loop ends; a block that does not match fails the update.
        if (dataDoesMatch(bytes, response)) {
            response = sendReqCommand();
            while (!response.contains("$finC")) {
                if (!dataDoesMatch(bytes, response)) {
                    resendData(response);
                    throw new IOException("Firmware check failed: " + response);
                }

                response = sendReqCommand();
            }
            getSocket().close();
            firmwareListener.updateFirmwareFinished();
        } else {
            resendData(response);
            throw new IOException("Firmware check failed: " + response);
        }
    }

    private static void resendData(String line) {

    }

    // Sends "$reqC" and returns the first line containing "$chkC" or "$fin", or null if the stream
    // ends first.
    private static String sendReqCommand() throws IOException {
        String response = null;
        InputStream is;

        try {
            sendMessage("$reqC");

            is = getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            do {
                line = reader.readLine();
            } while (line != null && !(line.contains("$chkC") || line.contains("$fin")));

            response = line;
        } catch (IOException e) {
            Timber.e(e, "sendReqCommand() failed");
            throw e;
        }

        return response;
    }

    // Works on the text from the last "$chkC" onward. Characters 5 to 10 hold the start address,
    // so "$chkC0x0200..." gives 512; everything from character 21 on is decoded as hex data. It
    // reports offset / image length as progress, then compares the data byte by byte and stops at
    // the first mismatch.
    private static boolean dataDoesMatch(byte[] totalData, String line) {
        boolean dataMatches = true;
        int latestChk = line.lastIndexOf("$chkC");
        line = line.substring(latestChk);
        String startAddressHex = line.substring(5, 11);
        long offSet = HexToBinary(startAddressHex);
        String data = line.substring(21);
        byte[] checkData = hexStringToByteArray(data);

        firmwareListener.verifyingFirmware((float) offSet / totalData.length);

        for (int binaryIndex = 0; binaryIndex < checkData.length; binaryIndex++) {
            if (totalData[(int) offSet] != checkData[binaryIndex]) {
                dataMatches = false;
                break;
            }
            offSet++;
        }

        return dataMatches;
    }

    // Strips 'x' and '-' and parses what remains as base 16, so "0x0200" becomes "00200", which is
    // 512.
    private static long HexToBinary(String Hex){
        long i = Long.parseLong( Hex.replace("x", "").replace("-", "" ), 16 );
        return i;
    }

    // Adds a "0x" prefix and pads to at least four digits: 512 gives "0x0200", 0 gives "0x0000",
    // and longer values keep every digit, so 70000 gives "0x11170".
    private static String getHexStringForByte(int b) {
        String hex = Integer.toHexString(b).toUpperCase();
        int hexSize = hex.length();

        if (hexSize == 3) {
            hex = "0x0" + hex;
        } else if (hexSize == 2) {
            hex = "0x00" + hex;
        } else if (hexSize == 1) {
            hex = "0x000" + hex;
        } else {
            hex = "0x" + hex;
        }
        return hex;
    }

    // Removes every 'x' and '-' and then decodes the digits in pairs, high digit first, so "A1-05"
    // gives {0xA1, 0x05}.
    private static byte[] hexStringToByteArray(String s) {
        String removeX = s.replace("x", "");
        String cleanHexString = removeX.replace("-", "");
        int len = cleanHexString.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i+=2) {
            data[i / 2] = (byte) ((Character.digit(cleanHexString.charAt(i), 16) << 4)
                    + Character.digit(cleanHexString.charAt(i+1), 16));
        }
        return data;
    }

    // Builds a text header followed by the raw bytes and sends them in one write; offset 512 with
    // 512 bytes sends "$wrtC0x0200-0x0200-" and then the data. It then waits for a line containing
    // "$req", so each page is written only after the previous one was answered. An IOException is
    // only logged, and the paging loop goes on.
    private static void sendPage(String writeString, int offSet, byte[] dataChunk) {
        writeString = writeString + getHexStringForByte(offSet) + "-" + getHexStringForByte(dataChunk.length) + "-";
        byte[] binaryWriteString = writeString.getBytes();
        byte[] binaryString = new byte[binaryWriteString.length + dataChunk.length];

        System.arraycopy(binaryWriteString, 0, binaryString, 0, binaryWriteString.length);
        System.arraycopy(dataChunk, 0, binaryString, binaryWriteString.length, dataChunk.length);

        InputStream is;
        try {
            getOutputStream().write(binaryString);

            String line;
            is = getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            do {
                line = reader.readLine();
            } while (line != null && !line.contains("$req"));
        } catch (IOException e) {
            Timber.e(e, "Command sendPage failed");
        }
    }

    private static void setDate() throws IOException {
        Calendar c = Calendar.getInstance();

        // Calendar.MONTH counts from 0, hence the + 1 below; DAY_OF_WEEK uses Calendar's
        // numbering, where 1 is Sunday.
        int month = c.get(Calendar.MONTH);
        int dom = c.get(Calendar.DAY_OF_MONTH);
        int dow = c.get(Calendar.DAY_OF_WEEK);
        int year = c.get(Calendar.YEAR);

        try {
            Commands.setDate(month + 1, dom, dow, year);
        } catch (Commands.RendaLioException e) {
            Timber.e(e, "Command setData failed");
        }
    }

    private static void setTime() throws IOException {
        Calendar c = Calendar.getInstance();
        // Uses the 24-hour hour field.
        int hour24 = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);

        try {
            Commands.setTime(hour24, minute, second);
        } catch (Commands.RendaLioException e) {
            Timber.e(e, "Command setTime failed");
        }
    }

    // Cancels any pending timer and schedules a single run after 180 seconds; DummyTimer.run calls
    // this method again, so the dummy command repeats every three minutes, and each call from init
    // restarts the countdown.
    private static void scheduleDummyTimer() {
        if (mDummyTimer != null) {
            mDummyTimer.cancel();
        }

        mDummyTimer = new Timer();
        // wait 3 minutes before sending a dummy message
        mDummyTimer.schedule(new DummyTimer(), 180 * 1000);
    }

    // Returns the cached socket unless it is missing or any of these checks shows it closed,
    // unconnected, unbound or half shut down, in which case a new one is opened.
    public static Socket getSocket() throws IOException {
        if (mSocket == null
                || mSocket.isClosed()
                || !mSocket.isConnected()
                || !mSocket.isBound()
                || mSocket.isOutputShutdown()
                || mSocket.isInputShutdown()) {
            Timber.i("SocketHelper.getSocket() creating a new Socket");
            mSocket = openNewSocket();
        }

        return mSocket;
    }

    // Each close has its own try block so that one failure does not skip the rest; the finally
    // blocks null every field so the getters start over on the next socket.
    public static void closeSocket() {
        if (mSocket != null) {
            try {
                if (mInputStream != null) {
                    mInputStream.close();
                }
            } catch (IOException e) {
                Timber.e(e, "Error closing socket inputstream");
            } finally {
                mInputStream = null;
            }

            try {
                if (mOutputStream != null) {
                    mOutputStream.flush();
                    mOutputStream.close();
                }
            } catch (IOException e) {
                Timber.e(e, "Error closing socket outputstream");
            } finally {
                mOutputStream = null;
            }

            try {
                mSocket.close();
            } catch (IOException e) {
                Timber.e(e, "Error closing socket");
            } finally {
                mSocket = null;
            }
        }
    }

    // Reuses the cached stream; getSocket may open a new connection if the current one is
    // unusable.
    public static OutputStream getOutputStream() throws IOException {
        if (mOutputStream == null || mSocket.isOutputShutdown()) {
            mOutputStream = getSocket().getOutputStream();
        }

        return mOutputStream;
    }

    public static InputStream getInputStream() throws IOException {
        if (mInputStream == null || mSocket.isInputShutdown()) {
            mInputStream = getSocket().getInputStream();
        }

        return mInputStream;
    }

    // Resolves the bridge's NetBIOS name through jcifs and stores the resulting dotted address in
    // bridgeIP.
    private static String getBridgeIP() throws UnknownHostException {
        NbtAddress biosName = NbtAddress.getByName(NET_BIOS_NAME);
        InetAddress address = biosName.getInetAddress();
        bridgeIP = address.getHostAddress();
        return bridgeIP;
    }


    // Connects before closing the old socket, so a failed connect leaves the old one in place. The
    // 5-second read timeout makes the readLine loops throw instead of blocking forever.
    public static Socket openNewSocket() throws IOException {
        Timber.d("openNewSocket()");

        Socket s = new Socket(getBridgeIP(), PORT);
        s.setKeepAlive(true);
        s.setSoTimeout(5000);

        if (mSocket != null) {
            Timber.d("close socket");
            closeSocket();
        }

        mSocket = s;
        return mSocket;
    }

    // On a write failure the socket is reopened and the same message is sent again by calling this
    // method recursively; a failed reopen is thrown to the caller.
    public static void sendMessage(String message) throws IOException {
        try {
            Timber.d("MESSAGE: " + message);
            getOutputStream().write(message.getBytes("UTF-8"));
            getOutputStream().flush();
        } catch (IOException e) {
            Timber.d("failed to send message");
            closeSocket();
            try {
                openNewSocket();
                sendMessage(message);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    // Runs on the Timer's own background thread, sends the dummy command and then schedules the
    // next run.
    private static class DummyTimer extends TimerTask {
        public void run() {
            Commands.dummyCommand();
            scheduleDummyTimer();
        }
    }

    // One chunk delivered by the parser: its start address in the image and its bytes.
    private static class HexRecord {
        public long address;
        public byte[] data;
    }
}

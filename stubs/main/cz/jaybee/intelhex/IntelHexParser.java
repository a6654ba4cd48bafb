/*
 * Stand-in for the Intel HEX reader library the app uses (not served on Maven Central): reads
 * data (00), end-of-file (01), extended segment address (02) and extended linear address (04)
 * records; start address records (03, 05) are skipped.
 */
package cz.jaybee.intelhex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class IntelHexParser {

    private final BufferedReader mReader;
    private IntelHexDataListener mListener;

    public IntelHexParser(InputStream is) {
        mReader = new BufferedReader(new InputStreamReader(is));
    }

    public void setDataListener(IntelHexDataListener listener) {
        mListener = listener;
    }

    /**
     * Reads records until the end-of-file record; a malformed line or a wrong checksum throws.
     */
    public void parse() throws IOException {
        long upperAddress = 0;
        String line;
        int lineNumber = 0;
        while ((line = mReader.readLine()) != null) {
            lineNumber++;
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.charAt(0) != ':' || line.length() < 11 || line.length() % 2 == 0) {
                throw new IOException("Malformed record at line " + lineNumber);
            }
            byte[] bytes = new byte[(line.length() - 1) / 2];
            int sum = 0;
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(line.substring(1 + i * 2, 3 + i * 2), 16);
                sum += bytes[i] & 0xFF;
            }
            int length = bytes[0] & 0xFF;
            if (bytes.length != length + 5 || (sum & 0xFF) != 0) {
                throw new IOException("Bad length or checksum at line " + lineNumber);
            }
            int address = ((bytes[1] & 0xFF) << 8) | (bytes[2] & 0xFF);
            byte[] data = new byte[length];
            System.arraycopy(bytes, 4, data, 0, length);
            switch (bytes[3]) {
                case 0:
                    mListener.data(upperAddress + address, data);
                    break;
                case 1:
                    mListener.eof();
                    return;
                case 2:
                    upperAddress = (((data[0] & 0xFF) << 8) | (data[1] & 0xFF)) << 4;
                    break;
                case 4:
                    upperAddress = (long) (((data[0] & 0xFF) << 8) | (data[1] & 0xFF)) << 16;
                    break;
                default:
                    break;
            }
        }
    }
}

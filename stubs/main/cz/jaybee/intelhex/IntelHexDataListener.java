/*
 * Stand-in for the Intel HEX reader library the app uses (not served on Maven Central): receives
 * what IntelHexParser reads.
 */
package cz.jaybee.intelhex;

public interface IntelHexDataListener {

    /** A data record's bytes at their full address (extended address records applied). */
    void data(long address, byte[] data);

    /** The end-of-file record was read. */
    void eof();
}

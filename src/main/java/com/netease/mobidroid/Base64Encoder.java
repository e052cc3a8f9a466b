/*
 * Encodes a byte array into Base64 text, writing into the output buffer inherited from Base64Coder
 * and storing the number of bytes written in outputLength. The caller must assign an output array
 * large enough before calling encode, because encode never allocates one. encode first completes a
 * group from any bytes counted by pendingCount, then turns each full three-byte group into four
 * table bytes, and finally pads a last group of one or two bytes out to four. pendingCount and
 * linesLeft are instance state that persists from one encode call to the next.
 */
package com.netease.mobidroid;

/**
 * Base64 encoder
 */
final class Base64Encoder extends Base64Coder {

    /**
     * Reads Base64StringEncoder's assertion status, so both classes check or skip together.
     */
    private static boolean assertionsDisabled;
    /**
     * Maps each 6-bit value from 0 to 63 to its output byte, indexed by the masked shift results
     * in encode.
     */
    private static final byte[] STANDARD_ALPHABET = {65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47};
    /**
     * Matches the standard table except at indexes 62 and 63; the constructor picks the standard
     * table.
     */
    private static final byte[] URLSAFE_ALPHABET = {65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 45, 95};
    /**
     * Every output byte comes from this table except the pad bytes and line-break bytes.
     */
    private final byte[] encodeTable;
    /**
     * Holds up to two input bytes carried between calls; pendingCount says how many of them are
     * valid.
     */
    private final byte[] tailBytes;

    // State carried between calls
    private int pendingCount;
    /**
     * Counts output groups left before a line-break byte is written, and is decremented once per
     * four-byte group.
     */
    private int linesLeft;

    static {
        assertionsDisabled = !Base64StringEncoder.class.desiredAssertionStatus();
    }

    public Base64Encoder() {
        this.tailBytes = new byte[2];
        this.pendingCount = 0;
        // Starting at -1 and only decreasing, the count never reaches 0. The line-break branches
        // therefore never run, and the output size matches Base64StringEncoder's 4-per-3 formula.
        this.linesLeft = -1;
        this.output = null;
        this.encodeTable = STANDARD_ALPHABET;
    }

    /**
     * Encodes inputLength bytes of input into output starting at index 0 and returns true. output
     * needs room for 4 bytes per started group of 3; for example, 5 input bytes give one full
     * group plus a padded group, which is 8 bytes.
     */
    public final boolean encode(byte[] input, int inputLength) {
        byte[] table = this.encodeTable;
        byte[] out = this.output;
        int linesLeft = this.linesLeft;
        // Stays -1 unless a carried group is completed, and that is the signal to write the first
        // group below.
        int value = -1;
        int inputPos = 0;
        int outputPos = 0;
        // Bytes left over from a previous call would be joined with the first input bytes.
        // Base64StringEncoder uses a fresh encoder each time, so pendingCount is 0 there.
        switch (this.pendingCount) {
            case 0:
                break;
            case 1:
                // One carried byte needs two input bytes to make a full 24-bit group; with fewer,
                // nothing is consumed here and the tail code handles the remainder.
                if (2 <= inputLength) {
                    value = ((this.tailBytes[0] & 255) << 16) | ((input[0] & 255) << 8) | (input[1] & 255);
                    this.pendingCount = 0;
                    inputPos = 2;
                    break;
                }
                break;
            case 2:
                if (inputLength > 0) {
                    value = ((((this.tailBytes[0] & 255) << 16) | ((this.tailBytes[1] & 255) << 8)) | (input[0] & 255));
                    this.pendingCount = 0;
                    inputPos = 1;
                    break;
                }
                break;
            default:
                break;
        }
        if (value != -1) {
            out[0] = table[(value >> 18) & 63];
            out[1] = table[(value >> 12) & 63];
            out[2] = table[(value >> 6) & 63];
            // outputPos is moved to 4 before out[3] is written because that store uses a literal
            // index.
            outputPos = 4;
            out[3] = table[value & 63];
            linesLeft--;
            if (linesLeft == 0) {
                out[outputPos++] = (byte) 10;
                linesLeft = 19;
            }
        }
        // Runs while at least three unread bytes remain; with inputLength 7 it runs at positions 0
        // and 3, leaving one byte at position 6.
        while (inputPos + 3 <= inputLength) {
            // Packs three bytes big-endian into 24 bits; masking each byte with 255 stops negative
            // bytes from sign-extending into the higher bits.
            value = ((((input[inputPos] & 255) << 16) | ((input[inputPos + 1] & 255) << 8)) | (input[inputPos + 2] & 255));
            // Shifts of 18, 12, 6 and 0 with mask 63 take the four 6-bit slices from most to least
            // significant.
            out[outputPos] = table[(value >> 18) & 63];
            out[outputPos + 1] = table[(value >> 12) & 63];
            out[outputPos + 2] = table[(value >> 6) & 63];
            out[outputPos + 3] = table[value & 63];
            inputPos += 3;
            outputPos += 4;
            linesLeft--;
            if (linesLeft == 0) {
                out[outputPos++] = (byte) 10;
                linesLeft = 19;
            }
        }
        // Adding carried bytes back in, this checks whether exactly one byte is left; with
        // inputLength 7, inputPos 6 and pendingCount 0, 6 equals 6, so one byte is encoded here.
        if (inputPos - this.pendingCount == inputLength - 1) {
            byte tail;
            int fromPending;
            if (this.pendingCount > 0) {
                tail = this.tailBytes[0];
                fromPending = 1;
            } else {
                tail = input[inputPos];
                inputPos++;
                fromPending = 0;
            }
            // One byte shifted left by 4 gives 12 bits, which is two 6-bit indexes with the last
            // four bits zero; for 0xFF the bits are 0xFF0, which gives indexes 63 and 48.
            int bits = (tail & 255) << 4;
            this.pendingCount -= fromPending;
            out[outputPos++] = table[(bits >> 6) & 63];
            out[outputPos++] = table[bits & 63];
            // Two pad bytes bring the last group to four bytes.
            out[outputPos++] = (byte) 61;
            out[outputPos++] = (byte) 61;
        } else if (inputPos - this.pendingCount == inputLength - 2) {
            int fromPending = 0;
            byte first;
            if (this.pendingCount > 1) {
                first = this.tailBytes[0];
                fromPending = 1;
            } else {
                first = input[inputPos];
                inputPos++;
            }
            // Two bytes shifted by 10 and 2 fill 18 bits, which is three 6-bit indexes with the
            // lowest two bits zero.
            int bits = (first & 255) << 10;
            byte second;
            if (this.pendingCount > 0) {
                second = this.tailBytes[fromPending];
                fromPending++;
            } else {
                second = input[inputPos];
                inputPos++;
            }
            bits |= (second & 255) << 2;
            this.pendingCount -= fromPending;
            out[outputPos++] = table[(bits >> 12) & 63];
            out[outputPos++] = table[(bits >> 6) & 63];
            out[outputPos++] = table[bits & 63];
            // One pad byte completes the four-byte group.
            out[outputPos++] = (byte) 61;
        }
        // With assertions on, an error is thrown if carried bytes or input bytes were left
        // unconsumed; with assertions off, both checks are skipped and the method returns true.
        if (assertionsDisabled || this.pendingCount == 0) {
            if (assertionsDisabled || inputPos == inputLength) {
                this.outputLength = outputPos;
                // Writing the count back lets the next call continue the same line count.
                this.linesLeft = linesLeft;
                return true;
            }
            throw new AssertionError();
        }
        throw new AssertionError();
    }
}

/*
 * Helpers for the little-endian layout of UMD data: byte pairs to UTF-16 text, one to four bytes
 * to an int and back, four-byte groups to int arrays, and zlib inflation of compressed chunks.
 */
package com.netease.pris.book.formats.umd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Inflater;

public class UmdUtils {

    /**
     * Each byte pair is one UTF-16 code unit, low byte first; e.g. 0x41 0x00 gives 'A'. An odd
     * trailing byte is dropped.
     */
    public static String bytesToString(byte[] bytes) {
        StringBuilder text = new StringBuilder();

        for (int index = 0; index < bytes.length / 2; index++) {
            char symbol = 0;

            symbol |= bytes[index * 2] & 0xFF;
            // The shift sign-extends, but or-ing into a char keeps only the low 16 bits.
            symbol |= bytes[index * 2 + 1] << 8;

            text.append(symbol);
        }

        return text.toString();
    }

    /**
     * Byte 0 is the lowest. The masks stop the sign of bytes 1 and 2 from spreading into higher
     * bits; e.g. 0x10 0x27 gives 10000, and a single byte gives 0 to 255. Needs at least one byte.
     */
    public static int bytesToInt(byte... bytes) {
        int result = bytes[0] & 0xFF;

        if (bytes.length > 1) {
            result |= bytes[1] << 8 & 0xFFFF;
        }
        if (bytes.length > 2) {
            result |= bytes[2] << 16 & 0xFFFFFF;
        }
        if (bytes.length > 3) {
            result |= bytes[3] << 24;
        }

        return result;
    }

    /**
     * Reads consecutive four-byte little-endian ints; leftover bytes short of four are ignored.
     */
    public static int[] bytesToIntArray(byte... bytes) {
        int[] result = new int[bytes.length / 4];

        for (int i = 0; i < result.length; i++) {
            byte[] tmp = new byte[4];

            for (int j = 0; j < 4; j++) {
                tmp[j] = bytes[i * 4 + j];
            }

            result[i] = bytesToInt(tmp);
        }

        return result;
    }
    
    public static byte[] intToBytes(int value) {
    	
    	byte[] result = new byte[4];
    	result[0] = (byte)(value & 0xFF);
    	result[1] = (byte)((value >>> 8) & 0xFF);
    	result[2] = (byte)((value >>> 16) & 0xFF);
    	result[3] = (byte)((value >>> 24) & 0xFF);

        return result;
    }
    
    /**
     * Decompresses zlib data in 8 KB steps. Returns null on an exception. When the input runs out
     * or a dictionary is needed, it stops early with what it has, so truncated data yields a
     * shorter array.
     */
    public static byte[] inflate(byte[] bytes) {
        
    	Inflater decompressor = null;
    	ByteArrayOutputStream bos = null;
    	byte[] contentBytes = null;
    	
    	try {
            decompressor = new Inflater();
            decompressor.setInput(bytes);

            bos = new ByteArrayOutputStream(bytes.length);

            byte[] buf = new byte[1024 * 8];

            while (!decompressor.finished()) {

                int count = decompressor.inflate(buf);
                
                if (count == 0 && (decompressor.needsInput() || decompressor.needsDictionary())) {
                    break;
                }
                
                bos.write(buf, 0, count);
            }

            bos.flush();
            
            contentBytes = bos.toByteArray();
        } 
    	catch (Exception e) {
        } 
    	finally {
    		if (bos != null) {
    			try {
    				bos.close();
    			}
    			catch (IOException e) {
                }
    		}
        }
    	
    	return contentBytes;
    }
}

/*
 * Wraps a PacketBuffer as one protocol frame. parse reads a header from a received frame that no
 * longer has its 4-byte length prefix and leaves the read position at the body; create starts an
 * empty frame that writeHeader and the write methods fill. Header fields are read and written in
 * the same order: sid, cid, serial and result as shorts, then the tag byte, key string, forward
 * byte and dst string, and outgoing frames also begin with the int length. Strings and byte arrays
 * carry a 2-byte little-endian length prefix, and property maps are an int count followed by id
 * and bytes pairs.
 */
package com.netease.pris.push.protocol;

import com.netease.pris.push.PushLog;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class LinkFrame {
    private PacketHeader header;
    PacketBuffer buffer;

    /**
     * Buffer offset where the body begins, set after the header is read or written.
     */
    private int bodyStart;

    public static LinkFrame parse(byte[] array) {
        return new LinkFrame(array);
    }

    public static LinkFrame create() {
        return new LinkFrame();
    }

    private LinkFrame(byte[] array) {
        this.buffer = new PacketBuffer(array);
        this.header = parseHeader();
    }

    private LinkFrame() {
        this.buffer = new PacketBuffer();
    }

    /**
     * Java evaluates the three readShort arguments left to right, so they land in sid, cid and
     * serial in wire order. If the data runs out before those six bytes, header stays null. If it
     * runs out later, the header comes back partly filled and bodyStart is left unset. length adds
     * back the 4-byte prefix that receivePacket stripped, so a 16-byte array reports 20.
     */
    public PacketHeader parseHeader() {
        try {
            header = PacketHeader.create(readShort(), readShort(), readShort());
            header.result = readShort();
            header.tag = readByte();
            header.key = readString();
            header.forward = readByte();
            header.dst = readString();
            header.length = buffer.getSize() + 4;

            bodyStart = buffer.getReadPos();
        } catch (EOFException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return header;
    }

    public byte readByte() throws EOFException {
        return buffer.readByte();
    }

    public short readShort() throws EOFException {
        return buffer.readShort();
    }

    public int readInt() throws EOFException {
        return buffer.readInt();
    }

    public String readString() throws EOFException,
            UnsupportedEncodingException {
        return buffer.readString();
    }

    public String readLongString() throws EOFException,
            UnsupportedEncodingException {
        return buffer.readLongString();
    }

    /**
     * Reads a 2-byte length and then that many bytes; a negative length, or one longer than the
     * remaining data, throws EOFException.
     */
    public byte[] readBytes() throws EOFException {
        short len = readShort();
        return buffer.readBytes(len);
    }

    public PropertyMap readProps() throws EOFException {
        PropertyMap m = new PropertyMap();

        int count = readInt();
        for (int i = 0; i < count; ++i) {
            int id = readInt();
            byte[] bytes = readBytes();
            m.putBytes(id, bytes);
        }

        return m;
    }

    /**
     * Each entry begins with a string that is read only to move past it, and only the maps that
     * follow are returned. A decoding failure returns null instead of a partial list, while an
     * EOFException propagates to the caller.
     */
    public List<PropertyMap> readPropList() throws EOFException {
        List<PropertyMap> lst = new ArrayList<PropertyMap>();

        try {
            int count = readInt();

            for (int i = 0; i < count; ++i) {
                String key = readString();
                PropertyMap m = readProps();
                lst.add(m);
            }
        } catch (UnsupportedEncodingException e) {
            lst = null;
            PushLog.pushError("[Packet]:getListProp:" + e.toString());
        }
        return lst;
    }

    /**
     * Writes value.length as a 4-byte placeholder that sendPacket later overwrites with the real
     * size. This places serial at byte offset 8 (4 length + 2 sid + 2 cid), the offset setSerial
     * patches. A null header writes nothing.
     */
    public void writeHeader(PacketHeader value) {
        if (value == null) {
            return;
        }

        try {
            header = value;
            writeInt(value.length);
            writeShort(value.sid);
            writeShort(value.cid);
            writeShort(value.serial);
            writeShort(value.result);
            writeByte(value.tag);
            writeString(value.key);
            writeByte(value.forward);
            writeString(value.dst);

            bodyStart = buffer.getSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeByte(byte value) {
        buffer.writeByte(value);
    }

    public void writeShort(short value) {
        buffer.writeShort(value);
    }

    public void writeInt(int value) {
        buffer.writeInt(value);
    }

    public void writeLong(long value) {
        buffer.writeLong(value);
    }

    /**
     * Null and empty strings both encode as a bare zero length, which readString decodes to an
     * empty string, so a null value comes back as an empty string.
     */
    public void writeString(String value) {
        if (value == null || value.length() == 0) {
            writeShort((short) 0);
            return;
        }

        try {
            byte[] encoded = value.getBytes("utf-8");
            writeBytes(encoded);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeBytes(byte[] value) {
        if (value != null) {
            buffer.writeShort((short)value.length);
            buffer.writeBytes(value);
        } else {
            PushLog.pushError("Packet: Packet putVarbin value is null");
            buffer.writeShort((short) 0);
        }
    }

    /**
     * Mirrors readProps; entries are written in the Hashtable's enumeration order, which need not
     * match insertion order.
     */
    public void writeProps(PropertyMap value) {
        writeInt(value.size());

        Enumeration keys = value.keys();
        while (keys.hasMoreElements()) {
            Integer key = (Integer) keys.nextElement();
            writeInt(key.intValue());
            byte[] holder = value.getBytes(key.intValue());
            writeBytes(holder);
        }
    }

    public void writeShortAt(int pos, short value) {
        buffer.writeShortAt(pos, value);
    }

    public PacketHeader getHeader() {
        return header;
    }

    /**
     * Returns the size of the whole frame, the header and the 4-byte length included, not just the
     * body.
     */
    public int getBodyLength() {
        return buffer.getSize();
    }

    public PacketBuffer getBuffer() {
        return buffer;
    }

    /**
     * Updates both the header object and the bytes already written. It must run after writeHeader,
     * because before that header is null and writeShortAt ignores positions beyond the written
     * data.
     */
    public void setSerial(short value) {
        header.serial = value;
        writeShortAt(8, value);
    }
}

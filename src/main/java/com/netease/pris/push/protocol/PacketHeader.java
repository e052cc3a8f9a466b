/*
 * Plain holder for a frame header's fields, which LinkFrame reads and writes in the order sid,
 * cid, serial, result, tag, key, forward, dst; create sets the three identifying shorts and the
 * constructor gives the rest default values.
 */
package com.netease.pris.push.protocol;

public class PacketHeader {
    public short sid;
    public short cid;
    public short serial;
    public short result;
    public byte tag;
    public byte forward;
    public String key;
    public String dst;
    /**
     * Stays 0 on outgoing headers because sendPacket writes the real size; on parsed headers it
     * holds the frame size including the 4-byte prefix.
     */
    public int length;

    private PacketHeader() {
        this.key = null;
        this.dst = null;
        this.tag = 0x00;
        // 0xc8 is 200, the result value IMSocketClient checks in a handshake reply.
        this.result = 0xc8;
        this.length = 0;
    }

    public static PacketHeader create(short sid, short cid, short serial) {
        PacketHeader header = new PacketHeader();
        header.sid = sid;
        header.cid = cid;
        header.serial = serial;

        return header;
    }

    @Override
    public String toString() {
        StringBuilder buff = new StringBuilder();

        buff.append("[");
        buff.append("SID ").append(sid);
        buff.append(" , CID ").append(cid);
        buff.append(" , SER ").append(serial);
        buff.append(" , RES ").append(result);
        buff.append(" , TAG ").append(tag);
        buff.append(" , KEY ").append(key);
        buff.append(" , LEN ").append(length);
        buff.append(" , FWD ").append(forward);
        buff.append(" DST ").append(dst);
        buff.append("]");

        return buff.toString();
    }
}

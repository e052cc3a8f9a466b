/*
 * Builds the request frames PushService sends and reads the reply frames it receives. Every
 * builder except buildAuthVerifyPacket starts from newPacket, which writes a header holding a
 * service code, a command code and the protocol version, then appends body fields in a fixed
 * order. The caller sets the serial on each frame before it is sent. The parsers first check the
 * header's result code through checkResponseCode and read the body only when it is 200. decodeBody
 * unwraps a frame that carries another frame inside its body.
 */
package com.netease.pris.push.protocol;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import com.netease.pris.push.PushLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PacketFactory {
	/**
	 * Appended after a "#" to the auth key and to the login version string when the user is
	 * anonymous.
	 */
	public static String anonymousName = "anonymous";

	/**
	 * Holds the last non-200 result seen by checkResponseCode, or -1 after a null frame was
	 * checked.
	 */
	private int errorCode = -1;
	/**
	 * Nothing in this class assigns it after initialization, so every header built here carries
	 * version 0.
	 */
	private static short protocolVersion = 0;// 协议版本号
	private static PacketFactory instance;

	private PacketFactory() {
		super();
	}

	/**
	 * Lazy singleton; the method is synchronized so two threads making the first call still share
	 * one instance.
	 */
	public synchronized static PacketFactory getInstance() {
		if (instance == null) {
			instance = new PacketFactory();
		}
		return instance;
	}

	/**
	 * 构建客户端登陆授权包，此时包的服务码是1，命令码是1
	 */
	public LinkFrame buildAuthPacket(String aUsername) {
		LinkFrame p = newPacket((short) 1, (short) 1);
		// The body is the username string followed by a fixed block of bytes, taken from the
		// literal with the platform default charset.
		p.writeString(aUsername);
		p.writeBytes("83c9b08dcd4f0821f0b1e38c4b5d95e762eb2ff8b98d7ffd68d0e337a2343988194da3313178b7fb261a2a66d5ea2f226868fbdf62a29d6f61bd9f1f3d77257af03b4c92ca0ca47a3b2503d37b146e9f8099bb6d14131b2da1ed9fa57974ac282050349138da5fc51beacfc8b891eb1d14fd3384c492427b250ef910f443ec2d"
				.getBytes());
		return p;
	}

	public LinkFrame buildIntervalPacket(int anInterval) {
		// Service 1, command 3. The single int is the interval as PushService counts it, in
		// seconds.
		LinkFrame p = newPacket((short) 1, (short) 3);
		p.writeInt(anInterval);
		return p;
	}

	/**
	 * Returns -1 when the result is not 200, and the caller then keeps its current interval.
	 */
	public int parseLinkHeartBeatInterval(LinkFrame p) throws EOFException {
		int interval = -1;
		if (checkResponseCode(p) == 200) {
			// The new interval is the first int of the body.
			interval = p.readInt();
		} else {
			PushLog.pushError("[parseLinkHeartBeatInterval] PacketRev error!");
		}
		return interval;
	}

	public LinkFrame buildPollPacket(long aLastPos) {
		// Service 100, command 6. PushService passes the highest stored message id here, or -1
		// when it has none.
		LinkFrame p = newPacket((short) 100, (short) 6);
		p.writeLong(aLastPos);
		return p;
	}

	public LinkFrame buildClientSettingPacket(String aSetting, String aValue) {
		LinkFrame p = newPacket((short) 100, (short) 9);
		JSONObject setting = new JSONObject();
		try {
			setting.put(aSetting, aValue);
		} catch (JSONException e) {
			// If put fails, the body falls back to the JSON text of an empty object.
			e.printStackTrace();
		}
		p.writeString(setting.toString());
		return p;
	}

	public LinkFrame buildAckPacket(boolean aViewed, List<String> pushIds) {
		LinkFrame p = newPacket((short) 100, (short) 11);
		if (aViewed) {
			// Viewed acks send type 1 and unviewed acks send type 2, followed by the count and
			// then each id as a long.
			p.writeShort((short) 1);
		} else {
			p.writeShort((short) 2);
		}
		p.writeInt(pushIds.size());
		for (String id : pushIds) {
			// A non-numeric id throws NumberFormatException, and the frame is not returned.
			p.writeLong(Long.parseLong(id));
		}
		return p;
	}

	public LinkFrame buildHeartbeatPacket() {
		// A heartbeat is a bare header with no body.
		return newPacket((short) 1, (short) 4);
	}

	/**
	 * 构建用户正式登陆时的验证包 服务码为2 命令码为1
	 */
	public LinkFrame buildAuthVerifyPacket(String aPassMD5, String token,
			boolean anonymous) {
		if (aPassMD5 == null) {
			String msg = "[getAuthVerifyPass] String::aPassMD5 should not be null!";
			PushLog.pushError(msg);
			// With a null pass there is no frame at all; the caller receives null instead.
			return null;
		}
		PacketHeader ph = PacketHeader.create((short) 2, (short) 1,
				getProtocolVersion());
		// This frame has no body. Its only data is the header key: the token on its own, or
		// "token#anonymous" when anonymous is set.
		ph.key = token;
		if (anonymous) {
			ph.key = token + "#" + anonymousName;
		}
		LinkFrame p = LinkFrame.create();
		p.writeHeader(ph);
		return p;
	}

	/**
	 * 构建登陆时上送所有设备信息表的包 服务码为2 命令码为2
	 */
	public LinkFrame buildLoginPacket(String aDeviceType, String aOsVersion,
			String aDeviceId, String aClientId, String aModel,
			String aProtocolVersion, String aNetworkInfo, boolean anonymous,
			int loginType) {
		LinkFrame p = newPacket((short) 2, (short) 2);
		PropertyMap pm = new PropertyMap();
		// index advances through keys 1 to 9: 1 holds the constant 1, 2 device type, 3 OS version,
		// 4 device id, 5 the constant 1010, 6 client id, 7 model, 8 version, 9 network info. Key
		// 10 is never set.
		int index = 1;
		pm.putInt(index++, 1);
		pm.putString(index++, aDeviceType);
		pm.putString(index++, aOsVersion);
		pm.putString(index++, aDeviceId);
		pm.putInt(index++, 1010);
		pm.putString(index++, aClientId);
		pm.putString(index++, aModel);
		String version = aProtocolVersion;
		if (anonymous) {
			version = version + "#" + anonymousName;
		}
		pm.putString(index++, version);
		pm.putString(index++, aNetworkInfo);
		// The login type uses the fixed key 11 rather than the running index.
		pm.putInt(11, loginType);
		p.writeProps(pm);
		return p;
	}

	/**
	 * 构建PING包 服务码为2 命令码为3
	 */
	public LinkFrame buildPingPacket() {
		// Service 2, command 3; like the heartbeat it has a header only.
		return newPacket((short) 2, (short) 3);
	}

	private LinkFrame newPacket(short sid, short cid) {
		PacketHeader h = PacketHeader.create(sid, cid, getProtocolVersion());
		LinkFrame p = LinkFrame.create();
		p.writeHeader(h);
		return p;
	}

	public synchronized short getProtocolVersion() {
		return protocolVersion;
	}

	/**
	 * Returns 200, the header's other result code, or -1 for a null frame. Only non-200 and null
	 * cases update errorCode.
	 */
	private int checkResponseCode(LinkFrame p) {
		int ret = -1;
		if (p == null) {
			errorCode = -1;
		} else {
			if (p.getHeader().result == 200) {
				ret = 200;

			} else {
				ret = p.getHeader().result;
				errorCode = p.getHeader().result;
			}
		}
		return ret;
	}

	public LinkFrame decodeBody(LinkFrame p) {
		PacketBuffer b = p.getBuffer();
		try {
			// The outer body begins with a string and an int. Both are read only to move the read
			// position past them.
			b.readString();
			b.readInt();
			// The remaining bytes, from the read position to the end, are parsed as a complete
			// inner frame. A read or encoding failure returns null.
			return LinkFrame.parse(b.readBytesAt(b.getReadPos(),
					b.getSize() - b.getReadPos()));
		} catch (EOFException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String parseGenPush(LinkFrame p) throws EOFException,
			UnsupportedEncodingException {
		String ret = null;
		if (checkResponseCode(p) == 200) {
			// The push text is read as a long string, and only from frames whose result is 200.
			ret = p.readLongString();
		} else {
			String msg = "[parseGenPush] Packet::rev error!";
			PushLog.pushError(msg);
		}
		return ret;
	}

}

/*
 * Keeps one blocking TCP connection to the push server and exchanges length-prefixed LinkFrame
 * packets over it. connect opens the socket, loads the RSA keys and starts a reader thread. That
 * thread's run method loops over receivePacket, which hands each parsed frame to dispatchFrame and
 * then to the PacketListener. A successful handshake reply carries an RSA-encrypted RC4 key. Once
 * that key is installed, every later byte in both directions, the 4-byte length prefixes included,
 * passes through the RC4 streams. The stopped, connected and encrypted flags are state shared by
 * the calling thread and the reader thread.
 */
package com.netease.pris.push.protocol;

import com.netease.pris.push.PushLog;
import com.netease.service.mblog.base.MBlogToken;
import com.netease.util.RsaDecryptor;
import com.netease.util.crypto.Rc4Engine;
import com.netease.util.crypto.Rc4Key;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class IMSocketClient implements Runnable{
	/**
	 * The RSA modulus and exponent are loaded once when the class is initialised; if loading
	 * throws, they stay null and are handed to RsaDecryptor.setKeys as null on connect.
	 */
	private static String RSA_MOD = null;
	private static String RSA_EXP = null;
	static{
		try{
			RSA_MOD = MBlogToken.getRSAMod();
			RSA_EXP = MBlogToken.getRSAExp();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private SocketChannel channel;
	private boolean encrypted = false;
	private boolean connected = false;
	private Thread readThread;
	private boolean stopped = false;
	/**
	 * Two RC4 engines are keyed with the same key, one for incoming bytes and one for outgoing
	 * bytes. Each keeps its own keystream position, so every received or sent byte must pass
	 * through its engine exactly once and in order.
	 */
	private Rc4Engine decryptor;
	private Rc4Engine encryptor;
	private PacketListener listener;
	
	public void setListener(PacketListener l) {
		listener = l;
	}
	/**
	 * Sets stopped before closing the channel, so the reader thread, whose blocked read fails when
	 * the channel closes, leaves its loop instead of reading again. Clearing encrypted makes the
	 * next connection start in plain text until a new handshake.
	 */
	public void disconnect() {
		PushLog.error("IMSocket", "step close1");
		stopped = true;
		closeChannel();
		encrypted = false;
		PushLog.error("IMSocket", "step close2");
	}
	/**
	 * Clears connected and nulls the channel and reader thread, so repeated calls skip those
	 * parts. RsaDecryptor.initSynchronized is called on every call, and any Exception or Error it
	 * throws is printed and ignored.
	 */
	private void closeChannel(){
		connected = false;
		try {
			if (channel != null) {
				channel.close();
				channel = null;
			}
			if (readThread != null) {
				readThread.interrupt();
				readThread = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			PushLog.error("IMSocket", "[ERROR]IMSocket:" + e.toString());
		}
		try {
			RsaDecryptor.initSynchronized();
		}catch (Exception e) {
			e.printStackTrace();
		}catch(Error e){
			e.printStackTrace();
		}
	}
	/**
	 * Returns true at once if a live connection already exists. Otherwise it opens a blocking
	 * channel with a 10 second connect timeout. Any Exception or Error closes whatever was opened
	 * and returns false.
	 */
	public boolean connect(String ip, int port) {
		if (connected && !stopped){
			PushLog.error("IMSocket", "connectSocket: already connected");
			return connected;
		}
		try {
			channel = SocketChannel.open();
			channel.configureBlocking(true);
			channel.socket().connect(new InetSocketAddress(ip, port), 10000);
			PushLog.error("IMSocket", "connect end");
			connected = true;
			// RSA state is set up for each connection so that handshake can later decrypt the
			// server's key.
			RsaDecryptor.init();
			RsaDecryptor.setKeys(RSA_EXP, RSA_MOD);
			readThread = new Thread(this);
			// stopped must be cleared before the thread starts, or run would exit its loop
			// immediately.
			stopped = false;
			readThread.start();
		} catch (Exception e) {
			e.printStackTrace();
			PushLog.error("IMSocket", "[ERROR]" + e.toString());
			closeChannel();
			return false;
		} catch (Error error) {
			error.printStackTrace();
			PushLog.error("IMSocket", "[ERROR]" + error.toString());
			closeChannel();
			return false;
		}
		return connected;
	}
	
	/**
	 * Reader-thread body: reads packets until receivePacket returns an error code or stopped
	 * becomes true. An error reaches the listener only if connected is still set, so a kick-out or
	 * an explicit disconnect ends without a failure callback; disconnect then releases the
	 * channel.
	 */
	@Override
	public void run() {
		PushLog.error("IMSocket", "IMSocket Run");
		int bStop = 0;
		while (!stopped) {
			bStop = receivePacket();
			if (bStop != 0)
				break;
		}
		PushLog.error("IMSocket", "thread will end");
		if (bStop != 0 && connected)
			notifyError(bStop, null);
		connected = false;
		// readThread is cleared first so that closeChannel, called through disconnect, does not
		// interrupt the thread that is running it.
		readThread = null;
		disconnect();
	}
	/**
	 * Returns 0 after one frame is read and handled, or -3 when the length is out of range or any
	 * read, decrypt or parse step throws. The length prefix counts its own 4 bytes, so a prefix of
	 * 20 means 16 more bytes follow. A frame whose header cannot be parsed is logged and skipped
	 * without ending the loop.
	 */
	private int receivePacket(){
		int ret = 0;
		try {
			byte[] payloadData;
			int len = readLength();
			PushLog.error("IMSocket", "IMSocket rev data:" + len);
			// Caps a frame at 128 KiB (131072 bytes) so that a corrupt or mis-decrypted length
			// cannot force a huge allocation. A value from 1 to 3 passes this check, but the
			// negative size then makes readFully throw, and the catch turns that into -3.
			if (len <= 0 || len > 1024 * 128) {
				PushLog.error("IMSocket", "** error packet data***");
				return -3;
			}
			len -= 4;
			payloadData = readFully(len);
			LinkFrame lf = parseFrame(payloadData, len);
			if (lf == null) {
				PushLog.error("IMSocket", "*** error packet data !");
			}else{
				PushLog.error("IMSocket", "Receive LinkFrame:" + lf.getHeader().toString());
				dispatchFrame(lf);
			}
		} catch (Exception e) {
			e.printStackTrace();
			PushLog.error("IMSocket", "[ERROR]IMSocket run:" + e.toString());
			stopped = true;
			ret = -3;
		}
		return ret;
	}
	/**
	 * Overwrites the first four bytes, the length placeholder written by LinkFrame.writeHeader,
	 * with the total frame size in little-endian order; a 30-byte frame starts 1E 00 00 00. After
	 * a successful handshake the whole frame, prefix included, is RC4-encrypted in one pass.
	 */
	public void sendPacket(LinkFrame lf) {
		byte[] array = lf.getBuffer().toByteArray();
		int lenBody = lf.getBodyLength();
		array[0] = (byte) ((lenBody >>> 0) & 0xFF);
		array[1] = (byte) ((lenBody >>> 8) & 0xFF);
		array[2] = (byte) ((lenBody >>> 16) & 0xFF);
		array[3] = (byte) ((lenBody >>> 24) & 0xFF);
		PushLog.error("IMSocket",
				"Send LinkFrame:" + lf.getHeader().toString());
		try {
			byte[] payloadData = null;
			if (encrypted) {
				payloadData = new byte[lenBody];
				encryptor.processBytes(array, 0, lenBody, payloadData, 0);
			} else {
				payloadData = array;
			}
			// With no channel the frame is dropped silently.
			if (channel != null)
				channel.write(ByteBuffer.wrap(payloadData));
		} catch (Exception e) {
			// Any exception while encrypting or writing triggers onFailure with code -1 and no
			// message. Every frame except sid 2 / cid 3 then gets a second failure callback that
			// carries a message.
			PushLog.error("IMSocket", "send packet fail");
			e.printStackTrace();
			notifyError(-1,null);
			PacketHeader header = lf.getHeader();
			if (header.sid != 2 || header.cid != 3) {
				notifyError(-1, "\u7f51\u7edc\u4e2d\u65ad");
			}
		}
	}
	/**
	 * Reads the 4-byte little-endian length prefix, passing it through the decryptor first when
	 * encryption is on; the bytes 14 00 00 00 yield 20.
	 */
	private int readLength() throws Exception {
		byte[] b = readFully(4);
		if (encrypted) {
			decryptor.processBytes(b, 0, 4, b, 0);
		}
		return (((b[0] & 0xff) << 0) + ((b[1] & 0xff) << 8)
				+ ((b[2] & 0xff) << 16) + ((b[3] & 0xff) << 24));
	}
	/**
	 * Loops because a single channel read may return fewer bytes than requested, and turns end of
	 * stream (-1) into an EOFException. The channel is blocking, so each read waits for data.
	 */
	private byte[] readFully(int length) throws IOException {
		int totalCount = 0;
		byte[] array = new byte[length];
		ByteBuffer temp = ByteBuffer.wrap(array);
		while (totalCount < length) {
			long bytesRead = channel.read(temp);
			if (bytesRead < 0) {
				throw new EOFException();
			}
			totalCount += bytesRead;
		}
		return array;
	}
	/**
	 * Decrypts or copies into a new array, leaving the bytes that were read untouched. Returns
	 * null when no header could be parsed, for example with fewer than six bytes; receivePacket
	 * logs that case and skips the frame.
	 */
	private LinkFrame parseFrame(byte[] payloadData, int len) throws Exception {
		byte[] array = new byte[len];
		if (encrypted) {
			decryptor.processBytes(payloadData, 0, len, array, 0);
		} else {
			System.arraycopy(payloadData, 0, array, 0, len);
		}
		LinkFrame frame = LinkFrame.parse(array);
		if (frame.getHeader() == null) {
			return null;
		}
		return frame;
	}
	/**
	 * Kick-out frames (sid 2, cid 101) stop the reader and never reach the listener. A handshake
	 * reply (sid 1, cid 1) with result 200 installs the RC4 key before the listener sees the
	 * frame, so anything the listener sends in response is already encrypted. The listener then
	 * reads that frame from the position just after the key bytes.
	 */
	private void dispatchFrame(LinkFrame lf) throws EOFException {
		if (lf == null || lf.getHeader() == null) {
			PushLog.error("IMSocket", "bad PacketRev LinkFrame:");
			return;
		}
		PacketHeader header = lf.getHeader();
		if (2 == header.sid && header.cid == 101) {
			onKickOut();
		} else {
			if (1 == header.sid && 1 == header.cid) {
				if (header.result == 200) {
					byte[] key = lf.readBytes();
					this.handshake(key);
				}
			}
			this.listener.onResponse(header.serial, lf);
		}
	}
	/**
	 * The codes used here are -1 for a send failure and -3 for a read failure; with no listener
	 * set, the error is dropped.
	 */
	private void notifyError(int errorCode, String message){
		if (this.listener != null){
			this.listener.onFailure(errorCode, message);
		}
	}
	private void onKickOut() {
		PushLog.error("IMSocket", "--------onKickOut-------");
		this.stopped = true;
		connected = false;
	}

	/**
	 * Decrypts the server-sent key with RSA and installs the result as the RC4 key. Any Exception
	 * or Error is logged and false is returned, and the connection stays unencrypted.
	 */
	private boolean handshake(byte[] key) {
		boolean bOK = false;
		try {
			PushLog.error("IMSocket", "======== start rsa =============");
			byte[] skey = RsaDecryptor.decrypt(key);
			setRc4Key(skey);
			PushLog.error("IMSocket", "========end rsa =============");
			bOK = true;
		} catch (Exception e) {
			e.printStackTrace();
			PushLog.info("[ERROR]onShakeHand", e.toString());
		} catch (Error error) {
			error.printStackTrace();
			PushLog.info("[ERROR]onShakeHand", error.toString());
		}
		return bOK;
	}
	/**
	 * The RC4 key is the decrypted bytes with their leading zeros removed: 00 00 3A 7F becomes the
	 * 2-byte key 3A 7F. If no non-zero byte is found, the key is rejected and encryption stays
	 * off.
	 */
	private void setRc4Key(byte[] rc4Key) {
		byte[] key = null;
		// leading zero bytes of the decrypted key are skipped
		for (int i = 0; i < rc4Key.length; i++) {
			if (rc4Key[i] != 0) {
				key = new byte[rc4Key.length - i];
				System.arraycopy(rc4Key, i, key, 0, rc4Key.length - i);
				break;
			}
		}
		if (key == null) {
			PushLog.error("IMSocket", "setRC4Key key error");
			return;
		}
		Rc4Key keyp = new Rc4Key(key);
		// The engines are created once and reinitialised on each handshake, which restarts both
		// keystreams from the start of the new key.
		if (decryptor == null) {
			decryptor = new Rc4Engine();
		}
		decryptor.init(true, keyp);
		if (encryptor == null) {
			encryptor = new Rc4Engine();
		}
		encryptor.init(true, keyp);
		// encrypted is set last, so readLength and sendPacket switch to RC4 only after both
		// engines are ready.
		encrypted = true;
	}

}

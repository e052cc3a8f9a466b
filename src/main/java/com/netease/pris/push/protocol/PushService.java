/*
 * Keeps one long-lived socket open to a push server and drives login, heartbeat and message
 * delivery over it. An address is taken from a server list fetched over HTTP, or from the
 * configured fallback servers. Each packet sent gets a serial, and pendingPackets maps that serial
 * to a session code. onResponse first lets handleResponse consume server-initiated frames such as
 * heartbeat replies, interval changes, configuration and pushes. For any other reply it uses the
 * session code to send the next step: auth (1010), verify (1011), device info (1012), then feature
 * setting and poll, whose reply (1050) delivers stored messages. HeartbeatTask ticks call
 * onTimeUp, and a tick that finds no heartbeat reply since the previous tick triggers a full
 * reconnect. Results reach the TaskCallback as type 0 with an action code.
 */
package com.netease.pris.push.protocol;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.task.TaskCallback;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.config.ServerConfig;
import com.netease.pris.msgcenter.MsgCenterHelper;
import com.netease.pris.msgcenter.PushPayload;
import com.netease.pris.push.PushLog;
import com.netease.pris.push.PushSettings;
import com.netease.pris.push.heartbeat.HeartBeatManager;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushService implements PacketListener {

	private static PushService instance;
	private TaskCallback callback;
	/**
	 * Asks the push service for up to two link servers.
	 */
	private final String linkQueryUrl = ServerConfig.getPushServiceUrl()
			+ "/pns/service/queryLinkServers?productId=1&count=2";
	/**
	 * Fallback hosts, each paired with port 1495 when the fetched list cannot be used.
	 */
	private final String[] serverAddresses = ServerConfig.getPushServers();
	private final int port = 1495;
	private final int retryCount = 3;
	/**
	 * Multiplied by the attempt number, so the waits after failed connects are 60 s, 120 s and 180
	 * s.
	 */
	private final int connectTimeout = 60 * 1000;
	/**
	 * Both limits are in seconds, as is heartbeatInterval.
	 */
	private static final int defaultInterval = 120;
	private static final int maxInterval = 960;

	/**
	 * Maps serial to session code. An entry is removed when a reply with that serial is not
	 * consumed by handleResponse.
	 */
	private Hashtable<Short, Integer> pendingPackets = new Hashtable<Short, Integer>();
	private HeartbeatTask reconnectTask;
	/**
	 * Used as a timed sleep between steps. notify on it wakes a sleeping connect loop or ping wait
	 * early.
	 */
	private Object waitLock = new Object();

	/**
	 * Set at the start of a reconnect and cleared by connectSocket. The connect loop stops
	 * retrying when it sees this set again.
	 */
	private boolean reconnecting = false;
	/**
	 * True once a heartbeat has been sent and no reply has reset the timer since.
	 */
	private boolean timeUpFlag;
	/**
	 * Package-private so HeartbeatTask can read it.
	 */
	int heartbeatInterval;
	/**
	 * Entries have the form "host#port". If the fetch in the constructor fails this stays null,
	 * nextPushAddress never refetches, and every address then comes from the fallback list.
	 */
	private LinkedList<String> pushServerQueue = null;
	/**
	 * Marks that a set-interval request is outstanding, so the next heartbeat reply clears the
	 * mark instead of doubling again.
	 */
	private boolean intervalSet = false;
	private static int sequence = 0;
	/**
	 * Set from the server's configuration frame.
	 */
	private boolean needAck = false;
	private IMSocketClient connection;

	private PushService() {
		if (!loadPushServers()) {
			pushServerQueue = null;
		}
		connection = new IMSocketClient();
		connection.setListener(this);
	}

	public static synchronized PushService getInstance() {
		if (instance == null) {
			instance = new PushService();
		}
		return instance;
	}

	public void setCallback(TaskCallback callback) {
		this.callback = callback;
	}

	/**
	 * Takes the next queued entry and refetches the list when the queue is empty. An entry that
	 * does not split into exactly two parts on "#" is dropped without retry.
	 */
	private String nextPushAddress() {
		String address = null;
		if (pushServerQueue != null) {
			if (pushServerQueue.isEmpty()) {
				loadPushServers();
			}
			if (!pushServerQueue.isEmpty()) {
				address = pushServerQueue.poll();
				PushLog.info("PushService", "mPushServer = " + address);
				if (address != null && address.length() > 0) {
					String[] tmp = address.split("#");
					if (tmp != null && tmp.length == 2) {
						return address;
					}
				}
			}
		}
		// 有问题，使用默认的服务器
		address = serverAddresses[(int) ((System.currentTimeMillis() % serverAddresses.length))]
				+ "#" + port;
		PushLog.info("PushService", "getPushAddress = " + address);
		return address;
	}

	public synchronized void start() {
		String currentUsername = PushSettings.getUrs();
		// Does nothing unless both the URS name and the account name are known.
		if (currentUsername != null && PushSettings.getAccountName() != null) {
			PushLog.debug("PushService", "start-- currentUsername = "
					+ currentUsername);
			reconnectAndLogin();
		}
	}

	private void reconnectAndLogin() {
		// Each reconnect restarts the interval negotiation from 120 seconds.
		heartbeatInterval = defaultInterval;
		PushLog.error("PushService", "doReconnectAndLogin");
		// Must be set before notify so that a connect loop woken from its wait sees it and stops
		// retrying.
		reconnecting = true;
		// interrupt thread if thread is sleeping
		synchronized (waitLock) {
			waitLock.notify();
		}
		// cancel
		cancelHeartbeatTimer();
		// The ping goes out on the old socket, and the 500 ms wait gives it time to be sent before
		// the socket closes.
		sendPing();
		synchronized (waitLock) {
			try {
				waitLock.wait(500);
			} catch (InterruptedException e) {
			}
		}
		closeSocket();
		connectSocket();
		// 登陆
		sendLogin();
		// The timer is started only after login has been sent, so a first tick without a reply
		// leads to a heartbeat and not to an immediate reconnect.
		resetHeartbeatTimer();
	}

	public void stop() {
		cancelHeartbeatTimer();
		sendPing();
		closeSocket();
	}

	private void closeSocket() {
		if (connection != null) {
			connection.disconnect();
		}
	}

	private void connectSocket() {
		int i = 0;
		reconnecting = false;
		// Makes at most three attempts. A notify during the wait ends the wait early, and a new
		// reconnect also ends the loop.
		while (!reconnecting && i < retryCount) {
			String address = nextPushAddress();
			String[] tmp = address.split("#");
			// A non-numeric port makes Integer.valueOf throw, which escapes this method.
			if (connection.connect(tmp[0], Integer.valueOf(tmp[1]))) {
				break;
			}
			i++;
			synchronized (waitLock) {
				try {
					PushLog.error("PushService", "wait connect socket");
					waitLock.wait(connectTimeout * i);
				} catch (InterruptedException e) {
				}
			}
		}
		PushLog.error("PushService", "mConnectTimes = " + i);
	}

	private void sendLogin() {
		String currentUsername = PushSettings.getUrs();
		String user = currentUsername;
		if (PushSettings.isDefaultUrs()) {
			// Default-URS users log in as the device id concatenated with the protocol version.
			user = PushSettings.getDeviceId() + PushSettings.getProtocolVersion();
		}
		sendPacket(PacketFactory.getInstance().buildAuthPacket(user), 1010);
	}

	private void sendAuthVerify() {
		// The account name fills the pass argument and the protocol version fills the token
		// argument of the verify frame.
		String passMd5 = PushSettings.getAccountName();
		String protocolVersion = PushSettings.getProtocolVersion();
		boolean isDefaultUrs = PushSettings.isDefaultUrs();
		sendPacket(PacketFactory.getInstance().buildAuthVerifyPacket(passMd5,
				protocolVersion, isDefaultUrs), 1011);
	}

	private void sendDeviceInfo() {
		String deviceType = PushSettings.getDeviceType();
		String osVersion = PushSettings.getOsVersion();
		String deviceId = PushSettings.getDeviceId();
		String clientId = PushSettings.getClientId();
		String model = PushSettings.getModel();
		String protocolVersion = PushSettings.getProtocolVersion();
		String networkInfo = PushSettings.getNetworkInfo();
		boolean isDefaultUrs = PushSettings.isDefaultUrs();
		int loginType = PushSettings.getLoginType();
		sendPacket(PacketFactory.getInstance().buildLoginPacket(deviceType,
				osVersion, deviceId, clientId, model, protocolVersion,
				networkInfo, isDefaultUrs, loginType), 1012);

	}

	private void sendPing() {
		sendPacket(PacketFactory.getInstance().buildPingPacket(), 1040);
	}

	private void sendSetInterval(int anInterval) {
		// Set before sending, so a heartbeat reply that arrives meanwhile does not double the
		// interval again.
		intervalSet = true;
		PushLog.error("PushService", "do setInterval, heartbeatInterval="
				+ anInterval);
		sendPacket(PacketFactory.getInstance().buildIntervalPacket(anInterval),
				1020);
	}

	private void sendHeartbeat() {
		sendPacket(PacketFactory.getInstance().buildHeartbeatPacket(), 1030);
	}

	public void sendPoll(long aLastTime) {
		PushLog.error("PushService", "doSendPolling, lastMsgId=" + aLastTime);
		sendPacket(PacketFactory.getInstance().buildPollPacket(aLastTime), 1050);
	}

	private void sendPollWithLastMsgId() {
		// Polls only while the service runs. It uses the highest stored message id, or -1 when the
		// id is empty or cannot be parsed.
		if (PushSettings.isServiceRunning()) {
			long msgId = -1;
			String maxMsgId = MsgCenterHelper
					.getMaxMsgId(ShareTextHelper.getContext());
			if (!DensityUtil.isEmpty(maxMsgId)) {
				try {
					msgId = Long.parseLong(maxMsgId);
				} catch (Exception e) {
					// Do nothing
				}
			}
			sendPoll(msgId);
		}
	}

	public void sendClientSetting(String setting, String value) {
		PushLog.error("PushService", "doSendClientSetting, value=" + value);
		sendPacket(
				PacketFactory.getInstance().buildClientSettingPacket(setting,
						value), 1060);
	}

	public void sendAck(boolean viewed, List<String> pushIds) {
		sendPacket(PacketFactory.getInstance().buildAckPacket(viewed, pushIds),
				1070);
	}

	private void handleMessages(LinkFrame message) {
		try {
			List<PropertyMap> props = message.readPropList();
			int count = props.size();
			if (count > 0) {
				List<String> pushIds = new ArrayList<String>();
				// Walks the list from last to first. Key 3 of each entry holds the payload text,
				// which is forwarded with action 2. An entry whose text fails decoding is skipped.
				for (int i = count - 1; i >= 0; i--) {
					PropertyMap prop = props.get(i);
					try {
						String lines = prop.getString(3);
						String pushId = PushPayload.parse(lines).messageId;
						pushIds.add(pushId);
						notifyCallback(0, 2, lines);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}
				if (needAck) {
					sendAck(false, pushIds);
				}
				// A batch of 15 or more messages also asks the callback to fetch messages.
				if (count >= 15) {
					notifyCallback(0, 0, "{\"action\": \"getPrisMessages\"}");
				}
			}
		} catch (EOFException e) {
			e.printStackTrace();
		}
	}

	private void sendPacket(LinkFrame packet, int currentSession) {
		PushLog.error("PushService", "doSendPacket, type=" + currentSession);
		// The serial is stored in pendingPackets before sending so that a fast reply can always be
		// matched.
		short currentSequence = (short) nextSequence();
		pendingPackets.put(currentSequence, currentSession);
		packet.setSerial(currentSequence);
		connection.sendPacket(packet);
	}

	/**
	 * Yields 1 to 9999 and then wraps: after 9999 the counter resets to 0, so the next value is 1.
	 * This range fits in a short.
	 */
	private synchronized int nextSequence() {
		if (sequence >= 9999) {
			sequence = 0;
		}
		return ++sequence;
	}

	private void resetHeartbeatTimer() {
		HeartBeatManager heartbeatManager = HeartBeatManager.getInstance();
		if (reconnectTask != null) {
			if (heartbeatManager != null) {
				heartbeatManager.stopHeartBeat(reconnectTask);
			}
			reconnectTask = null;
		}
		if (heartbeatManager != null) {
			reconnectTask = new HeartbeatTask(this);
			// The first tick comes at 20 s plus the interval, for example 20 000 + 120 × 1000 =
			// 140 000 ms.
			heartbeatManager.startHeartBeat(reconnectTask, 20 * 1000
					+ heartbeatInterval * 1000);
			// Only a new schedule clears the flag, so a heartbeat reply is what prevents the next
			// tick from reconnecting.
			timeUpFlag = false;
		}
	}

	/**
	 * Returns true only for a delivered push whose text was read. Heartbeat, interval and config
	 * frames return false, so onResponse still removes their serials from pendingPackets.
	 */
	private boolean handleResponse(LinkFrame p) {
		boolean handled = false;
		PacketHeader ph = p.getHeader();
		if (ph.sid == 1) {
			switch (ph.cid) {
			case 2:
				resetHeartbeatTimer();
				// Doubles on every other heartbeat reply, because each doubling sets intervalSet
				// and the next reply clears it. From 120 this gives 240, 480 and then 960, where
				// doubling stops.
				if (!intervalSet && heartbeatInterval < maxInterval) {
					heartbeatInterval = 2 * heartbeatInterval;
					sendSetInterval(heartbeatInterval);
				} else {
					intervalSet = false;
				}
				break;
			case 3:// 设定新的心跳间隔
				resetHeartbeatTimer();
				try {
					// A non-200 reply yields -1, which keeps the current interval.
					int interval = PacketFactory.getInstance()
							.parseLinkHeartBeatInterval(p);
					// A server value replaces the interval only when positive. The -1 returned for
					// a failed reply is ignored.
					if (interval > 0) {
						heartbeatInterval = interval;
					}
				} catch (EOFException e) {
					PushLog.info("Interval EOF", e.getMessage());
				}
				break;
			}
		} else if (ph.sid == 2) {
			switch (ph.cid) {
			case 2:// 更新配置
				try {
					PropertyMap prop = p.readProps();
					if (prop != null) {
						// Acks are enabled only when property 1 equals 1.
						needAck = prop.getInt(1) == 1 ? true : false;
						PushLog.info("PushService", "need send ack:" + needAck);
					}
				} catch (EOFException e) {
					PushLog.info("Interval EOF", e.getMessage());
				}
				break;
			}
		} else if (ph.sid == 12 && ph.cid == 2) {
			// Service 12, command 2 wraps an inner frame. Only an inner service 100, command 1 is
			// treated as a push.
			LinkFrame packet = PacketFactory.getInstance().decodeBody(p);
			if (packet != null) {
				PacketHeader pushPacketHeader = packet.getHeader();
				if (pushPacketHeader.sid == 100
						&& pushPacketHeader.cid == 1) {
					resetHeartbeatTimer();
					try {
						String pushLines = PacketFactory.getInstance()
								.parseGenPush(packet);
						if (pushLines != null) {
							handlePushMessage(pushLines);
							if (needAck) {
								PushPayload push = PushPayload.parse(pushLines);
								List<String> pushIds = new ArrayList<String>();
								pushIds.add(push.messageId);
								sendAck(true, pushIds);
							}
							handled = true;
						}
					} catch (Exception e) {
						PushLog.debug("Parse Push", e.toString());
					}
				}
			}
		}
		return handled;
	}

	private void handlePushMessage(String pushLines) {
		notifyCallback(0, 3, pushLines);
		PushLog.error("PushService", pushLines);
	}

	private void cancelHeartbeatTimer() {
		HeartBeatManager heartbeatManager = HeartBeatManager.getInstance();
		if (reconnectTask != null) {
			if (heartbeatManager != null) {
				heartbeatManager.stopHeartBeat(reconnectTask);
			}
			reconnectTask = null;
		}
	}

	final void onTimeUp() {
		PushLog.error("PushService", "---timeUp---");
		// On the first tick it sends a heartbeat and sets the flag. If the next tick finds the
		// flag still set, no reply arrived and the link is rebuilt.
		if (timeUpFlag) {
			PushLog.debug("PushService", "time up");
			reconnectAndLogin();
		} else {
			sendHeartbeat();
			timeUpFlag = true;
		}
	}

	@Override
	public void onFailure(int errorCode, Object data) {
		// Network errors are logged only; recovery comes from the heartbeat timeout in onTimeUp.
		switch (errorCode) {
		case -3:
		case -2:
		case -1:
			PushLog.error("PushService", "net error");
			break;
		}
	}

	@Override
	public void onResponse(int serial, Object data) {
		if (data != null && data instanceof LinkFrame
				&& !handleResponse((LinkFrame) data)
				&& pendingPackets.containsKey((short) serial)) {
			int currentSession = pendingPackets.remove((short) serial);
			switch (currentSession) {
			case 1010:
				sendAuthVerify();
				break;
			case 1011:
				sendDeviceInfo();
				break;
			case 1012:
				// After device info is accepted, the feature list is sent and the poll follows at
				// once.
				sendClientSetting("feature", PushSettings.getFeatureList());
				sendPollWithLastMsgId();
				break;
			case 1050:
				handleMessages((LinkFrame) data);
				break;
			}
		}
	}

	private void notifyCallback(int type, int action, Object data) {
		if (callback != null) {
			// The status argument is always 0. The actions are 0 for a fetch request, 2 for polled
			// messages and 3 for live pushes.
			callback.onTaskSuccess(type, action, 0, data);
		}
	}

	/**
	 * Uses a GET with 30-second timeouts and reads only the first line of the body. Returns true
	 * only when that line was parsed into a non-empty server list.
	 */
	private boolean loadPushServers() {
		URL url = null;
		try {
			url = new URL(linkQueryUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		}

		HttpURLConnection connection = null;
		boolean result = false;
		try {
			connection = (HttpURLConnection) url.openConnection();
			connection.setUseCaches(false);
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStreamReader inputStreamReader = new InputStreamReader(
						connection.getInputStream());
				BufferedReader in = new BufferedReader(inputStreamReader);
				String res = in.readLine();
				inputStreamReader.close();
				in.close();
				result = parseServerList(res);
				if (result) {
					return result;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return false;
	}

	/**
	 * Expects JSON with resCode 200 and a non-empty "url" array, and replaces the queue with the
	 * array's entries. Null input or any JSON error returns false.
	 */
	private boolean parseServerList(String jstr) {
		boolean result = false;
		if (jstr != null) {
			PushLog.info("PushService", "res = " + jstr);
			JSONObject jbody;
			try {
				jbody = new JSONObject(jstr);
				int rspCode = jbody.optInt("resCode");
				if (rspCode == 200) {
					JSONArray urls = jbody.optJSONArray("url");
					if (urls != null && urls.length() != 0) {
						pushServerQueue = new LinkedList<String>();
						for (int i = 0; i < urls.length(); i++) {
							pushServerQueue.add(urls.getString(i));
						}
						result = true;
					}
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

}

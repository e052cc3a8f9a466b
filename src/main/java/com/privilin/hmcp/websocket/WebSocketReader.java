/*
 * Reader thread for the client side of a WebSocket connection. run reads the socket in chunks of
 * up to 4096 bytes into one buffer. While the state is connecting, readHandshake waits for the end
 * of the HTTP response headers; after a successful handshake, parseFrame decodes RFC 6455 frames,
 * joins fragmented messages and validates them. Results reach the owner as WebSocketEvent objects
 * posted through the Handler, so they are handled on that Handler's thread in order. Errors inside
 * the read loop post an event and stop the loop.
 */
package com.privilin.hmcp.websocket;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class WebSocketReader extends Thread {
    private static final String TAG = WebSocketReader.class.getCanonicalName();
    /**
     * Receives every event as Message.obj.
     */
    private final Handler handler;
    private final Socket socket;
    private final WebSocketOptions options;
    private final byte[] readBuffer;
    private final ByteBuffer byteBuffer;
    /**
     * Accumulates the payload of the message in progress across its fragments.
     */
    private PayloadBuffer messageBuffer;
    /**
     * Header of the frame being received, or null when the next bytes start a new frame.
     */
    private Frame frame;
    private ConnectionState state;
    private InputStream inputStream;
    /**
     * Volatile because quit() runs on another thread; the loop checks it only between reads.
     */
    private volatile boolean quit = false;
    /**
     * Set by the first data frame of a message and cleared by its final frame; it decides whether
     * opcode 0 is legal.
     */
    private boolean inFragmentedMessage = false;
    /**
     * Opcode of the message's first frame, 1 for text or 2 for binary, used for all of its
     * continuation frames.
     */
    private int messageOpcode;
    /**
     * Fed one fragment at a time, so a text message is checked incrementally; it is reset when a
     * new text message starts.
     */
    private Utf8Validator utf8Validator = new Utf8Validator();

    public WebSocketReader(Handler master, Socket socket, WebSocketOptions options, String name) {
        super(name);
        this.handler = master;
        this.socket = socket;
        this.options = options;
        this.readBuffer = new byte[4096];
        // Holds one whole frame (the largest header is 14 bytes: 2 base, 8 extended length, 4
        // mask) plus one more read. The buffer stays in write mode, so position() is the number
        // of bytes held.
        this.byteBuffer = ByteBuffer.allocateDirect(options.getMaxFramePayloadSize() + 14 + readBuffer.length);
        this.messageBuffer = new PayloadBuffer(options.getMaxMessagePayloadSize());
        this.frame = null;
        this.state = ConnectionState.STATE_CONNECTING;
        Log.d(TAG, "WebSocket reader created.");
    }

    /**
     * Works in two phases. With no current frame it parses the header; once the whole frame is
     * buffered it consumes it. Returns true when the buffered bytes can be processed further
     * without new input, and false when it must wait for another read.
     */
    private boolean parseFrame() throws Exception {
        boolean reprocess = false;

        // new frame
        //
        if (frame == null) {

            // need at least 2 bytes from WS frame header to start processing
            //
            if (byteBuffer.position() >= 2) {

                // FIN, RSV, OPCODE
                //
                byte b0 = byteBuffer.get(0);
                // Byte 0 holds FIN in bit 7, RSV in bits 6-4 and the opcode in the low nibble; for
                // example, 0x81 is a final text frame.
                boolean fin = (b0 & 0x80) != 0;
                int rsv = (b0 & 0x70) >> 4;
                int opcode = b0 & 0x0f;

                // MASK, PAYLOAD LEN 1
                //
                byte b1 = byteBuffer.get(1);
                // Byte 1 holds the mask bit and a 7-bit length, where 126 and 127 announce 2-byte
                // or 8-byte extended lengths.
                boolean masked = (b1 & 0x80) != 0;
                int payload_len1 = b1 & 0x7f;

                // Frame Validation
                //
                if (rsv != 0) {
                    throw new WebSocketException("RSV != 0 and no extension negotiated");
                }

                // RFC 6455 forbids masking on frames sent by the server, so any masked frame is
                // rejected.
                if (masked) {
                    throw new WebSocketException("masked server frame");
                }

                // Opcodes 8 to 15 are control frames, of which only close (8), ping (9) and pong
                // (10) are defined. A close payload of one byte cannot hold the two-byte code.
                if (opcode > 7) {
                    // control frame
                    if (!fin) {
                        throw new WebSocketException("fragmented control frame");
                    }
                    if (payload_len1 > 125) {
                        throw new WebSocketException("control frame with payload length > 125 octets");
                    }
                    if (opcode == 8 || opcode == 9 || opcode == 10) {
                        if (opcode == 8 && payload_len1 == 1) {
                            throw new WebSocketException("received close control frame with payload len 1");
                        }
                    } else {
                        throw new WebSocketException("control frame using reserved opcode " + opcode);
                    }
                } else {
                    // message frame
                    if (opcode == 0 || opcode == 1 || opcode == 2) {
                        // Opcode 0 continues a fragmented message, while 1 or 2 starts one, so
                        // each is legal only on the matching side of inFragmentedMessage.
                        if (!inFragmentedMessage && opcode == 0) {
                            throw new WebSocketException("received continuation data frame outside fragmented message");
                        }
                        if (inFragmentedMessage && opcode != 0) {
                            throw new WebSocketException("received non-continuation data frame while inside fragmented message");
                        }
                    } else {
                        throw new WebSocketException("data frame using reserved opcode " + opcode);
                    }
                }

                // compute complete header length
                //
                int mask_len = masked ? 4 : 0;
                int ext_len = 0;
                if (payload_len1 < 126) {
                    ext_len = 0;
                } else if (payload_len1 == 126) {
                    ext_len = 2;
                } else if (payload_len1 == 127) {
                    ext_len = 8;
                } else {
                    // Cannot be reached, since payload_len1 is masked to 7 bits.
                    throw new Exception("logic error");
                }
                // Example: an unmasked frame with length code 126 has a 4-byte header, and one
                // with 127 has a 10-byte header.
                int header_len = 2 + ext_len + mask_len;

                // If the header is not fully buffered, frame stays null and the header is parsed
                // again from the start after the next read.
                if (byteBuffer.position() >= header_len) {
                    // read header completely
                    //

                    // compute effective payload length
                    //
                    long payload_len = payload_len1;
                    int i = 2;

                    if (payload_len1 == 126) {
                        // Big-endian 16-bit length; values below 126 must use the short form.
                        payload_len = ((byteBuffer.get(i) & 0xff) << 8) | (byteBuffer.get(i + 1) & 0xff);
                        if (payload_len < 126) {
                            throw new WebSocketException("invalid data frame length (not using minimal length encoding)");
                        }
                        i += 2;

                    } else if (payload_len1 == 127) {
                        byte b = byteBuffer.get(i);
                        // The 8-byte form requires the top bit to be clear and a length of at
                        // least 65536; otherwise the 2-byte form applies.
                        if ((b & 0x80) != 0) {
                            throw new WebSocketException("invalid data frame length (> 2^63)");
                        }
                        payload_len = ((byteBuffer.get(i) & 0xff) << 56) |
                                ((byteBuffer.get(i + 1) & 0xff) << 48) |
                                ((byteBuffer.get(i + 2) & 0xff) << 40) |
                                ((byteBuffer.get(i + 3) & 0xff) << 32) |
                                ((byteBuffer.get(i + 4) & 0xff) << 24) |
                                ((byteBuffer.get(i + 5) & 0xff) << 16) |
                                ((byteBuffer.get(i + 6) & 0xff) << 8) |
                                (byteBuffer.get(i + 7) & 0xff);
                        if (payload_len < 65536) {
                            throw new WebSocketException("invalid data frame length (not using minimal length encoding)");
                        }
                        i += 8;
                    }

                    // This cap also keeps each frame within byteBuffer, which was sized for one
                    // maximal frame plus one read.
                    if (payload_len > options.getMaxFramePayloadSize()) {
                        throw new WebSocketException("frame payload too large");
                    }

                    // create new frame processing block
                    // and keep going!
                    frame = new Frame();
                    frame.setOpcode(opcode);
                    frame.setFin(fin);
                    frame.setReserved(rsv);
                    // The cast is lossless because the length has already passed the check against
                    // an int limit.
                    frame.setPayloadLength((int) payload_len);
                    frame.setHeaderLength(header_len);
                    frame.setFrameLength(frame.getHeaderLength() + frame.getPayloadLength());

                    if (masked) {
                        byte[] mask = new byte[4];
                        for (int j = 0; j < 4; ++j) {
                            mask[i] = (byte) (byteBuffer.get(i + j) & 0xff);
                        }
                        frame.setMask(mask);
                        i += 4;
                    } else {
                        frame.setMask(null);
                    }

                    // Goes straight on to the consuming phase when the whole frame is already
                    // buffered.
                    reprocess = frame.getPayloadLength() == 0 || byteBuffer.position() >= frame.getFrameLength();
                }
            }
        }
        // frame already started .. need more input
        //
        else if (byteBuffer.position() >= frame.getFrameLength()) {
            // new bytes have arrived, so process ..

            byte[] framePayload = null;

            // The write position is saved because reading the payload moves it.
            int oldpos = byteBuffer.position();
            if (frame.getPayloadLength() > 0) {
                framePayload = new byte[frame.getPayloadLength()];
                ((Buffer) byteBuffer).position(frame.getHeaderLength());
                byteBuffer.get(framePayload, 0, frame.getPayloadLength());
            }

            // remove frame from buffer by moving the remaining data
            // to the front of the buffer
            //
            ((Buffer) byteBuffer).position(frame.getFrameLength());
            ((Buffer) byteBuffer).limit(oldpos);
            // position and limit now frame the bytes after this frame, and compact moves them to
            // the front, leaving position at their count. Example: with 150 bytes held and a
            // 102-byte frame, 48 bytes remain at offset 0.
            byteBuffer.compact();

            if (frame.getOpcode() > 7) {
                // control frame

                if (frame.getOpcode() == 8) {
                    // parse and process close info
                    //
                    int code = 1005;
                    String reason = null;

                    if (frame.getPayloadLength() >= 2) {
                        code = (framePayload[0] & 0xff) * 256 + (framePayload[1] & 0xff);
                        // Accepted codes are 1000-1003, 1007-1011 and 3000-4999; for example, 1004
                        // and 2000 are rejected while 4000 passes.
                        if (code < 1000
                                || (code >= 1000 && code <= 2999 &&
                                code != 1000 && code != 1001 && code != 1002 &&
                                code != 1003 && code != 1007 && code != 1008 &&
                                code != 1009 && code != 1010 && code != 1011)
                                || code >= 5000) {
                            throw new WebSocketException("invalid close code " + code);
                        }
                    }
                    if (frame.getPayloadLength() > 2) {
                        byte[] ra = new byte[frame.getPayloadLength() - 2];
                        System.arraycopy(framePayload, 2, ra, 0, frame.getPayloadLength() - 2);
                        // A fresh validator keeps the close-reason check separate from the
                        // text-message validator state.
                        Utf8Validator val = new Utf8Validator();
                        val.validate(ra);
                        if (val.isValid()) {
                            reason = new String(ra, "UTF-8");
                        } else {
                            throw new WebSocketException("invalid close reasons (not UTF-8)");
                        }
                    }

                    onClose(code, reason);
                } else if (frame.getOpcode() == 9) {
                    // PING
                    onPing(framePayload);
                } else if (frame.getOpcode() == 10) {
                    // PONG
                    onPong(framePayload);
                } else {
                    throw new Exception("logic error");
                }
            } else {
                // message frame

                if (!inFragmentedMessage) {
                    // new message started
                    //
                    inFragmentedMessage = true;
                    // A continuation frame never reaches this point while inFragmentedMessage is
                    // false, so the stored opcode is always 1 or 2.
                    messageOpcode = frame.getOpcode();
                    if (messageOpcode == 1 && this.options.getValidateIncomingUtf8()) {
                        utf8Validator.reset();
                    }
                }

                if (framePayload != null) {
                    // Checked before writing, so messageBuffer never grows past the configured
                    // message size.
                    if (messageBuffer.size() + framePayload.length > this.options.getMaxMessagePayloadSize()) {
                        throw new WebSocketException("message payload too large");
                    }

                    // Each fragment is validated as it arrives, so invalid UTF-8 fails before the
                    // message completes.
                    if (messageOpcode == 1 && this.options.getValidateIncomingUtf8() && !utf8Validator.validate(framePayload)) {
                        throw new WebSocketException("invalid UTF-8 in text message payload");
                    }

                    messageBuffer.write(framePayload);
                }

                if (frame.isFin()) {
                    // message complete
                    //
                    if (messageOpcode == 1) {
                        // isValid rejects a message whose last bytes stop partway through a code
                        // point.
                        if (this.options.getValidateIncomingUtf8() && !utf8Validator.isValid()) {
                            throw new WebSocketException("UTF-8 text message payload ended within Unicode code point");
                        }
                        // With the raw option, the text payload is posted as undecoded bytes.
                        if (this.options.getReceiveTextMessagesRaw()) {
                            onRawText(messageBuffer.toByteArray());
                        } else {
                            String s = new String(messageBuffer.toByteArray(), "UTF-8");
                            onText(s);
                        }
                    } else if (messageOpcode == 2) {
                        onBinary(messageBuffer.toByteArray());
                    } else {
                        throw new Exception("logic error");
                    }

                    // reset for next message
                    //
                    inFragmentedMessage = false;
                    // Message state is cleared only after a final frame; until then, later
                    // fragments append to it.
                    messageBuffer.reset();
                }

            }

            frame = null;
            // Leftover bytes may hold the next frame, so the caller loops again.
            reprocess = byteBuffer.position() > 0;
        }

        return reprocess;
    }

    /**
     * Scans backward from the end of the buffered bytes for the CR LF CR LF that ends the HTTP
     * headers, and returns false until those bytes arrive. A status of 300 or above fails the
     * handshake; otherwise the state becomes open.
     */
    private boolean readHandshake() throws UnsupportedEncodingException {
        boolean reprocess = false;
        boolean res = true;

        int i = byteBuffer.position() - 4;
        while (i >= 0) {

            if (byteBuffer.get(i + 0) == 13 && byteBuffer.get(i + 1) == 10 && byteBuffer.get(i + 2) == 13
                    && byteBuffer.get(i + 3) == 10) {
                // buffer contains end of handshake
                //
                int oldpos = byteBuffer.position();

                Pair<Integer, String> status = null;
                if (byteBuffer.get(0) == 72 && byteBuffer.get(1) == 84 && byteBuffer.get(2) == 84
                        && byteBuffer.get(3) == 80) // "HTTP"
                {
                    status = parseStatusLine();
                    if (status.first >= 300) {
                        res = false;
                        postMessage(new WebSocketEvent.HttpErrorEvent(status.first, status.second));
                    }
                }

                // remove handshake from buffer by moving the remaining data
                // to the front of the buffer
                //
                ((Buffer) byteBuffer).position(i + 4);
                ((Buffer) byteBuffer).limit(oldpos);
                byteBuffer.compact();

                if (res) {
                    // switch state
                    reprocess = byteBuffer.position() > 0;
                    state = ConnectionState.STATE_OPEN;
                } else {
                    // A failed handshake stops the thread. The next processInput call sees the
                    // closed state and returns false, which ends the inner loop.
                    state = ConnectionState.STATE_CLOSED;
                    quit = true;
                    reprocess = true;
                }

                onHandshake(res);

                break;
            } else {
                --i;
            }
        }

        return reprocess;
    }

    /**
     * Parses the status line at the start of the buffer. Example: for "HTTP/1.1 101 Switching
     * Protocols" it skips past the first space, sums the digits up to the next space to get 101,
     * and takes the text up to CR as the reason.
     */
    private Pair<Integer, String> parseStatusLine() throws UnsupportedEncodingException {
        int i = 4;
        while (i < byteBuffer.position() && byteBuffer.get(i) != 32) {
            ++i;
        }
        ++i;

        int j = i;
        while (j < byteBuffer.position() && byteBuffer.get(j) != 32) {
            ++j;
        }

        int p;
        int statusCode = 0;
        for (p = 0; i + p < j; ++p) {
            statusCode *= 10;
            statusCode += byteBuffer.get(i + p) - 48;
        }

        ++j;
        int k = j;
        while (k < byteBuffer.position() && byteBuffer.get(k) != 13) {
            ++k;
        }

        byte[] reasonBytes = new byte[k - j];
        ((Buffer) byteBuffer).position(j);
        byteBuffer.get(reasonBytes, 0, k - j);
        String s = new String(reasonBytes, "UTF-8");

        Log.w(TAG, String.format("Status: %d (%s)", statusCode, s));
        return new Pair<Integer, String>(statusCode, s);
    }

    /**
     * Dispatches on state: handshake while connecting, frames while open or closing, and nothing
     * once closed.
     */
    private boolean processInput() throws Exception {
        boolean reprocess = false;

        if (state == ConnectionState.STATE_OPEN || state == ConnectionState.STATE_CLOSING) {
            // process WS frame
            //
            reprocess = parseFrame();
        } else if (state == ConnectionState.STATE_CONNECTING) {
            // extract response headers (WS handshake)
            //
            reprocess = readHandshake();
        }
        return reprocess;
    }

    /**
     * Takes effect only after a blocking read in run returns.
     */
    public void quit() {
        quit = true;
        Log.d(TAG, "quit");
    }

    protected void onClose(int code, String reason) {
        WebSocketEvent.CloseEvent cm = new WebSocketEvent.CloseEvent(code, reason);
        postMessage(cm);
    }

    /**
     * Events are queued on the Handler in the order they are posted.
     */
    protected void postMessage(Object message) {
        Message msg = handler.obtainMessage();
        msg.obj = message;
        handler.sendMessage(msg);
    }

    protected void onText(String message) {
        postMessage(new WebSocketEvent.TextEvent(message));
    }

    protected void onHandshake(boolean valid) {
        postMessage(new WebSocketEvent.HandshakeEvent(valid));
    }

    protected void onPing(byte[] payload) {
        postMessage(new WebSocketEvent.PingEvent(payload));
    }

    protected void onPong(byte[] payload) {
        postMessage(new WebSocketEvent.PongEvent(payload));
    }

    protected void onRawText(byte[] payload) {
        postMessage(new WebSocketEvent.RawTextEvent(payload));
    }

    protected void onBinary(byte[] payload) {
        postMessage(new WebSocketEvent.BinaryEvent(payload));
    }

    /**
     * Wakes any thread waiting on this object's monitor once the thread has started.
     */
    @Override
    public void run() {
        synchronized (this) {
            this.notifyAll();
        }

        try {
            // If the stream cannot be obtained, the thread ends without posting an event.
            this.inputStream = socket.getInputStream();
        } catch (IOException e) {
            Log.e(TAG, e.getLocalizedMessage());
            return;
        }

        Log.d(TAG, "WebSocker reader running.");

        // processing/event loop
        //
        ((Buffer) byteBuffer).clear();
        while (!quit) {
            try {
                // Blocks until data arrives. A return of -1 means end of stream, while a return of
                // 0 is only logged and the loop reads again.
                int len = inputStream.read(readBuffer);

                if (len > 0) {
                    byteBuffer.put(readBuffer, 0, len);
                    // Repeats while a step reports more work, for example when several frames
                    // arrive in one read.
                    while (processInput()) {
                    }
                } else {
                    if (len == -1) {
                        Log.d(TAG, "run() : ConnectionLost");
                        postMessage(new WebSocketEvent.ConnectionLostEvent());
                        quit = true;
                    } else {
                        Log.e(TAG, "WebSocketReader read() failed.");
                    }
                }
            } catch (WebSocketException e) {
                Log.d(TAG, "run() : WebSocketException (" + e.toString() + ")");
                postMessage(new WebSocketEvent.ProtocolErrorEvent(e));
                quit = true;
            } catch (SocketException e) {
                // SocketException is an IOException, so its handler must come before the
                // IOException one; both post ConnectionLostEvent.
                Log.d(TAG, "run() : SocketException (" + e.toString() + ")");
                postMessage(new WebSocketEvent.ConnectionLostEvent());
                quit = true;
            } catch (IOException e) {
                Log.d(TAG, "run() : IOException (" + e.toString() + ")");
                postMessage(new WebSocketEvent.ConnectionLostEvent());
                quit = true;
            } catch (Exception e) {
                Log.d(TAG, "run() : Exception (" + e.toString() + ")");
                postMessage(new WebSocketEvent.ExceptionEvent(e));
                quit = true;
            }
        }

        Log.d(TAG, "WebSocket reader ended.");
    }

}

package com.calrovia.common.airkiss;

import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Wi-Fi configuration by the AirKiss protocol: SSID and password are encoded into the lengths of
 * UDP broadcast packets that a device in listening mode can sniff; once it has joined the network
 * it answers on port 10000 with the random byte of the session. The time-out runs on the phone's
 * elapsed-time clock.
 */
public class LSAirKiss {

    private static final int PORT = 10000;
    private static final int SEND_PORT = 10001;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final LSAirKiss shared = new LSAirKiss();

    private int timeoutSeconds = 60;
    private LSAirKissDelegate delegate;
    private volatile Session session;

    public static LSAirKiss shared() {
        return shared;
    }

    public void setTimeout(int seconds) {
        this.timeoutSeconds = seconds;
    }

    public void setDelegate(LSAirKissDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Starts sending for ssid/password in the background; a running configuration is stopped
     * first.
     */
    public synchronized void startConfig(String ssid, String password) {
        stopConfig();
        Session s = new Session(ssid, password == null ? "" : password, timeoutSeconds * 1000L, delegate);
        session = s;
        s.start();
    }

    /**
     * Stops sending; a stopped configuration reports nothing.
     */
    public synchronized void stopConfig() {
        Session s = session;
        session = null;
        if (s != null) {
            s.cancelled = true;
        }
    }

    private final class Session extends Thread {
        final List<Integer> lengths;
        final byte random;
        final long timeoutMs;
        final LSAirKissDelegate callback;
        volatile boolean cancelled;
        volatile boolean answered;
        volatile boolean failed;

        Session(String ssid, String password, long timeoutMs, LSAirKissDelegate callback) {
            super("LSAirKiss");
            this.random = (byte) new Random().nextInt(0x7F);
            this.lengths = encode(ssid.getBytes(UTF8), password.getBytes(UTF8), random);
            this.timeoutMs = timeoutMs;
            this.callback = callback;
        }

        @Override
        public void run() {
            final long end = SystemClock.elapsedRealtime() + timeoutMs;
            Thread listener = new Thread(new Runnable() {
                @Override
                public void run() {
                    listen(end);
                }
            }, "LSAirKissListener");
            listener.start();
            LSAirKissCode code;
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.setBroadcast(true);
                InetAddress target = InetAddress.getByName("255.255.255.255");
                byte[] buffer = new byte[1600];
                while (!cancelled && !answered && !failed && SystemClock.elapsedRealtime() < end) {
                    for (int len : lengths) {
                        // one pass of the lengths takes seconds: the time-out is checked per packet
                        if (cancelled || answered || failed || SystemClock.elapsedRealtime() >= end) {
                            break;
                        }
                        socket.send(new DatagramPacket(buffer, len, target, SEND_PORT));
                        Thread.sleep(4);
                    }
                }
                code = answered ? LSAirKissCode.Success : (failed ? LSAirKissCode.Failed : LSAirKissCode.Timeout);
            } catch (IOException | InterruptedException e) {
                code = LSAirKissCode.Failed;
            }
            // ends the listener too
            cancelled = true;
            boolean current;
            synchronized (LSAirKiss.this) {
                current = session == this;
                if (current) {
                    session = null;
                }
            }
            if (current && callback != null) {
                callback.airKissCallBack(LSAirKiss.this, code);
            }
        }

        private void listen(long end) {
            try (DatagramSocket socket = new DatagramSocket(PORT)) {
                socket.setSoTimeout(500);
                byte[] buffer = new byte[16];
                while (!cancelled && SystemClock.elapsedRealtime() < end) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                    } catch (SocketTimeoutException e) {
                        continue;
                    }
                    if (packet.getLength() > 0 && buffer[0] == random) {
                        answered = true;
                        return;
                    }
                }
            } catch (IOException e) {
                // the sender reports the failure
                failed = true;
            }
        }
    }

    /**
     * Packet lengths of one AirKiss session: a leading field, the magic field (total length and
     * SSID CRC), then prefix fields (password length) before each run of data sequences over
     * password + random byte + SSID.
     */
    static List<Integer> encode(byte[] ssid, byte[] password, byte random) {
        List<Integer> out = new ArrayList<>();
        byte[] data = new byte[password.length + 1 + ssid.length];
        System.arraycopy(password, 0, data, 0, password.length);
        data[password.length] = random;
        System.arraycopy(ssid, 0, data, password.length + 1, ssid.length);
        for (int round = 0; round < 5; round++) {
            for (int i = 0; i < 50; i++) {
                for (int j = 1; j <= 4; j++) {
                    out.add(j);
                }
            }
            int length = data.length;
            int ssidCrc = crc8(ssid, 0, ssid.length);
            int magic0 = (length >>> 4) & 0xF;
            int[] magic = {magic0 == 0 ? 0x08 : magic0, 0x10 | (length & 0xF), 0x20 | ((ssidCrc >>> 4) & 0xF), 0x30 | (ssidCrc & 0xF)};
            for (int i = 0; i < 20; i++) {
                for (int m : magic) {
                    out.add(m);
                }
            }
            int pwdCrc = crc8(new byte[]{(byte) password.length}, 0, 1);
            int[] prefix = {0x40 | ((password.length >>> 4) & 0xF), 0x50 | (password.length & 0xF), 0x60 | ((pwdCrc >>> 4) & 0xF), 0x70 | (pwdCrc & 0xF)};
            for (int i = 0; i < 15; i++) {
                for (int p : prefix) {
                    out.add(p);
                }
                for (int index = 0; index * 4 < data.length; index++) {
                    int n = Math.min(4, data.length - index * 4);
                    byte[] content = new byte[n + 1];
                    content[0] = (byte) index;
                    System.arraycopy(data, index * 4, content, 1, n);
                    out.add(0x80 | (crc8(content, 0, content.length) & 0x7F));
                    out.add(0x80 | index);
                    for (int k = 0; k < n; k++) {
                        out.add((data[index * 4 + k] & 0xFF) | 0x100);
                    }
                }
            }
        }
        return out;
    }

    /** CRC-8/MAXIM (reflected polynomial 0x8C). */
    static int crc8(byte[] bytes, int offset, int len) {
        int crc = 0;
        for (int i = offset; i < offset + len; i++) {
            int b = bytes[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                int mix = (crc ^ b) & 0x01;
                crc >>>= 1;
                if (mix != 0) {
                    crc ^= 0x8C;
                }
                b >>>= 1;
            }
        }
        return crc & 0xFF;
    }
}

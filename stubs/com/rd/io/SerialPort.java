/*
 * Stand-in for the handset vendor's serial port (com.rd.io.SerialPort), which is not served. It
 * plays the 125 kHz reader module on the port that it opens: each 0xAA written to it is answered
 * with the 6-byte frame of the card lying on the reader (0x01, the four bytes of the card number,
 * the XOR of those five), and with nothing while no card lies there. The card lying there is read
 * at each poll from the plain text file that the system property handset.reader.card names: the
 * card's 10-digit number, or empty or absent for none.
 */
package com.rd.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;

public class SerialPort {
    private final ArrayDeque<Byte> reply = new ArrayDeque<>();

    private final InputStream inputStream = new InputStream() {
        @Override
        public int read() {
            synchronized (reply) {
                return reply.isEmpty() ? -1 : reply.poll() & 0xff;
            }
        }

        @Override
        public int read(byte[] b, int off, int len) {
            synchronized (reply) {
                int n = 0;
                while (n < len && !reply.isEmpty()) {
                    b[off + n++] = reply.poll();
                }
                return n == 0 && len > 0 ? -1 : n;
            }
        }

        @Override
        public int available() {
            synchronized (reply) {
                return reply.size();
            }
        }
    };

    private final OutputStream outputStream = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            if ((b & 0xff) == 0xAA) {
                answerPoll();
            }
        }
    };

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() {
        synchronized (reply) {
            reply.clear();
        }
    }

    private void answerPoll() throws IOException {
        String setting = System.getProperty("handset.reader.card");
        if (setting == null || setting.isEmpty()) {
            return;
        }
        Path file = Paths.get(setting);
        if (!Files.exists(file)) {
            return;
        }
        String card = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim();
        if (card.isEmpty()) {
            return;
        }
        long number = Long.parseLong(card);
        byte[] frame = {1, (byte) (number >> 24), (byte) (number >> 16), (byte) (number >> 8), (byte) number, 0};
        for (int i = 0; i < 5; i++) {
            frame[5] ^= frame[i];
        }
        synchronized (reply) {
            for (byte b : frame) {
                reply.add(b);
            }
        }
    }
}

/*
 * Part of the working replacement of the app's cloud account server (for the tests and the README's
 * start; see CloudServer). Makes the files the server hands out from its own data: the captcha PNG
 * (the digits kept in the session), alarm pictures (drawn from a device's id and the event time) and
 * the small MP4 files of cloud recordings and demo streams. Pixels are set directly, so no fonts and
 * no display are needed.
 */
package stub.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import javax.imageio.ImageIO;

final class Media {

    private Media() {
    }

    /** 5x7 glyphs of the characters the pictures use. */
    private static final String GLYPHS = "0123456789:- ";
    private static final String[][] FONT = {
            {"01110", "10001", "10011", "10101", "11001", "10001", "01110"},
            {"00100", "01100", "00100", "00100", "00100", "00100", "01110"},
            {"01110", "10001", "00001", "00010", "00100", "01000", "11111"},
            {"11110", "00001", "00001", "01110", "00001", "00001", "11110"},
            {"00010", "00110", "01010", "10010", "11111", "00010", "00010"},
            {"11111", "10000", "11110", "00001", "00001", "10001", "01110"},
            {"00110", "01000", "10000", "11110", "10001", "10001", "01110"},
            {"11111", "00001", "00010", "00100", "01000", "01000", "01000"},
            {"01110", "10001", "10001", "01110", "10001", "10001", "01110"},
            {"01110", "10001", "10001", "01111", "00001", "00010", "01100"},
            {"00000", "01100", "01100", "00000", "01100", "01100", "00000"},
            {"00000", "00000", "00000", "11111", "00000", "00000", "00000"},
            {"00000", "00000", "00000", "00000", "00000", "00000", "00000"},
    };

    /** A captcha picture of the given digits, with noise, as PNG. */
    static byte[] captchaPng(String digits) {
        Random random = new Random();
        int width = 120;
        int height = 44;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        fill(image, 0, 0, width, height, 0xE8E8E0 + random.nextInt(0x10));
        for (int i = 0; i < digits.length(); i++) {
            int color = (random.nextInt(0x60) << 16) | (random.nextInt(0x60) << 8) | random.nextInt(0x60);
            text(image, String.valueOf(digits.charAt(i)), 8 + i * 27 + random.nextInt(4), 4 + random.nextInt(8), 4, color);
        }
        for (int i = 0; i < 3; i++) {
            line(image, random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height),
                    random.nextInt(0x1000000));
        }
        for (int i = 0; i < 180; i++) {
            image.setRGB(random.nextInt(width), random.nextInt(height), random.nextInt(0x1000000));
        }
        return png(image);
    }

    /**
     * The picture of an alarm event: a scene whose colours follow the device id, a moving shape placed by
     * the event time, and the time stamp (server time zone) in the top left corner.
     */
    static byte[] alarmPng(String deviceId, long seconds) {
        int width = 320;
        int height = 180;
        int hash = deviceId.hashCode();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int sky = 0x406080 + (hash & 0x1F1F1F);
        for (int y = 0; y < 110; y++) {
            fill(image, 0, y, width, 1, shade(sky, 100 + y));
        }
        fill(image, 0, 110, width, 70, 0x3A5A2A + ((hash >>> 8) & 0x0F0F0F));
        int x = Math.floorMod(seconds / 60 * 37 + hash, width - 40);
        fill(image, x, 80, 24, 60, 0xC04030);
        fill(image, x + 6, 62, 12, 16, 0xE0B090);
        String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000L));
        fill(image, 2, 2, stamp.length() * 12 + 4, 18, 0x000000);
        text(image, stamp, 5, 4, 2, 0xFFFFFF);
        return png(image);
    }

    /**
     * A small but well-formed MP4 file (ISO base media: ftyp, moov with its movie header, and an mdat
     * of the given size) whose movie header gives the duration in seconds.
     */
    static byte[] mp4(int durationSeconds, long seed, int payloadBytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ftyp
        int32(out, 32);
        ascii(out, "ftyp");
        ascii(out, "isom");
        int32(out, 512);
        ascii(out, "isom");
        ascii(out, "iso2");
        ascii(out, "avc1");
        ascii(out, "mp41");
        // moov > mvhd (version 0)
        int32(out, 8 + 108);
        ascii(out, "moov");
        int32(out, 108);
        ascii(out, "mvhd");
        int32(out, 0);                       // version and flags
        int32(out, 0);                       // creation time
        int32(out, 0);                       // modification time
        int32(out, 1000);                    // time scale
        int32(out, durationSeconds * 1000);  // duration
        int32(out, 0x00010000);              // rate 1.0
        out.write(0x01);
        out.write(0x00);                     // volume 1.0
        for (int i = 0; i < 10; i++) {
            out.write(0);                    // reserved
        }
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int m : matrix) {
            int32(out, m);
        }
        for (int i = 0; i < 6; i++) {
            int32(out, 0);                   // pre-defined
        }
        int32(out, 1);                       // next track id
        // mdat
        int32(out, 8 + payloadBytes);
        ascii(out, "mdat");
        Random random = new Random(seed);
        byte[] payload = new byte[payloadBytes];
        random.nextBytes(payload);
        out.write(payload, 0, payload.length);
        return out.toByteArray();
    }

    private static int shade(int rgb, int percent) {
        int r = Math.min(255, ((rgb >> 16) & 0xFF) * percent / 160);
        int g = Math.min(255, ((rgb >> 8) & 0xFF) * percent / 160);
        int b = Math.min(255, (rgb & 0xFF) * percent / 160);
        return (r << 16) | (g << 8) | b;
    }

    private static void fill(BufferedImage image, int x, int y, int w, int h, int rgb) {
        for (int j = Math.max(0, y); j < Math.min(image.getHeight(), y + h); j++) {
            for (int i = Math.max(0, x); i < Math.min(image.getWidth(), x + w); i++) {
                image.setRGB(i, j, rgb);
            }
        }
    }

    private static void text(BufferedImage image, String text, int x, int y, int scale, int rgb) {
        for (int c = 0; c < text.length(); c++) {
            int index = GLYPHS.indexOf(text.charAt(c));
            if (index < 0) {
                continue;
            }
            String[] glyph = FONT[index];
            for (int row = 0; row < glyph.length; row++) {
                for (int col = 0; col < 5; col++) {
                    if (glyph[row].charAt(col) == '1') {
                        fill(image, x + c * 6 * scale + col * scale, y + row * scale, scale, scale, rgb);
                    }
                }
            }
        }
    }

    private static void line(BufferedImage image, int x0, int y0, int x1, int y1, int rgb) {
        int dx = Math.abs(x1 - x0);
        int dy = -Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1;
        int sy = y0 < y1 ? 1 : -1;
        int err = dx + dy;
        while (true) {
            if (x0 >= 0 && y0 >= 0 && x0 < image.getWidth() && y0 < image.getHeight()) {
                image.setRGB(x0, y0, rgb);
            }
            if (x0 == x1 && y0 == y1) {
                return;
            }
            int e2 = 2 * err;
            if (e2 >= dy) {
                err += dy;
                x0 += sx;
            }
            if (e2 <= dx) {
                err += dx;
                y0 += sy;
            }
        }
    }

    private static byte[] png(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void int32(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    private static void ascii(ByteArrayOutputStream out, String text) {
        for (int i = 0; i < text.length(); i++) {
            out.write(text.charAt(i));
        }
    }
}

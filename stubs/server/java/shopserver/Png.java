// Stand-in for the app's shop server: the placeholder pictures it serves under /images/.
package shopserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** A plain placeholder PNG: one solid circle on a plain background, colours picked from the name. */
final class Png {
    private static final int SIZE = 160;

    private Png() {
    }

    static byte[] placeholder(String name) {
        int h = name.hashCode() * 0x9E3779B1;
        float hue = ((h >>> 8) % 360) / 360f;
        int background = hsv(hue, 0.15f, 0.97f);
        int shape = hsv(hue, 0.70f, 0.80f);
        int row = 1 + SIZE * 3;
        byte[] raw = new byte[row * SIZE];
        double c = (SIZE - 1) / 2.0, r = SIZE * 0.32;
        for (int y = 0; y < SIZE; y++) {
            raw[y * row] = 0;
            for (int x = 0; x < SIZE; x++) {
                int rgb = (x - c) * (x - c) + (y - c) * (y - c) <= r * r ? shape : background;
                int i = y * row + 1 + x * 3;
                raw[i] = (byte) (rgb >> 16);
                raw[i + 1] = (byte) (rgb >> 8);
                raw[i + 2] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = new byte[13];
        put(ihdr, 0, SIZE);
        put(ihdr, 4, SIZE);
        ihdr[8] = 8; // bit depth
        ihdr[9] = 2; // truecolour RGB
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] head = new byte[8];
        put(head, 0, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(t, 0, head, 4, 4);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] tail = new byte[4];
        put(tail, 0, (int) crc.getValue());
        out.writeBytes(head);
        out.writeBytes(data);
        out.writeBytes(tail);
    }

    private static void put(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }

    private static int hsv(float h, float s, float v) {
        float f = h * 6;
        int i = (int) f % 6;
        float p = v * (1 - s), q = v * (1 - (f - (int) f) * s), t = v * (1 - (1 - (f - (int) f)) * s);
        float[] rgb = i == 0 ? new float[]{v, t, p} : i == 1 ? new float[]{q, v, p} : i == 2 ? new float[]{p, v, t}
                : i == 3 ? new float[]{p, q, v} : i == 4 ? new float[]{t, p, v} : new float[]{v, p, q};
        return (Math.round(rgb[0] * 255) << 16) | (Math.round(rgb[1] * 255) << 8) | Math.round(rgb[2] * 255);
    }
}

// Stand-in helper: the small bodies the stub servers hand out in place of real media - a few MPEG-TS
// packets, a tiny MP4, an HLS playlist, small generated images and update APKs (one a valid ZIP, one
// damaged). Not real content.
package stubs;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

final class Media {
    private Media() { }

    /** PAT + PMT (PID 0x1000; one H.264 stream on PID 0x100) + null packets: a valid, empty transport stream. */
    static byte[] ts() {
        ByteBuffer b = ByteBuffer.allocate(188 * 8);
        b.put(packet(0x0000, psi(0x00, new byte[] {0x00, 0x01, (byte) 0xF0, 0x00})));          // program 1 -> PMT on PID 0x1000
        b.put(packet(0x1000, psi(0x02, new byte[] {(byte) 0xE1, 0x00, (byte) 0xF0, 0x00,      // PCR PID 0x100, no descriptors
            0x1B, (byte) 0xE1, 0x00, (byte) 0xF0, 0x00})));                                    // H.264 on PID 0x100
        while (b.hasRemaining()) b.put(packet(0x1FFF, new byte[0]));
        return b.array();
    }

    private static byte[] packet(int pid, byte[] payload) {
        byte[] p = new byte[188];
        Arrays.fill(p, (byte) 0xFF);
        p[0] = 0x47;
        p[1] = (byte) ((payload.length > 0 ? 0x40 : 0) | (pid >> 8));
        p[2] = (byte) pid;
        p[3] = 0x10;
        if (payload.length > 0) { p[4] = 0; System.arraycopy(payload, 0, p, 5, payload.length); }
        return p;
    }

    private static byte[] psi(int tableId, byte[] body) {
        int len = 5 + body.length + 4;
        ByteBuffer b = ByteBuffer.allocate(3 + len);
        b.put((byte) tableId).put((byte) (0xB0 | (len >> 8))).put((byte) len);
        b.put((byte) 0x00).put((byte) 0x01).put((byte) 0xC1).put((byte) 0).put((byte) 0);
        b.put(body);
        b.putInt(crc32mpeg(b.array(), b.position()));
        return b.array();
    }

    private static int crc32mpeg(byte[] d, int n) {
        int crc = 0xFFFFFFFF;
        for (int i = 0; i < n; i++) {
            crc ^= (d[i] & 0xFF) << 24;
            for (int k = 0; k < 8; k++) crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
        }
        return crc;
    }

    /** ftyp + moov/mvhd: a tiny, well-formed MP4 with no tracks. */
    static byte[] mp4() {
        ByteBuffer b = ByteBuffer.allocate(24 + 8 + 108);
        b.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200).put("isommp41".getBytes(StandardCharsets.US_ASCII));
        b.putInt(8 + 108).put("moov".getBytes(StandardCharsets.US_ASCII));
        b.putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(0);
        b.putInt(0x00010000).putShort((short) 0x0100).put(new byte[10]);
        for (int v : new int[] {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000}) b.putInt(v);
        b.put(new byte[24]).putInt(1);
        return b.array();
    }

    static byte[] m3u8(String tsUrl) {
        return ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:10.0,\n"
            + tsUrl + "\n").getBytes(StandardCharsets.UTF_8);
    }

    /** A small flat image coloured from the name's hash. */
    static byte[] image(String name, boolean jpg) throws IOException {
        BufferedImage im = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xFFFF) / 65535f, 0.5f, 0.8f);
        for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) im.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, jpg ? "jpg" : "png", out);
        return out.toByteArray();
    }

    /**
     * A real ZIP with an AndroidManifest.xml entry, gzip-compressed as update files are stored (the
     * app asks for them with Accept-Encoding: identity and unpacks them itself), or ("corrupt") that
     * file cut short and damaged.
     */
    static byte[] apk(String name, boolean corrupt) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            z.write(("<manifest package=\"com.tv.qsmart\" versionName=\"" + name + "\"/>\n").getBytes(StandardCharsets.UTF_8));
            z.putNextEntry(new ZipEntry("classes.dex"));
            z.write("dex\n035\0".getBytes(StandardCharsets.US_ASCII));
            z.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            z.write("Manifest-Version: 1.0\n".getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (java.util.zip.GZIPOutputStream g = new java.util.zip.GZIPOutputStream(gz)) { g.write(out.toByteArray()); }
        byte[] b = gz.toByteArray();
        if (!corrupt) return b;
        byte[] cut = Arrays.copyOf(b, b.length / 2);
        for (int i = 30; i < cut.length; i += 7) cut[i] ^= 0x5A;
        return cut;
    }
}

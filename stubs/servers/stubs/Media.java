// Stand-in helper: the small bodies the stub servers hand out in place of real media - a one-second
// clip (MPEG-TS or MP4), an HLS playlist, small generated images and update APKs (one a valid ZIP, one
// damaged). Not real content.
package stubs;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

final class Media {
    private Media() { }

    /** The clip in MPEG-TS: 1 s of 96x54 H.264 (five frames) with AAC sound, stubs/media/clip.ts. */
    static byte[] ts() throws IOException {
        return clip("clip.ts");
    }

    /** The same clip as an MP4, stubs/media/clip.mp4. */
    static byte[] mp4() throws IOException {
        return clip("clip.mp4");
    }

    /**
     * The clips were made once with ffmpeg (testsrc2 and a 440 Hz tone; libx264 baseline, AAC) and sit
     * in stubs/media, beside the data file.
     */
    private static byte[] clip(String name) throws IOException {
        return Files.readAllBytes(StubServer.dataDir.resolve("media").resolve(name));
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

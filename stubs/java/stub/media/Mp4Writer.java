/* Stand-in for the MP4 writer inside the video player and recorder libraries (outside native code, not
 * available): writes a real MP4 file. Video samples are either decoded I420 frames, stored as JPEG
 * pictures (MPEG-4 object type 0x6C), or H.264 in Annex-B form as an encoder gives it (stored as avc1);
 * audio is 16-bit little-endian PCM (sowt). The index (moov) is written when the file is closed. */
package stub.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class Mp4Writer {

    private static final int VIDEO_TIMESCALE = 90000;

    private final RandomAccessFile out;
    private final int fps;
    private final int sampleRate;
    private final int channels;
    private final int sampleBits;
    private int width;
    private int height;
    /** True once an H.264 sample was written (avc1); false for JPEG samples (mp4v). */
    private boolean avc;
    private byte[] sps;
    private byte[] pps;
    private final long mdatStart;
    private boolean closed;

    private final List<long[]> videoSamples = new ArrayList<long[]>();   // offset, size, key
    private final List<long[]> audioChunks = new ArrayList<long[]>();    // offset, frames
    private long[] lastVideo;

    public Mp4Writer(String path, int fps, int sampleRate, int channels, int sampleBits) throws IOException {
        this.fps = fps > 0 ? fps : 10;
        this.sampleRate = sampleRate > 0 ? sampleRate : 8000;
        this.channels = channels > 0 ? channels : 1;
        this.sampleBits = sampleBits > 0 ? sampleBits : 16;
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        out = new RandomAccessFile(file, "rw");
        out.setLength(0);
        out.writeInt(28);
        out.writeBytes("ftypisom");
        out.writeInt(0x200);
        out.writeBytes("isomiso2mp41");
        mdatStart = out.getFilePointer();
        out.writeInt(8);
        out.writeBytes("mdat");
    }

    /** Size of the pictures, needed before H.264 samples (JPEG samples bring their own). */
    public synchronized void setSize(int width, int height) {
        if (videoSamples.isEmpty()) {
            this.width = width;
            this.height = height;
        }
    }

    /** Adds one decoded I420 frame as a JPEG picture. */
    public synchronized boolean writeYuv(int w, int h, byte[] i420) throws IOException {
        if (closed || (avc && !videoSamples.isEmpty())) {
            return false;
        }
        setSize(w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, w, h, toArgb(i420, w, h), 0, w);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        avc = false;
        addVideo(jpeg.toByteArray(), true);
        return true;
    }

    /**
     * Adds H.264 data in Annex-B form: parameter sets are kept for the index, the other NAL units
     * become one sample. Data holding only parameter sets adds no sample.
     */
    public synchronized boolean writeAvc(byte[] data, int length) throws IOException {
        if (closed || (!avc && !videoSamples.isEmpty())) {
            return false;
        }
        avc = true;
        ByteArrayOutputStream sample = new ByteArrayOutputStream();
        boolean key = false;
        int start = nextStartCode(data, 0, length);
        while (start >= 0) {
            int nal = start + (data[start + 2] == 1 ? 3 : 4);
            int next = nextStartCode(data, nal, length);
            int end = next < 0 ? length : next;
            if (end > nal) {
                int type = data[nal] & 0x1F;
                byte[] unit = new byte[end - nal];
                System.arraycopy(data, nal, unit, 0, unit.length);
                if (type == 7) {
                    sps = unit;
                } else if (type == 8) {
                    pps = unit;
                } else {
                    key |= type == 5;
                    sample.write(unit.length >>> 24);
                    sample.write(unit.length >>> 16);
                    sample.write(unit.length >>> 8);
                    sample.write(unit.length);
                    sample.write(unit);
                }
            }
            start = next;
        }
        if (sample.size() > 0) {
            addVideo(sample.toByteArray(), key);
        }
        return true;
    }

    /** Shows the last picture once more (a frame the source did not deliver in time). */
    public synchronized boolean repeatLast() throws IOException {
        if (closed || lastVideo == null) {
            return false;
        }
        videoSamples.add(new long[]{lastVideo[0], lastVideo[1], lastVideo[2]});
        return true;
    }

    public synchronized boolean writeAudio(byte[] pcm) throws IOException {
        int frameBytes = channels * sampleBits / 8;
        if (closed || pcm.length < frameBytes) {
            return false;
        }
        int frames = pcm.length / frameBytes;
        audioChunks.add(new long[]{out.getFilePointer(), frames});
        out.write(pcm, 0, frames * frameBytes);
        return true;
    }

    /** Writes the index and closes the file. */
    public synchronized void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        long end = out.getFilePointer();
        out.seek(mdatStart);
        out.writeInt((int) (end - mdatStart));
        out.seek(end);
        out.write(moov());
        out.close();
    }

    private void addVideo(byte[] sample, boolean key) throws IOException {
        lastVideo = new long[]{out.getFilePointer(), sample.length, key ? 1 : 0};
        out.write(sample);
        videoSamples.add(lastVideo);
    }

    private static int nextStartCode(byte[] d, int from, int length) {
        for (int i = from; i + 2 < length; i++) {
            if (d[i] == 0 && d[i + 1] == 0
                    && (d[i + 2] == 1 || (i + 3 < length && d[i + 2] == 0 && d[i + 3] == 1))) {
                return i;
            }
        }
        return -1;
    }

    // ------------------------------------------------------------------ index

    private byte[] moov() {
        int delta = VIDEO_TIMESCALE / fps;
        long videoMs = videoSamples.size() * 1000L / fps;
        long audioFrames = 0;
        for (long[] c : audioChunks) {
            audioFrames += c[1];
        }
        long audioMs = audioFrames * 1000 / sampleRate;
        Box moov = new Box("moov");
        Box mvhd = moov.child("mvhd").i32(0).i32(0).i32(0).i32(1000).i32((int) Math.max(videoMs, audioMs))
                .i32(0x00010000).i16(0x0100).zeros(10);
        matrix(mvhd).zeros(24).i32(3);
        int track = 1;
        if (!videoSamples.isEmpty()) {
            Box trak = moov.child("trak");
            tkhd(trak, track++, videoMs, 0, width, height);
            Box mdia = trak.child("mdia");
            mdhd(mdia, VIDEO_TIMESCALE, (long) videoSamples.size() * delta);
            hdlr(mdia, "vide", "VideoHandler");
            Box minf = mdia.child("minf");
            minf.child("vmhd").i32(1).zeros(8);
            dinf(minf);
            Box stbl = minf.child("stbl");
            Box entry = stbl.child("stsd").i32(0).i32(1).child(avc ? "avc1" : "mp4v");
            entry.zeros(6).i16(1).zeros(16).i16(width).i16(height).i32(0x00480000).i32(0x00480000).i32(0)
                    .i16(1).zeros(32).i16(0x18).i16(0xFFFF);
            if (avc) {
                Box avcC = entry.child("avcC");
                byte[] s = sps != null ? sps : new byte[]{0x67, 0x42, 0, 0x1E};
                byte[] p = pps != null ? pps : new byte[]{0x68};
                avcC.i8(1).i8(s[1]).i8(s[2]).i8(s[3]).i8(0xFF).i8(0xE1).i16(s.length).bytes(s).i8(1)
                        .i16(p.length).bytes(p);
            } else {
                byte[] decoderConfig = new Box("").i8(0x6C).i8(0x11).zeros(3).i32(0).i32(0).data();
                byte[] es = new Box("").i16(1).i8(0).bytes(descriptor(4, decoderConfig))
                        .bytes(descriptor(6, new byte[]{2})).data();
                entry.child("esds").i32(0).bytes(descriptor(3, es));
            }
            stbl.child("stts").i32(0).i32(1).i32(videoSamples.size()).i32(delta);
            if (avc) {
                Box stss = stbl.child("stss").i32(0);
                List<Integer> keys = new ArrayList<Integer>();
                for (int i = 0; i < videoSamples.size(); i++) {
                    if (videoSamples.get(i)[2] == 1) {
                        keys.add(i + 1);
                    }
                }
                stss.i32(keys.size());
                for (int k : keys) {
                    stss.i32(k);
                }
            }
            Box stsz = stbl.child("stsz").i32(0).i32(0).i32(videoSamples.size());
            for (long[] s : videoSamples) {
                stsz.i32((int) s[1]);
            }
            stbl.child("stsc").i32(0).i32(1).i32(1).i32(1).i32(1);
            Box stco = stbl.child("stco").i32(0).i32(videoSamples.size());
            for (long[] s : videoSamples) {
                stco.i32((int) s[0]);
            }
        }
        if (!audioChunks.isEmpty()) {
            Box trak = moov.child("trak");
            tkhd(trak, track, audioMs, 0x0100, 0, 0);
            Box mdia = trak.child("mdia");
            mdhd(mdia, sampleRate, audioFrames);
            hdlr(mdia, "soun", "SoundHandler");
            Box minf = mdia.child("minf");
            minf.child("smhd").i32(0).i32(0);
            dinf(minf);
            Box stbl = minf.child("stbl");
            stbl.child("stsd").i32(0).i32(1).child("sowt").zeros(6).i16(1).zeros(8).i16(channels).i16(sampleBits)
                    .i16(0).i16(0).i32(sampleRate << 16);
            stbl.child("stts").i32(0).i32(1).i32((int) audioFrames).i32(1);
            stbl.child("stsz").i32(0).i32(channels * sampleBits / 8).i32((int) audioFrames);
            Box stsc = stbl.child("stsc").i32(0);
            List<long[]> runs = new ArrayList<long[]>();
            for (int i = 0; i < audioChunks.size(); i++) {
                if (runs.isEmpty() || runs.get(runs.size() - 1)[1] != audioChunks.get(i)[1]) {
                    runs.add(new long[]{i + 1, audioChunks.get(i)[1]});
                }
            }
            stsc.i32(runs.size());
            for (long[] r : runs) {
                stsc.i32((int) r[0]).i32((int) r[1]).i32(1);
            }
            Box stco = stbl.child("stco").i32(0).i32(audioChunks.size());
            for (long[] c : audioChunks) {
                stco.i32((int) c[0]);
            }
        }
        return moov.data();
    }

    private static Box matrix(Box b) {
        return b.i32(0x00010000).i32(0).i32(0).i32(0).i32(0x00010000).i32(0).i32(0).i32(0).i32(0x40000000);
    }

    private static void tkhd(Box trak, int id, long durationMs, int volume, int w, int h) {
        Box tkhd = trak.child("tkhd").i32(3).i32(0).i32(0).i32(id).i32(0).i32((int) durationMs).zeros(8)
                .i16(0).i16(0).i16(volume).i16(0);
        matrix(tkhd).i32(w << 16).i32(h << 16);
    }

    private static void mdhd(Box mdia, int timescale, long duration) {
        mdia.child("mdhd").i32(0).i32(0).i32(0).i32(timescale).i32((int) duration).i16(0x55C4).i16(0);
    }

    private static void hdlr(Box mdia, String type, String name) {
        mdia.child("hdlr").i32(0).i32(0).type(type).zeros(12).bytes((name + "\0").getBytes());
    }

    private static void dinf(Box minf) {
        minf.child("dinf").child("dref").i32(0).i32(1).child("url ").i32(1);
    }

    private static byte[] descriptor(int tag, byte[] body) {
        return new Box("").i8(tag).i8(0x80).i8(0x80).i8(0x80).i8(body.length).bytes(body).data();
    }

    /** A box being built; children are written inside it in the order they were added. */
    private static class Box {
        private final String type;
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();
        private final List<Object> parts = new ArrayList<Object>();

        Box(String type) {
            this.type = type;
        }

        Box child(String childType) {
            flush();
            Box child = new Box(childType);
            parts.add(child);
            return child;
        }

        private void flush() {
            if (body.size() > 0) {
                parts.add(body.toByteArray());
                body.reset();
            }
        }

        Box i8(int v) {
            body.write(v);
            return this;
        }

        Box i16(int v) {
            return i8(v >>> 8).i8(v);
        }

        Box i32(int v) {
            return i16(v >>> 16).i16(v);
        }

        Box zeros(int n) {
            for (int i = 0; i < n; i++) {
                body.write(0);
            }
            return this;
        }

        Box bytes(byte[] b) {
            body.write(b, 0, b.length);
            return this;
        }

        Box type(String t) {
            return bytes(t.getBytes());
        }

        /** The box with its header; a box without a type is just its content. */
        byte[] data() {
            flush();
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (Object p : parts) {
                byte[] b = p instanceof Box ? ((Box) p).data() : (byte[]) p;
                all.write(b, 0, b.length);
            }
            if (type.isEmpty()) {
                return all.toByteArray();
            }
            int size = all.size() + 8;
            ByteArrayOutputStream box = new ByteArrayOutputStream();
            box.write(size >>> 24);
            box.write(size >>> 16);
            box.write(size >>> 8);
            box.write(size);
            box.write(type.getBytes(), 0, 4);
            byte[] b = all.toByteArray();
            box.write(b, 0, b.length);
            return box.toByteArray();
        }
    }

    // ------------------------------------------------------------------ reading and pictures

    /** Length of an MP4 file in milliseconds, from its movie header; 0 when it has none. */
    public static long durationMs(String path) {
        try {
            RandomAccessFile in = new RandomAccessFile(path, "r");
            try {
                long end = in.length();
                long pos = 0;
                while (pos + 8 <= end) {
                    in.seek(pos);
                    long size = in.readInt() & 0xFFFFFFFFL;
                    int type = in.readInt();
                    if (type == 0x6D6F6F76) {          // moov: its first child is looked for
                        end = pos + size;
                        pos += 8;
                        continue;
                    }
                    if (type == 0x6D766864) {          // mvhd
                        int version = in.readInt() >>> 24;
                        in.skipBytes(version == 1 ? 16 : 8);
                        long timescale = in.readInt() & 0xFFFFFFFFL;
                        long duration = version == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                        return timescale == 0 ? 0 : duration * 1000 / timescale;
                    }
                    if (size < 8) {
                        return 0;
                    }
                    pos += size;
                }
                return 0;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** ARGB pixels of an I420 picture. */
    public static int[] toArgb(byte[] i420, int w, int h) {
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int lum = i420[y * w + x] & 0xFF;
                int u = (i420[w * h + (y / 2) * (w / 2) + x / 2] & 0xFF) - 128;
                int v = (i420[w * h * 5 / 4 + (y / 2) * (w / 2) + x / 2] & 0xFF) - 128;
                argb[y * w + x] = 0xFF000000 | (clamp(lum + 1.402 * v) << 16)
                        | (clamp(lum - 0.344 * u - 0.714 * v) << 8) | clamp(lum + 1.772 * u);
            }
        }
        return argb;
    }

    private static int clamp(double v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }
}

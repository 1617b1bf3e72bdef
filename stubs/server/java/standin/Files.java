/*
 * Stand-in for the app's server (no registry serves it): the files it serves, made from its data.
 * Course thumbnails are plain one-colour PNG images, phrase audio is a short silent MP3, and a course
 * package <cid>.lwyr is a zip of MMsource/data0.dat (course info), data1.dat (catalogue), data2.dat
 * (phrases) and audio/<audio>.dat (the MP3 with every byte raised by 2, the package's audio format).
 */
package standin;

import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class Files {

    /** a square PNG of one colour */
    static byte[] thumbnail(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** a quarter second of silence: MPEG-1 layer III frames, 128 kbit/s, 44.1 kHz, mono, zero data */
    static byte[] silentMp3() {
        int frameLength = 144 * 128000 / 44100;
        byte[] mp3 = new byte[frameLength * 10];
        for (int i = 0; i < mp3.length; i += frameLength) {
            mp3[i] = (byte) 0xFF;
            mp3[i + 1] = (byte) 0xFB;
            mp3[i + 2] = (byte) 0x90;
            mp3[i + 3] = (byte) 0xC4;
        }
        return mp3;
    }

    static boolean hasAudio(Data.Phrase p) {
        return p.audio != null && !p.audio.trim().isEmpty();
    }

    static byte[] coursePackage(Data.Course course) throws IOException {
        Gson gson = new Gson();
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", course.id);
        info.put("name", course.name);
        info.put("version", course.version);
        // every entry carries the course's mtime, so one version of a course is the same bytes on every request
        long time = LocalDate.parse(course.mtime).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "MMsource/data0.dat", gson.toJson(info).getBytes(StandardCharsets.UTF_8), time);
            put(zip, "MMsource/data1.dat", gson.toJson(course.catalogue).getBytes(StandardCharsets.UTF_8), time);
            put(zip, "MMsource/data2.dat", gson.toJson(course.phrases).getBytes(StandardCharsets.UTF_8), time);
            byte[] audio = silentMp3();
            for (int i = 0; i < audio.length; i++) {
                audio[i] = (byte) (audio[i] + 2);
            }
            for (Data.Phrase p : course.phrases) {
                if (hasAudio(p)) {
                    put(zip, "MMsource/audio/" + p.audio + ".dat", audio, time);
                }
            }
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] data, long time) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(time);
        zip.putNextEntry(entry);
        zip.write(data);
        zip.closeEntry();
    }
}

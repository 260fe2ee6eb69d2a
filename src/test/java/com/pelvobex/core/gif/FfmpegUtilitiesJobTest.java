package com.pelvobex.core.gif;

import android.content.Context;

import com.pelvobex.core.watermark.Watermark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J19: a GIF of a video, and a video with the logo, both made through ffmpeg; what a failed run leaves. */
@RunWith(RobolectricTestRunner.class)
public class FfmpegUtilitiesJobTest {

    private static File video() throws Exception {
        File video = File.createTempFile("clip", ".mp4");
        Process process = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=blue:s=640x480:d=1",
                "-pix_fmt", "yuv420p", video.getAbsolutePath()).start();
        assertEquals(0, process.waitFor());
        return video;
    }

    @Test
    public void aVideoBecomesAGifAndGetsTheLogo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File video = video();
        File gif = new File(video.getParentFile(), video.getName() + ".gif");
        assertTrue(Video2Gif.convertVideo(video, gif, context));
        byte[] header = Files.readAllBytes(gif.toPath());
        assertEquals("GIF8", new String(Arrays.copyOf(header, 4), StandardCharsets.US_ASCII));
        // scaled to 320x320 (the GIF's screen size)
        assertEquals(320, (header[6] & 0xFF) | (header[7] & 0xFF) << 8);
        assertEquals(320, (header[8] & 0xFF) | (header[9] & 0xFF) << 8);

        byte[] before = Files.readAllBytes(video.toPath());
        Watermark.addLogoToVideo(video, context);
        byte[] after = Files.readAllBytes(video.toPath());
        assertTrue(after.length > 0);
        assertFalse(Arrays.equals(before, after));
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0",
                video.getAbsolutePath()).start();
        assertTrue(new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("video"));

        // a file that is no video makes no GIF, and the caller is told
        File text = File.createTempFile("text", ".mp4");
        Files.write(text.toPath(), "not a video".getBytes(StandardCharsets.US_ASCII));
        assertFalse(Video2Gif.convertVideo(text, new File(text.getPath() + ".gif"), context));
        // an encoder that ends making no file leaves the video as it was
        System.setProperty("ffmpeg4android.binary", "true");
        try {
            Watermark.addLogoToVideo(video, context);
        } finally {
            System.clearProperty("ffmpeg4android.binary");
        }
        assertTrue(Arrays.equals(after, Files.readAllBytes(video.toPath())));
    }
}

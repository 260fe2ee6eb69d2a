/*
 * Placeholder art and effect packages, made with the JDK alone: the build runs main() to make the
 * app's placeholder images and its bundled effect packages; the backend stand-in serves the same
 * packages and images. Each image is one solid shape in its own colour.
 * Usage: java Placeholders RES_DIR ASSETS_DIR BUNDLE_LIST
 */
package com.pelvobex.backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class Placeholders {

    public static final int FRAMES = 175;

    /** The app's drawables that code decodes as bitmaps: name, colour, size, and -1 for a filled square or a frame for a disc. */
    private static final Object[][] DRAWABLES = {
            {"image_generic_item_placeholder", 0x9E9E9E, 64, -1},
            {"pelvobex_splashscreen", 0x3F51B5, 320, -1},
            {"pelvobex_square_icon", 0xFF9800, 128, -1},
            {"wait_download_icon", 0xBDBDBD, 64, -1},
            {"ic_lumy_rotto_piccolo", 0xE53935, 64, -1},
            {"live_thumb", 0x8E24AA, 64, 0},
            {"watermark", 0xFFFFFF, 120, 0},
    };

    public static void main(String[] args) throws IOException {
        File drawables = new File(args[0], "drawable");
        drawables.mkdirs();
        for (Object[] drawable : DRAWABLES) {
            Files.write(new File(drawables, drawable[0] + ".png").toPath(), png(new Color((Integer) drawable[1]), (Integer) drawable[2], (Integer) drawable[3]));
        }
        File assets = new File(args[1]);
        assets.mkdirs();
        String bundle = new String(Files.readAllBytes(new File(args[2]).toPath()), StandardCharsets.UTF_8);
        Matcher matcher = Pattern.compile("\"effectId\":\\s*(\\d+),\\s*\"effectName\":\\s*\"([^\"]+)\"[^}]*?\"audioFx\":\\s*(true|false)").matcher(bundle);
        while (matcher.find()) {
            Files.write(new File(assets, matcher.group(1)).toPath(), effectPackage(matcher.group(2), FRAMES, Boolean.parseBoolean(matcher.group(3))));
        }
    }

    /**
     * An effect package: "name@2x.png" and the frames "name/name_00000.png"... each a solid disc
     * that moves across the frame, so the animation shows; with audio, "name.aac", a tone that
     * ffmpeg makes.
     */
    public static byte[] effectPackage(String effectName, int frames, boolean audio) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Color color = new Color(effectName.hashCode() | 0xFF000000);
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(effectName + "@2x.png"));
            zip.write(png(color, 96, -1));
            for (int i = 0; i < frames; i++) {
                zip.putNextEntry(new ZipEntry(effectName + "/" + String.format("%s_%05d.png", effectName, i)));
                zip.write(png(color, 96, i));
            }
            if (audio) {
                zip.putNextEntry(new ZipEntry(effectName + ".aac"));
                zip.write(tone());
            }
        }
        return bytes.toByteArray();
    }

    private static byte[] tone() throws IOException {
        File aac = File.createTempFile("tone", ".aac");
        try {
            Process process = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=3",
                    "-c:a", "aac", aac.getAbsolutePath()).inheritIO().start();
            if (process.waitFor() != 0) {
                throw new IOException("ffmpeg could not make the tone");
            }
            return Files.readAllBytes(aac.toPath());
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            aac.delete();
        }
    }

    /** A square image: filled when frame is -1, else a disc at a place that follows the frame. */
    public static byte[] png(Color color, int size, int frame) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        if (frame < 0) {
            g.fillRect(0, 0, size, size);
        } else {
            int disc = size / 3;
            int x = (frame * 3) % (size - disc);
            g.fillOval(x, size / 2 - disc / 2, disc, disc);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}

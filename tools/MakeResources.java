import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * Writes the game's resources into src/main/resources: the bitmap font, the user interface
 * images, the placeholder sounds.
 * Run from the project root: java tools/MakeResources.java
 */
public class MakeResources {
    static final File OUT = new File("src/main/resources");

    public static void main(String[] args) throws Exception {
        OUT.mkdirs();
        font();
        write("title.png", png(128, 160, 0x20304a));
        write("logo.png", png(10, 10, 0xc08020));
        // 5 columns by 4 rows: the ten actions, then the same ten highlighted.
        write("actionicons.png", png(60, 48, 0x808890));
        write("typeicons.png", png(35, 7, 0x3060c0));
        write("updownarrows.png", png(21, 5, 0xffffff));
        for (int i = 0; i < 7; i++)
            write("s" + i + ".mid", midi(60 + 2 * i));
    }

    /** Glyphs 0x20 to 0x7F, then 0xC0 to 0xFF, packed in rows the way BitmapFont reads them. */
    static void font() throws IOException {
        Font font = new Font("DejaVu Sans", Font.PLAIN, 10);
        BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics metrics = scratch.createGraphics().getFontMetrics(font);
        int height = 12, width = 128, baseline = 10;
        char[] chars = new char[160];
        for (int i = 0; i < 160; i++)
            chars[i] = (char) (i < 96 ? 0x20 + i : 0xC0 + i - 96);
        int[] widths = new int[160];
        int x = 0, rows = 1;
        for (int i = 0; i < 160; i++) {
            widths[i] = Math.max(1, metrics.charWidth(chars[i]));
            if (x + widths[i] > width) {
                x = 0;
                rows++;
            }
            x += widths[i];
        }
        for (int white = 0; white < 2; white++) {
            BufferedImage image = new BufferedImage(width, rows * height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            g.setFont(font);
            g.setColor(white == 1 ? Color.WHITE : Color.BLACK);
            x = 0;
            int y = 0;
            for (int i = 0; i < 160; i++) {
                if (x + widths[i] > width) {
                    x = 0;
                    y += height;
                }
                g.setClip(x, y, widths[i], height);
                g.drawString(String.valueOf(chars[i]), x, y + baseline);
                x += widths[i];
            }
            write(white == 1 ? "font_w.png" : "font.png", twoColour(image, white == 1 ? 0xffffff : 0));
        }
        ByteArrayOutputStream nfo = new ByteArrayOutputStream();
        nfo.write(160);
        nfo.write(rows);
        for (int i = 0; i < 160; i++)
            nfo.write(widths[i]);
        write("font.nfo", nfo.toByteArray());
    }

    /** A palette PNG with a transparent entry and one colour, for the glyphs. */
    static byte[] twoColour(BufferedImage source, int rgb) throws IOException {
        IndexColorModel model = new IndexColorModel(1, 2, new byte[] {0, (byte) (rgb >> 16)},
                new byte[] {0, (byte) (rgb >> 8)}, new byte[] {0, (byte) rgb}, 0);
        BufferedImage image = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_BYTE_BINARY, model);
        for (int y = 0; y < source.getHeight(); y++)
            for (int x = 0; x < source.getWidth(); x++)
                image.getRaster().setSample(x, y, 0, (source.getRGB(x, y) >>> 24) >= 128 ? 1 : 0);
        return encode(image);
    }

    /** A blank placeholder of one flat colour, stored as a palette PNG so that it can be tinted. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        IndexColorModel model = new IndexColorModel(1, 1, new byte[] {(byte) (rgb >> 16)},
                new byte[] {(byte) (rgb >> 8)}, new byte[] {(byte) rgb});
        return encode(new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY, model));
    }

    static byte[] encode(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A placeholder MIDI file: one track playing one note for a beat. */
    static byte[] midi(int note) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        byte[] track = {0, (byte) 0x90, (byte) note, 96, 96, (byte) 0x80, (byte) note, 0, 0, (byte) 0xFF, 0x2F, 0};
        out.writeBytes("MThd");
        out.writeInt(6);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(96);
        out.writeBytes("MTrk");
        out.writeInt(track.length);
        out.write(track);
        return bytes.toByteArray();
    }

    static void write(String name, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(OUT, name));
        out.write(data);
        out.close();
    }
}

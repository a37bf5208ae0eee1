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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import javax.imageio.ImageIO;

/**
 * Writes the game's resources into src/main/resources: the bitmap font, the user interface
 * images, the placeholder sounds, the adventure's data from tools/story.txt and the minigames'
 * image packs.
 * Run from the project root: java tools/MakeResources.java
 */
public class MakeResources {
    /**
     * A relative path, so the tool must run from the project root.
     */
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
        // Seven sounds, s0.mid to s6.mid, playing notes 60, 62 … 72 so that each can be told
        // apart.
        for (int i = 0; i < 7; i++)
            write("s" + i + ".mid", midi(60 + 2 * i));
        story();
        packs();
    }

    /** Reads tools/story.txt (its head says the format) and writes /objects, /texts, /images, /imgids. */
    static void story() throws IOException {
        ByteArrayOutputStream objects = new ByteArrayOutputStream();
        ByteArrayOutputStream entries = new ByteArrayOutputStream(), pngs = new ByteArrayOutputStream();
        DataOutputStream objectOut = new DataOutputStream(objects), entryOut = new DataOutputStream(entries);
        TreeMap<Integer, List<String>> texts = new TreeMap<>();
        List<Integer> pictures = new ArrayList<>();
        int objectCount = 0, imageCount = 0;
        for (String line : Files.readAllLines(Paths.get("tools/story.txt"), StandardCharsets.UTF_8)) {
            // The split is limited to 4 parts, so the last field (a name or text) keeps its
            // spaces.
            String[] part = line.split(" ", 4);
            if (part[0].equals("object")) {
                // An object record holds the id as a short (decode also takes 0x hex), then the
                // name as modified UTF-8, then the line's third field as a byte. This is not the
                // order of the fields on the line.
                objectOut.writeShort(Integer.decode(part[1]));
                objectOut.writeUTF(part[3]);
                objectOut.writeByte(Integer.parseInt(part[2]));
                objectCount++;
            } else if (part[0].equals("text")) {
                // Texts are grouped by table key, and the second field and the text are joined by
                // one space to be split again when written. A line with nothing after its second
                // field gives an empty text.
                texts.computeIfAbsent(Integer.valueOf(part[1]), k -> new ArrayList<>()).add(part[2] + " " + (part.length > 3 ? part[3] : ""));
            } else if (part[0].equals("image")) {
                // The colour is hex without 0x, unlike object ids.
                String[] size = part[2].split("x");
                byte[] data = png(Integer.parseInt(size[0]), Integer.parseInt(size[1]), Integer.parseInt(part[3], 16));
                // An entry is the id and the PNG's length, both as shorts, so both must stay below
                // 65536.
                entryOut.writeShort(Integer.parseInt(part[1]));
                entryOut.writeShort(data.length);
                pngs.write(data);
                imageCount++;
            } else if (part[0].equals("pictures")) {
                // The first number goes in the low 16 bits and each later one in the high 16:
                // "pictures 3 7 8" gives 0x00070003 and 0x00080003.
                String[] ids = line.split(" ");
                for (int i = 2; i < ids.length; i++)
                    pictures.add(Integer.parseInt(ids[i]) << 16 | Integer.parseInt(ids[1]));
            }
        }
        // /objects is a short count followed by the records.
        write("objects", concat(objectCount, objects.toByteArray()));

        // The entries of /images come first, then the PNGs back to back.
        byte[] rest = concat(imageCount, concat(entries.toByteArray(), pngs.toByteArray()));
        ByteArrayOutputStream imagesFile = new ByteArrayOutputStream();
        // The leading int counts every byte after it, the short count and the entries included.
        new DataOutputStream(imagesFile).writeInt(rest.length);
        imagesFile.write(rest);
        write("images", imagesFile.toByteArray());

        ByteArrayOutputStream imgids = new ByteArrayOutputStream();
        DataOutputStream idOut = new DataOutputStream(imgids);
        // /imgids is a short count followed by one int per pair.
        idOut.writeShort(pictures.size());
        for (int id : pictures)
            idOut.writeInt(id);
        write("imgids", imgids.toByteArray());

        // Table index first: per table a key byte and the table's offset from the file's start.
        ByteArrayOutputStream tables = new ByteArrayOutputStream(), index = new ByteArrayOutputStream();
        DataOutputStream indexOut = new DataOutputStream(index), tableOut = new DataOutputStream(tables);
        indexOut.writeShort(texts.size());
        // The index takes 2 bytes for the count plus 5 per table (a key byte and an int offset),
        // so the offsets start after it. With two tables, the first starts at 2 + 10 = 12.
        int headerSize = 2 + 5 * texts.size();
        // The TreeMap writes the tables in ascending key order; writeByte keeps only a key's low 8
        // bits.
        for (Integer key : texts.keySet()) {
            indexOut.writeByte(key);
            indexOut.writeInt(headerSize + tables.size());
            // A table is a byte with its text count (at most 255), then per text its number as a
            // byte and its words as modified UTF-8.
            tableOut.writeByte(texts.get(key).size());
            for (String text : texts.get(key)) {
                // The first space separates the number that story() put in front.
                int space = text.indexOf(' ');
                tableOut.writeByte(Integer.parseInt(text.substring(0, space)));
                tableOut.writeUTF(text.substring(space + 1));
            }
        }
        write("texts", concat(index.toByteArray(), tables.toByteArray()));
    }

    /** The minigames' packs: a short count, a short size per image, then the PNGs. */
    static void packs() throws IOException {
        // up, right, down, left
        write("arrows.dat", pack(new int[][] {{7, 4, 0xffffff}, {4, 7, 0xffffff}, {7, 4, 0xffffff}, {4, 7, 0xffffff}}));
        // 22 tiles in rows of 7, 6 and 9, each a colour of its own; the markers for choosing and pushing
        int[][] grave = new int[24][];
        // Tiles get evenly spaced hues, and the two markers follow them at 22 and 23.
        for (int i = 0; i < 22; i++)
            grave[i] = new int[] {12, 16, shade(i, 22)};
        grave[22] = new int[] {8, 8, 0xffff00};
        grave[23] = new int[] {8, 8, 0xff4000};
        write("mg_grave.dat", pack(grave));
        // 12 tiles, 3 rows of 4
        int[][] ticket = new int[12][];
        for (int i = 0; i < 12; i++)
            ticket[i] = new int[] {28, 30, shade(i, 12)};
        write("mg_ticket.dat", pack(ticket));
        // back layer, front layer, three obstacles, the glider, the target, a gust
        write("mg_glider.dat", pack(new int[][] {{64, 40, 0x5a7a50}, {64, 24, 0x3a5a30}, {16, 30, 0x806040},
                {20, 44, 0x705030}, {12, 20, 0x907050}, {16, 8, 0xe04020}, {12, 12, 0xffe040}, {10, 4, 0xe0f0ff}}));
        // board background, cursor, word bar, marker of the cell to hit, marker under the letter
        write("mg_xhosa.dat", pack(new int[][] {{128, 128, 0xd8c8a0}, {8, 8, 0xff2020}, {128, 16, 0xf0f0f0},
                {12, 12, 0x80c080}, {6, 3, 0xff2020}}));
    }

    /** Colours running from red through green to blue, so that a puzzle's order can be seen. */
    static int shade(int i, int count) {
        // The hue runs from 0 to under 0.8, so the last tile never wraps back to red; for example,
        // tile 11 of 12 has hue 0.733. The mask drops the alpha that HSBtoRGB sets.
        return Color.HSBtoRGB(0.8f * i / count, 0.7f, 0.9f) & 0xffffff;
    }

    static byte[] pack(int[][] specs) throws IOException {
        ByteArrayOutputStream sizes = new ByteArrayOutputStream(), data = new ByteArrayOutputStream();
        for (int[] spec : specs) {
            byte[] image = png(spec[0], spec[1], spec[2]);
            new DataOutputStream(sizes).writeShort(image.length);
            data.write(image);
        }
        // A pack is a short count, then one short size per image, then the PNGs in the same order.
        return concat(specs.length, concat(sizes.toByteArray(), data.toByteArray()));
    }

    /**
     * Prefixes the data with a big-endian short count.
     */
    static byte[] concat(int count, byte[] rest) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DataOutputStream(out).writeShort(count);
        out.write(rest);
        return out.toByteArray();
    }

    static byte[] concat(byte[] first, byte[] second) {
        byte[] both = new byte[first.length + second.length];
        System.arraycopy(first, 0, both, 0, first.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }

    /** Glyphs 0x20 to 0x7F, then 0xC0 to 0xFF, packed in rows the way BitmapFont reads them. */
    static void font() throws IOException {
        // If this font is missing, AWT substitutes another one, and every width changes with it.
        Font font = new Font("DejaVu Sans", Font.PLAIN, 10);
        BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics metrics = scratch.createGraphics().getFontMetrics(font);
        // Each glyph cell is 12 pixels high with its baseline 10 pixels down; rows are 128 pixels
        // wide.
        int height = 12, width = 128, baseline = 10;
        char[] chars = new char[160];
        for (int i = 0; i < 160; i++)
            chars[i] = (char) (i < 96 ? 0x20 + i : 0xC0 + i - 96);
        int[] widths = new int[160];
        int x = 0, rows = 1;
        for (int i = 0; i < 160; i++) {
            // A minimum width of 1 keeps every glyph in a cell of its own.
            widths[i] = Math.max(1, metrics.charWidth(chars[i]));
            // This layout pass must wrap exactly as the drawing pass below does, or the row count
            // in font.nfo will not match the sheets.
            if (x + widths[i] > width) {
                x = 0;
                rows++;
            }
            x += widths[i];
        }
        // Two sheets, black and then white, from the same layout.
        for (int white = 0; white < 2; white++) {
            BufferedImage image = new BufferedImage(width, rows * height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            // With antialiasing off, every pixel is either inked or not before the alpha
            // threshold.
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
                // The clip keeps a glyph from spilling into its neighbour's cell.
                g.setClip(x, y, widths[i], height);
                g.drawString(String.valueOf(chars[i]), x, y + baseline);
                x += widths[i];
            }
            write(white == 1 ? "font_w.png" : "font.png", twoColour(image, white == 1 ? 0xffffff : 0));
        }
        ByteArrayOutputStream nfo = new ByteArrayOutputStream();
        // font.nfo holds the glyph count, the row count, then one width byte per glyph; each must
        // stay below 256.
        nfo.write(160);
        nfo.write(rows);
        for (int i = 0; i < 160; i++)
            nfo.write(widths[i]);
        write("font.nfo", nfo.toByteArray());
    }

    /** A palette PNG with a transparent entry and one colour, for the glyphs. */
    static byte[] twoColour(BufferedImage source, int rgb) throws IOException {
        // The last argument makes index 0 fully transparent; index 1 is the glyph colour.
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
        // With a one-entry palette every pixel of the new image is index 0, so it comes out flat
        // in the given colour without any drawing.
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
        // Note on at delta 0 with velocity 96, note off 96 ticks later (one beat at 96 per quarter
        // note), then the end-of-track meta event.
        byte[] track = {0, (byte) 0x90, (byte) note, 96, 96, (byte) 0x80, (byte) note, 0, 0, (byte) 0xFF, 0x2F, 0};
        out.writeBytes("MThd");
        // The header chunk is 6 bytes long and declares format 0, one track and 96 ticks per
        // quarter note.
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
        // Overwrites any earlier file of the same name.
        FileOutputStream out = new FileOutputStream(new File(OUT, name));
        out.write(data);
        out.close();
    }
}

/*
 * Loads the game's bundled resources and keeps them in static fields for the rest of the program:
 * packed image files, UI pictures, string tables, the object list, and the saved game and settings
 * records. loadIndexes and loadImageIds read the image index, and loadImagesById then slices PNGs
 * out of the whole images resource, optionally recolouring each palette through tintPng and crc32
 * before decoding. String tables are found through the offsets read by loadIndexes. loadIndexes
 * must therefore run before loadTexts, loadGlobalTexts or loadImagesById, and loadImageIds must
 * run before loadImagesById. Most loaders swallow exceptions, so a failure can leave fields partly
 * filled or at their previous values.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class AssetLoader {
   /**
    * Only used as the anchor for getClass().getResourceAsStream, so resource paths resolve against
    * this class.
    */
   private static AssetLoader instance = new AssetLoader();
   public static Image titleImage = null;
   public static Image logoImage = null;
   public static Image actionIconsImage = null;
   public static Image typeIconsImage = null;
   public static Image upDownArrowsImage = null;
   /**
    * Filled by loadImageIds; each int carries an image id in its upper 16 bits and a group number
    * in its low byte, and loadImagesById matches both.
    */
   private static int[] imageIds = null;
   /**
    * Filled by loadImagesById in the order matching ids appear in imageIds; a slot stays null when
    * its id has no entry in the index.
    */
   public static Image[] images = null;
   /**
    * Current string table from loadTexts, where stringIds[i] is the id read alongside strings[i].
    */
   public static byte[] stringIds = null;
   public static String[] strings = null;
   /**
    * Table for text id 0, moved here by loadGlobalTexts so later loadTexts calls do not replace
    * it.
    */
   public static byte[] globalStringIds = null;
   public static String[] globalStrings = null;
   /**
    * Parallel arrays from loadObjects, one element per record in the objects resource.
    */
   public static short[] objectIds = null;
   public static String[] objectNames = null;
   public static byte[] objectTypes = null;
   private static DataInputStream imagesStream = null;
   private static DataInputStream textsStream = null;
   /**
    * The whole images resource minus its leading length int, read on the first loadImagesById and
    * kept for later calls.
    */
   private static byte[] imagesData = null;
   /**
    * Index from loadIndexes: each entry holds an image's byte size in the upper 16 bits and its id
    * in the lower 16 bits.
    */
   private static int[] imageEntries = null;
   /**
    * Start of the first image within imagesData, past the 2-byte count and the 4 bytes of each
    * index entry.
    */
   private static int imageDataOffset = 0;
   /**
    * Text table ids and their byte offsets from the start of the texts resource, kept at matching
    * positions.
    */
   private static byte[] textKeys = null;
   private static int[] textOffsets = null;
   /**
    * Shared by all crc32 calls once built, with one entry per byte value.
    */
   private static int[] crcTable = null;
   /**
    * The eight-byte PNG file signature, checked by tintPng before it edits a buffer.
    */
   public static final byte[] pngSignature =
           new byte[]{-119, 80, 78, 71, 13, 10, 26, 10};
   /**
    * Four-byte type of the PNG palette chunk, which tintPng looks for while walking the chunks.
    */
   public static final byte[] paletteChunkType = new byte[]{80, 76, 84, 69};

   /**
    * Drops the shared image array and asks the VM to collect; any other holder of the array keeps
    * it alive.
    */
   public static final void releaseImages() {
      images = null;
      System.gc();
   }

   /**
    * Drops only the current table; the global table from loadGlobalTexts is kept.
    */
   public static final void releaseStrings() {
      stringIds = null;
      strings = null;
      System.gc();
   }

   /**
    * Reads a pack laid out as a short count, then that many unsigned-short byte sizes, then the
    * images back to back, and decodes each one with Image.createImage. One buffer sized to the
    * largest image serves every image, because createImage is told exactly how many bytes to use.
    * Unlike the other loaders, this one lets exceptions reach the caller.
    */
   public static final Image[] loadImages(String path) throws Exception {
      DataInputStream stream = new DataInputStream(
              instance.getClass().getResourceAsStream(path));
      short count = stream.readShort();
      int[] sizes = new int[count];
      Image[] result = new Image[count];
      int maxSize = 0;

      int index;
      for(index = 0; index < count; ++index) {
         sizes[index] = stream.readUnsignedShort();
         if(sizes[index] > maxSize) {
            maxSize = sizes[index];
         }
      }

      byte[] buffer = new byte[maxSize];

      for(index = 0; index < sizes.length; ++index) {
         int read = 0;
         int filled = 0;

         // read may return fewer bytes than asked, so reading repeats until the image's full size
         // is in the buffer or the stream ends.
         do {
            read = stream.read(buffer, filled, sizes[index] - filled);
            filled += read;
         } while(read != -1 && filled < sizes[index]);

         result[index] = Image.createImage(buffer, 0, sizes[index]);
      }

      stream.close();
      System.gc();
      return result;
   }

   /**
    * Loads the fixed UI pictures in order; a failure stops the remaining loads, so later fields
    * keep their earlier values, which are null at start.
    */
   public static final void loadUiImages() {
      try {
         titleImage = Image.createImage("/title.png");
         logoImage = Image.createImage("/logo.png");
         actionIconsImage = Image.createImage("/actionicons.png");
         typeIconsImage = Image.createImage("/typeicons.png");
         upDownArrowsImage = Image.createImage("/updownarrows.png");
      } catch (Exception ignored) {
      }

   }

   /**
    * Reads two indexes that later calls depend on: the image index at the head of the images
    * resource and the text table index at the head of the texts resource. Both share one try, so a
    * failure in the images part also skips the texts index.
    */
   public static final void loadIndexes() {
      try {
         imagesStream = new DataInputStream(
                 instance.getClass().getResourceAsStream("/images"));
         // Skips the leading int, which readResource treats as the length of the rest of the
         // resource.
         imagesStream.readInt();
         int imageCount = imagesStream.readUnsignedShort();
         imageEntries = new int[imageCount];

         for(int entry = 0; entry < imageCount; ++entry) {
            int id = imagesStream.readUnsignedShort();
            int size = imagesStream.readUnsignedShort();
            // size in the high half, id in the low half
            imageEntries[entry] = size << 16 | id & 0xFFFF;
         }

         // imagesData is counted from after that leading int, so image data starts past the 2-byte
         // count and the 4-byte entries; with 3 entries this is 3 * 4 + 2 = 14.
         imageDataOffset = imageCount * 4 + 2;
         imagesStream.close();
         textsStream = new DataInputStream(
                 instance.getClass().getResourceAsStream("/texts"));
         int textCount = textsStream.readUnsignedShort();
         textKeys = new byte[textCount];
         textOffsets = new int[textCount];

         // Each index record is a 1-byte text id followed by a 4-byte offset.
         for(int index = 0; index < textCount; ++index) {
            textKeys[index] = textsStream.readByte();
            textOffsets[index] = textsStream.readInt();
         }

         textsStream.close();
      } catch (Exception ignored) {
      }

   }

   /**
    * Reads a count and then that many ints into imageIds; a failure part way leaves the new array
    * partly filled.
    */
   public static final void loadImageIds() {
      try {
         DataInputStream stream = new DataInputStream(
                 instance.getClass().getResourceAsStream("/imgids"));
         int count = stream.readUnsignedShort();
         imageIds = new int[count];

         for(int index = 0; index < count; ++index) {
            imageIds[index] = stream.readInt();
         }

         stream.close();
      } catch (Exception ignored) {
      }

   }

   /**
    * Images sit back to back, so an entry starts at baseOffset plus the sizes of all entries
    * before it; sizes 100 and 250 ahead of entry 2 with base 14 give 364. The unsigned shift keeps
    * sizes above 32767 positive.
    */
   private static int offsetOf(int baseOffset, int entryIndex) {
      int offset = baseOffset;

      for(int index = 0; index < entryIndex; ++index) {
         offset += imageEntries[index] >>> 16;
      }

      return offset;
   }

   /**
    * Reads a resource that begins with an int byte count and returns the bytes that follow it, or
    * null if anything fails.
    */
   private static byte[] readResource(String path) {
      byte[] data = null;

      try {
         DataInputStream stream = new DataInputStream(
                 instance.getClass().getResourceAsStream(path));
         data = new byte[stream.readInt()];
         stream.readFully(data);
         stream.close();
      } catch (Exception ignored) {
      }

      return data;
   }

   /**
    * When all three channel percentages are 100, the bytes are decoded as they are and contrast is
    * not applied; otherwise the recoloured copy from tintPng is decoded.
    */
   public static final Image createTintedImage(byte[] data, int offset,
                                               int length, int contrast, int red, int green, int blue) {
      if(red == 100 && green == 100 && blue == 100) {
         return Image.createImage(data, offset, length);
      } else {
         byte[] tinted = tintPng(data, offset, length, contrast, red, green, blue);
         return Image.createImage(tinted, 0, tinted.length);
      }
   }

   /**
    * Builds images for each imageIds entry whose low byte equals group, finding each id's size and
    * position through imageEntries and decoding it with the given tint. slot advances for every
    * matching id even when no index entry is found, so each image keeps its id's position among
    * the group's ids and unmatched ones stay null. The array has 10 slots, and any exception ends
    * the loop while keeping the images built so far.
    */
   public static final void loadImagesById(int group, int contrast, int red, int green, int blue) {
      images = new Image[10];
      int idCount = imageIds.length;
      int slot = 0;
      if(imagesData == null) {
         imagesData = readResource("/images");
      }

      try {
         for(int idIndex = 0; idIndex < idCount; ++idIndex) {
            if((imageIds[idIndex] & 255) == group) {
               int entryCount = imageEntries.length;

               int entryIndex;
               // Linear search for the entry whose low 16 bits equal the id in the upper half of
               // imageIds[idIndex]; it stops at entryCount when none matches.
               for(entryIndex = 0; entryIndex < entryCount && imageIds[idIndex] >> 16 != (imageEntries[entryIndex] & 0xFFFF); ++entryIndex) {
               }

               if(entryIndex < entryCount) {
                  images[slot] = createTintedImage(imagesData,
                          offsetOf(imageDataOffset, entryIndex),
                          imageEntries[entryIndex] >>> 16, contrast, red, green, blue);
               }

               ++slot;
            }
         }
      } catch (Exception ignored) {
      }

   }

   /**
    * Compares pattern.length bytes of data starting at offset; the caller must make sure that many
    * bytes exist, or an ArrayIndexOutOfBoundsException is thrown.
    */
   public static final boolean matchesAt(byte[] data, int offset, byte[] pattern)
   {
      int length = pattern.length;

      for(int index = 0; index < length; ++index) {
         if(data[offset + index] != pattern[index]) {
            return false;
         }
      }

      return true;
   }

   // standard CRC-32 as used by PNG chunks
   private static long crc32(byte[] data, int offset, int length) {
      // Builds the table on first use with the reflected polynomial 0xEDB88320.
      if(crcTable == null) {
         crcTable = new int[256];

         for(int entry = 0; entry < 256; ++entry) {
            int value = entry;

            for(int bit = 8; --bit >= 0; ) {
               if((value & 1) != 0) {
                  value = 0xEDB88320 ^ value >>> 1;
               } else {
                  value >>>= 1;
               }
            }

            crcTable[entry] = value;
         }
      }

      // The register starts from all ones and takes each byte through the table, low byte first.
      int crc = -1;

      while(--length >= 0) {
         crc = crcTable[(crc ^ data[offset++]) & 255] ^ crc >>> 8;
      }

      // Masking to unsigned and XOR with all ones gives the final complemented checksum as a
      // non-negative long.
      return crc & 0xFFFFFFFFL ^ 0xFFFFFFFFL;
   }

   // copies a PNG and recolours its palette, then rewrites the PLTE checksum
   public static final byte[] tintPng(byte[] data, int offset, int length, int contrast,
                                      int red, int green, int blue) {
      // Returns null when offset does not start a PNG.
      if(!matchesAt(data, offset, pngSignature)) {
         return null;
      } else {
         // Works on a copy, so the shared imagesData is left unchanged.
         byte[] copy = new byte[length];

         for(int index = 0; index < length; ++index) {
            copy[index] = data[offset + index];
         }

         int paletteOffset = 0;
         int chunkLength = 0;
         // Chunks start after the 8-byte signature; each is a 4-byte big-endian length, a 4-byte
         // type, the data and a 4-byte CRC, hence the step of chunkLength + 12.
         int chunkOffset = 8;

         while(chunkOffset < length) {
            chunkLength = (copy[chunkOffset] << 24) + ((copy[chunkOffset + 1] & 255) << 16) +
                    ((copy[chunkOffset + 2] & 255) << 8) + (copy[chunkOffset + 3] & 255);
            if(matchesAt(copy, chunkOffset + 4, paletteChunkType)) {
               paletteOffset = chunkOffset;
               break;
            }

            chunkOffset += chunkLength + 12;
         }

         // Zero means no palette chunk was found, since any chunk found starts at 8 or later; a
         // PNG without one is returned as an unchanged copy.
         if(paletteOffset > 0) {
            int colorCount = chunkLength / 3;
            int position = paletteOffset + 8;

            for(int color = 0; color < colorCount; ++color) {
               int r = copy[position] & 255;
               int g = copy[position + 1] & 255;
               int b = copy[position + 2] & 255;
               // Each channel is stretched around 64 by the contrast percent, scaled by its own
               // percent and clamped to 0..255; red 200 with contrast 150 and red 100 gives (136 *
               // 150 / 100 + 64) * 100 / 100 = 268, which clamps to 255.
               r = ((r - 64) * contrast / 100 + 64) * red / 100;
               g = ((g - 64) * contrast / 100 + 64) * green / 100;
               b = ((b - 64) * contrast / 100 + 64) * blue / 100;
               copy[position] = (byte)Math.min(Math.max(r, 0), 255);
               copy[position + 1] = (byte)Math.min(Math.max(g, 0), 255);
               copy[position + 2] = (byte)Math.min(Math.max(b, 0), 255);
               position += 3;
            }

            // With a palette length divisible by 3, position now points at the chunk's CRC field.
            // The CRC covers type and data, starting 4 bytes into the chunk and spanning
            // chunkLength + 4 bytes, and is written back big-endian to match the edited palette.
            long crc = crc32(copy, paletteOffset + 4, chunkLength + 4);
            copy[position] = (byte)(crc >>> 24 & 255L);
            copy[position + 1] = (byte)(crc >>> 16 & 255L);
            copy[position + 2] = (byte)(crc >>> 8 & 255L);
            copy[position + 3] = (byte)(crc & 255L);
         }

         return copy;
      }
   }

   /**
    * Finds textId in textKeys, reopens the texts resource, skips to that table's offset, and reads
    * a 1-byte count followed by that many pairs of a byte id and a UTF string. When textId is not
    * in the index, the current table is left as it was.
    */
   public static final void loadTexts(int textId) {
      int count = textKeys.length;
      int index = 0;

      try {
         while(index < count) {
            if(textKeys[index] == textId) {
               break;
            }

            ++index;
         }

         if(index < count) {
            textsStream = new DataInputStream(
                    instance.getClass().getResourceAsStream("/texts"));
            // Offsets are measured from the start of the resource, index header included, because
            // the stream is freshly opened here.
            textsStream.skipBytes(textOffsets[index]);
            count = textsStream.readByte();
            stringIds = new byte[count];
            strings = new String[count];

            for(index = 0; index < count; ++index) {
               stringIds[index] = textsStream.readByte();
               strings[index] = textsStream.readUTF();
            }

            textsStream.close();
         }
      } catch (Exception ignored) {
      }

   }

   /**
    * Moves the table for text id 0 into the global fields and leaves the current table empty. Any
    * table loaded before this call is dropped.
    */
   public static final void loadGlobalTexts() {
      loadTexts(0);
      globalStringIds = stringIds;
      globalStrings = strings;
      stringIds = null;
      strings = null;
   }

   /**
    * Each record is a short id, a UTF name and a type byte, stored at the same index in the three
    * arrays.
    */
   public static final void loadObjects() {
      try {
         DataInputStream stream = new DataInputStream(
                 instance.getClass().getResourceAsStream("/objects"));
         int count = stream.readUnsignedShort();
         objectIds = new short[count];
         objectNames = new String[count];
         objectTypes = new byte[count];

         for(int index = 0; index < count; ++index) {
            objectIds[index] = stream.readShort();
            objectNames[index] = stream.readUTF();
            objectTypes[index] = stream.readByte();
         }

         stream.close();
      } catch (Exception ignored) {
      }

   }

   /**
    * Uses the same record name that saveGame writes and loadGame reads.
    */
   public static final boolean hasSavedGame() {
      return SaveStorage.exists("DDF3gamestate");
   }

   /**
    * Reads the record in exactly the order saveGame writes it: four bytes, a boolean, the flags
    * with their count, then the pinned and completed id lists, each as a short count followed by
    * shorts. Fields are assigned as they are read, so a read failure leaves the fields read so far
    * applied.
    */
   public static final void loadGame() {
      byte[] data = SaveStorage.load("DDF3gamestate");
      if(data != null) {
         try {
            DataInputStream stream = new DataInputStream(
                    new ByteArrayInputStream(data));
            GameScreen.currentLevel = stream.readByte();
            GameScreen.previousLevel = stream.readByte();
            GameScreen.lastLevel = stream.readByte();
            GameScreen.textId = stream.readByte();
            GameScreen.useGlobalText = stream.readBoolean();
            short count = stream.readShort();

            // Flag bytes go into the existing GameScreen.flags array by index rather than
            // replacing it.
            for(int flagIndex = 0; flagIndex < count; ++flagIndex) {
               GameScreen.flags[flagIndex] = stream.readByte();
            }

            // Cleared first so the loaded ids replace the current ones instead of adding to them.
            GameScreen.pinnedIds.removeAllElements();
            count = stream.readShort();

            for(int pinnedIndex = 0; pinnedIndex < count; ++pinnedIndex) {
               GameScreen.pinnedIds.addElement(
                       new Short(stream.readShort()));
            }

            GameScreen.completedIds.removeAllElements();
            count = stream.readShort();

            for(int completedIndex = 0; completedIndex < count; ++completedIndex) {
               GameScreen.completedIds.addElement(
                       new Short(stream.readShort()));
            }
         } catch (Exception ignored) {
         }

      }
   }

   /**
    * Writes the state in the order loadGame reads it, so any change to one must be mirrored in the
    * other; short counts come before the flags and before each id list.
    */
   public static final void saveGame() {
      try {
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         DataOutputStream stream = new DataOutputStream(buffer);
         stream.writeByte(GameScreen.currentLevel);
         stream.writeByte(GameScreen.previousLevel);
         stream.writeByte(GameScreen.lastLevel);
         stream.writeByte(GameScreen.textId);
         stream.writeBoolean(GameScreen.useGlobalText);
         int count = GameScreen.flags.length;
         stream.writeShort(count);

         int index;
         for(index = 0; index < count; ++index) {
            stream.writeByte(GameScreen.flags[index]);
         }

         count = GameScreen.pinnedIds.size();
         stream.writeShort(count);

         for(index = 0; index < count; ++index) {
            stream.writeShort(((Short)GameScreen.pinnedIds.elementAt(index))
                    .shortValue());
         }

         count = GameScreen.completedIds.size();
         stream.writeShort(count);

         for(index = 0; index < count; ++index) {
            stream.writeShort(((Short)GameScreen.completedIds
                    .elementAt(index)).shortValue());
         }

         SaveStorage.save("DDF3gamestate", buffer.toByteArray());
      } catch (Exception ignored) {
      }

   }

   /**
    * The settings record is a single byte from Settings.getOption, read back by loadSettings.
    */
   public static final void saveSettings() {
      try {
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         DataOutputStream stream = new DataOutputStream(buffer);
         stream.writeByte(Settings.getOption());
         SaveStorage.save("DDF3settings", buffer.toByteArray());
      } catch (Exception ignored) {
      }

   }

   public static final void loadSettings() {
      byte[] data = SaveStorage.load("DDF3settings");
      if(data != null) {
         try {
            DataInputStream stream = new DataInputStream(
                    new ByteArrayInputStream(data));
            byte option = stream.readByte();
            // Only positive options are applied, so zero or a corrupt negative value keeps the
            // current setting.
            if(option > 0) {
               Settings.setOption(option);
            }
         } catch (Exception ignored) {
         }

      }
   }

   /**
    * prepare is called only after init, once for each of the seven indices passed to it.
    */
   public static final void initSound(MIDlet midlet) {
      Settings.init(midlet, 7, 0);

      for(int index = 0; index < 7; ++index) {
         Settings.prepare(index);
      }

   }
}

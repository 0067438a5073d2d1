/*
 * Serves strings from one byte table, loaded at class initialization from a class resource,
 * through a small cache keyed by the requested offset; get and a are plain aliases of lookup.
 */
package unnamed;

import java.io.InputStream;

public class StringTable {
   static byte[] data = null;
   static String[] stringCache = new String[256];
   static int[] hashCache = new int[256];

   public static final String get(int index) {
      return lookup(index);
   }

   public static final String a(int index) {
      return lookup(index);
   }

   public static final String startsWith(String masked, int start) {
      return TextDecoder.decode(masked, start);
   }

   // The index is the offset of the string in the table; the byte before it holds its length.
   public static final synchronized String lookup(int index) {
      // 256 slots are chosen by the index's low byte, and a different index with the same low byte
      // evicts the entry. Negative indexes use their low 16 bits as the offset, so -65236 reads
      // offset 300.
      int slot = index & 255;
      if (hashCache[slot] != index) {
         hashCache[slot] = index;
         int len = index;
         if (index < 0) {
            len = index & '\uffff';
         }

         // The four-argument byte constructor gives each byte a zero high byte, so each byte
         // becomes one char.
         stringCache[slot] = (new String(data, 0, len, data[len - 1] & 255)).intern();
      }

      return stringCache[slot];
   }

   static {
      try {
         InputStream stream = null;
         Class cl = (new StringTable()).getClass();

         try {
            stream = cl.getResourceAsStream(TextDecoder.decode("{a-aievu"));
         } catch (Exception e) {
         }

         if (stream == null) {
            stream = cl.getResourceAsStream(TextDecoder.decode("{a-aievu\u00a9"));
         }

         if (stream != null) {
            // The first three bytes give the table length, high byte first.
            int totalBytes = stream.read() << 16 | stream.read() << 8 | stream.read();
            data = new byte[totalBytes];
            int offset = 0;
            // The table is XOR-masked with the low byte of its length.
            byte key = (byte)totalBytes;
            byte[] fileText = data;

            while (totalBytes != 0) {
               // read may return fewer bytes, so the loop continues from offset and unmasks only
               // the newly read range. If the resource is missing or unreadable, data stays null.
               int bytesRead = stream.read(fileText, offset, totalBytes);
               if (bytesRead == -1) {
                  break;
               }

               totalBytes -= bytesRead;
               int end = bytesRead + offset;

               for (; offset < end; ++offset) {
                  fileText[offset] ^= key;
               }
            }

            stream.close();
         }
      } catch (Exception e) {
      }

   }
}

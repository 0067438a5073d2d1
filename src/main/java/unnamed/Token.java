/*
 * Holds a chat line as HTML plus a plain value, and offers static helpers for length-prefixed
 * blocks: prefixLength writes the header that readBytes reads back, and both store the length
 * minus one.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Token
{
  private String value;
  private String html;

  /**
   * Reads a length-prefixed block; a negative first byte carries the low five
   * length bits plus the count of further length bytes.
   */
  public static byte[] readBytes(InputStream in)
    throws IOException
  {
    int read = in.read();
    if (read == -1) {
      throw new IOException("End of stream");
    }
    byte type = (byte)read;
    int length;
    if (type < 0)
    {
      length = (type & 0x1F) + 1;

      int varIntNumBytes = (type & 0x60) >>> 5;
      for (int i = 0; i < varIntNumBytes; i++) {
        // Each extra byte supplies bits from position 8i+5 upward. Header 0xA3 gives 3+1 plus one
        // more byte, and a following 2 adds 64, for 68 bytes.
        length += (in.read() << (i << 3) + 5);
      }
    }
    else
    {
      length = type + 1;
    }

    byte[] b = new byte[length];
    new DataInputStream(in).readFully(b);

    return b;
  }

  public static byte[] prefixLength(byte[] b)
  {
    byte[] lenBytes;
    int len = b.length - 1;
    if (len >= 128) {
      int bytesReq = 0;
      // Example for 201 bytes: len 200 needs one extra byte, so the header is 0xA8 (low bits 8)
      // followed by 200>>>5 = 6, which readBytes turns back into 9 + 192.
      while ((32 << (bytesReq + 1 << 3) <= len))
      {
        bytesReq++;
      }

      bytesReq++;

      lenBytes = new byte[bytesReq + 1];
      lenBytes[0] = ((byte)(0x80 | bytesReq << 5 | len & 0x1F));
      for (int i = 1; i < lenBytes.length; i++) {
        lenBytes[i] = ((byte)(len >>> 8 * (i - 1) + 5));
      }

    }
    else
    {
      // Lengths up to 128 bytes fit in one non-negative header byte.
      lenBytes = new byte[] { (byte)len };
    }

    byte[] out = new byte[lenBytes.length + b.length];
    System.arraycopy(lenBytes, 0, out, 0, lenBytes.length);
    System.arraycopy(b, 0, out, lenBytes.length, b.length);
    return out;
  }

  public String getValue()
  {
    return this.value;
  }

  public String getHtml() {
    return this.html;
  }

  public Token(String html, String finger, String ip, boolean channelflag)
  {
    this.html = html;
    this.value = ip;
  }

  public static String getErrorMessage(int code) {
    switch (code) {
    case 20845:
      return "\\\\\\";
    case 20814:
      return "ERROR while constructing tree";
    }
    return null;
  }
}

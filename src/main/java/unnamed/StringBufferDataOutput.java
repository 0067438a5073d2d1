package unnamed;

import java.io.DataOutput;
import java.io.IOException;
import java.io.UTFDataFormatException;

public class StringBufferDataOutput extends Object implements DataOutput {
   private final StringBuffer buffer; 
   
   public StringBufferDataOutput(StringBuffer buffer) {
      this.buffer = buffer;
   }
   
   public void write(int b) {
      buffer.append((char) (b & 0xFF));
   }
   
   public void write(byte[] b) throws IOException {
      write(b, 0, b.length);
   }
   
   public void write(byte[] b, int off, int len) throws IOException {
      
      for (int i = 0; i < len; i++) {
         write(b[off + i]);
      }
   }
   
   public void writeByte(int v) throws IOException {
      buffer.append((char) (v & 0xFF));
   }
   
   public void writeBytes(String s) throws IOException {
      write(s.getBytes());
   }
   
   public void writeChar(int c) throws IOException {
       buffer.append((char) c);
   }

   public void writeChars(String s) throws IOException {
      buffer.append(s);
   }
   
   public void writeDouble(double v) throws IOException {
      writeLong(Double.doubleToLongBits(v));
   }
   
   public void writeFloat(float v) throws IOException {
      writeInt(Float.floatToIntBits(v));
   }

   public void writeInt(int v) throws IOException {
      writeByte(v >>> 24);
      writeByte(v >>> 16);
      writeByte(v >>> 8);
      writeByte(v);
   }

   public void writeLong(long v) throws IOException {
      writeByte((int) (v >>> 56));
      writeByte((int) (v >>> 48));
      writeByte((int) (v >>> 40));
      writeByte((int) (v >>> 32));
      writeByte((int) (v >>> 24));
      writeByte((int) (v >>> 16));
      writeByte((int) (v >>> 8));
      writeByte((int) (v));
   }

   public void writeShort(int v) throws IOException {
      writeByte(v >>> 8);
      writeByte(v >>> 0);
   }
   
   public void writeUTF(String str) throws IOException {
      int strlen = str.length();
      int utflen = 0;
      int c, count = 0;

      for (int i = 0; i < strlen; i++) {
         c = str.charAt(i);
         if ((c >= 0x0001) && (c <= 0x007F)) {
            utflen++;
         }
         else if (c > 0x07FF) {
            utflen += 3;
         }
         else {
            utflen += 2;
         }
      }

      if (utflen > 65535) {
         throw new UTFDataFormatException(StringDecoder.decode(93) + utflen + StringDecoder.decode(119));
      }

      writeShort((utflen));
      int i = 0;
      for (i = 0; i < strlen; i++) { 
         c = str.charAt(i);
         if (!((c >= 0x0001) && (c <= 0x007F))) {
            break;
         }
         writeByte(c);
      }

      for ( ; i < strlen; i++){
         c = str.charAt(i);
         if ((c >= 0x0001) && (c <= 0x007F)) {                
            writeByte(c);
         }
         else if (c > 0x07FF) {
            writeByte(0xE0 | ((c >> 12) & 0x0F));
            writeByte(0x80 | ((c >>  6) & 0x3F));
            writeByte(0x80 | ((c >>  0) & 0x3F));
         }
         else {
             writeByte(0xC0 | ((c >>  6) & 0x1F));
             writeByte(0x80 | ((c >>  0) & 0x3F));
         }
      }
   }
   
   public void writeBoolean(boolean v) throws IOException {
      write(v ? 1 : 0);
   }
}

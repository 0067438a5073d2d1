/*
 * Keeps one TCP connection to the server on a background thread. run connects, sends a handshake
 * with the client id, and then reads length-prefixed messages until running drops. Each message is
 * decoded and first offered to handleControl; anything it does not consume goes to the listener.
 * send encodes a node and writes it with a length header. disconnect clears running and closes the
 * socket, which ends the read loop, and every failure path reaches the listener through it.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;

public class SocketClient implements Runnable {
   private Thread thread;
   private volatile boolean running;
   private long connectTime;
   private long lastActivityTime;
   private long lastTime;
   private boolean writeBlocked;
   private Socket socket;
   private InputStream input;
   private OutputStream output;
   private int localPort;
   private String localAddress;
   private final ConfigNode codec;
   private final String host;
   private final int[] ports;
   private final ConnectionListener listener;
   private long pollInterval;

   public SocketClient(ConfigNode codec, String host, int[] ports, ConnectionListener listener) {
      this.pollInterval = 60L;
      this.codec = codec;
      this.host = host;
      this.ports = ports;
      this.listener = listener;
   }

   public void setPollInterval(long pollInterval) {
      this.pollInterval = pollInterval;
   }

   public void open() {
      this.start();
   }

   public boolean isReady() {
      return this.isConnected();
   }

   public void close() {
      this.disconnect();
   }

   /**
    * A new thread is made only when none exists or the last one has ended, so repeated calls never
    * start two readers.
    */
   public synchronized void start() {
      if (this.thread == null || !this.thread.isAlive()) {
         this.thread = new Thread(this);
         this.thread.start();
      }
   }

   public synchronized boolean connect() {
      // -1 means no connection attempt was made; an already running client then counts as
      // connected and is sent the handshake again.
      int status = -1;
      if (!this.running) {
         this.lastTime = 0L;
         this.lastActivityTime = 0L;
         this.connectTime = 0L;
         this.writeBlocked = false;
         this.localPort = 0;

         try {
            // Only the first port in the array is tried.
            this.socket = new Socket(this.host, this.ports[0]);
            this.input = this.socket.getInputStream();
            this.output = this.socket.getOutputStream();
            this.localPort = this.socket.getLocalPort();
            this.localAddress = this.socket.getLocalAddress().getHostAddress();
            status = 0;
         } catch (NoRouteToHostException e) {
            AppController.appendLog(new StringBuffer(StringDecoder.decode(26443)).append(e).toString());
            status = 1;
         } catch (ConnectException e) {
            AppController.appendLog(new StringBuffer(StringDecoder.decode(26458)).append(e).toString());
            status = 2;
         } catch (IOException e) {
            e.printStackTrace();
            AppController.appendLog(new StringBuffer(StringDecoder.decode(26476)).append(e).toString());
            status = 3;
         } catch (SecurityException e) {
            e.printStackTrace();
            AppController.appendLog(new StringBuffer(StringDecoder.decode(26489)).append(e).toString());
            status = 3;
         }

         if (status == 0) {
            this.connectTime = this.lastActivityTime = System.currentTimeMillis();
            this.running = true;
         }
      }

      if (status < 0) {
         if (this.running) {
            status = 0;
         } else {
            status = 3;
         }
      }

      if (status == 0) {
         this.sendHandshake();
      } else {
         this.disconnect();
         this.listener.onConnectFailed();
      }

      return status == 0?true:false;
   }

   private final void sendHandshake() {
      ConfigNode message = this.codec.createNode(StringDecoder.decode(19824));
      // The stored client id must parse as a long; otherwise NumberFormatException leaves connect.
      message.setLong(StringDecoder.decode(19846), Long.parseLong(this.codec.getClientId()));
      this.send(message);
   }

   public boolean send(ConfigNode message) {
      if (!this.running) {
         return false;
      } else {
         try {
            this.lastActivityTime = System.currentTimeMillis();
            byte[] body = this.codec.encode(message);
            byte[] header = AppController.encodeLength(body.length);
            byte[] packet = new byte[header.length + body.length];
            System.arraycopy(header, 0, packet, 0, header.length);
            System.arraycopy(body, 0, packet, header.length, body.length);
            // When writeBlocked is set, the packet is built but not written, and the call still
            // reports true.
            if (!this.writeBlocked) {
               this.output.write(packet);
            }

            return true;
         } catch (IOException e) {
            AppController.appendLog(new StringBuffer(StringDecoder.decode(18168)).append(e).toString());
            this.disconnect();
            return false;
         }
      }
   }

   public void disconnect() {
      this.running = false;

      try {
         // The socket may be null if connecting failed; that exception is swallowed along with
         // close errors.
         this.socket.close();
      } catch (Exception e) {
         ;
      }

      try {
         this.listener.onDisconnected();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   // a negative first byte holds the low length bits and the number of further length bytes
   private static byte[] readMessage(InputStream stream) throws IOException {
      int length;
      int first = stream.read();
      if (first < 0) {
         throw new EOFException();
      }
      byte header = (byte)first;
      if (header < 0) {
         length = (header & 31) + 1;
         int byteCount = ((header & 96) >>> 5) + 1;

         for(int index = 1; index < byteCount; ++index) {
            // The shift is ((index - 1) << 3) + 5, so extra bytes supply bits from 5, 13 and 21
            // upward. Example: header 0xA3 gives 3 + 1 = 4 and two length bytes; a following byte
            // 2 adds 2 << 5, for a length of 68.
            length += stream.read() << (index - 1 << 3) + 5;
         }
      } else {
         // A non-negative header gives a length of 1 to 128.
         length = header + 1;
      }

      byte[] data = new byte[0];
      if (length > 0) {
         data = new byte[length];

         for(int index = 0; index < length; ++index) {
            int b = stream.read();
            if (b < 0) {
               throw new EOFException();
            }
            data[index] = (byte)b;
         }

         return data;
      } else {
         return data;
      }
   }

   public void run() {
      if (this.connect()) {
         while (this.running) {
            try {
               byte[] data = readMessage(this.input);
               ConfigNode message = this.codec.decode(data);
               if (!this.handleControl(message)) {
                  this.listener.onMessage(message);
               }

               // After each message the thread waits pollInterval milliseconds (60 by default); 0
               // or less reads without pausing.
               if (this.pollInterval > 0L) {
                  Thread.sleep(this.pollInterval);
               }
            } catch (Exception e) {
               if (!this.running) break; // the client itself has disconnected
               e.printStackTrace();
               // disconnect clears running, so the loop ends after logging a read or decode
               // failure.
               this.disconnect();
            }
         }

      }
   }

   private final boolean handleControl(ConfigNode message) {
      // The first flag is consumed directly. The second flag first stores a new client id from the
      // message and prints it. Both reach onControl, and any other message returns false for the
      // listener.
      if (!message.hasFlag(StringDecoder.decode(17487))) {
         if (!message.hasFlag(StringDecoder.decode(17516))) {
            return false;
         }

         this.codec.setClientId(message.getString(StringDecoder.decode(17532)));
         System.out.println(new StringBuffer(StringDecoder.decode(26425)).append(this.codec.getClientId()).toString());
      }

      this.listener.onControl();
      return true;
   }

   public boolean isConnected() {
      return this.thread != null && this.running?true:false;
   }

   /** Sends a message the game-window framework made. */
   public boolean send(Request message) {
      // The cast requires the Request to be a ConfigNode, or a ClassCastException is thrown.
      return send((ConfigNode) message);
   }
}

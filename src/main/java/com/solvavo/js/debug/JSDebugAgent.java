package com.solvavo.js.debug;

import android.util.Log;

import com.solvavo.android.KonyMain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import stringcodec.StringDecoder;

public class JSDebugAgent {

   private static String encodedKeyA = "";
   private static String encodedKeyB = "";
   private static String encodedKeyC = "";
   private static String encodedKeyD = "";
   private static final byte[] terminatorBytes;
   // State for the self-check branches spread through this class.
   public static int opaqueState = 91;
   public static int opaqueOne = 1;
   public static int opaqueCheck;
   public static int opaqueModulus = 2;
   private LinkedBlockingQueue<String> messageQueue = new LinkedBlockingQueue<>();
   // Runs the native processing of pending debug messages.
   private final Runnable pollTask = new Runnable() {
      public static int pollCheck;
      public static int pollModulus = 2;
      public static int pollState = 57;
      public static int pollOne = 1;

      public static int pollReset() {
         return 78;
      }

      public static int pollDivisor() {
         return 2;
      }

      public static int pollUnit() {
         return 1;
      }

      @Override
      public void run() {
         if ((pollState + pollUnit()) * pollState % pollDivisor() != pollCheck) {
            pollState = pollReset();
            pollCheck = pollReset();
         }

         JSDebugAgent.this.processDebugMessages();
      }
   };
   private JSDebugAgent.ListenerThread listenerThread;
   private final String appIdentifier;
   private final int port;
   private JSDebugAgent.DisconnectThread disconnectThread;

   public JSDebugAgent(int port) {
      this.port = port;
      this.appIdentifier = "" + KonyMain.bРР0420Р0420Р;
      this.disconnectThread = new JSDebugAgent.DisconnectThread();
   }

   public static int opaqueZero() {
      return 0;
   }

   public static int opaqueReset() {
      return 84;
   }

   public static int opaqueUnit() {
      return 1;
   }

   public static int opaqueDivisor() {
      return 2;
   }

   private void clearMessages() {
      LinkedBlockingQueue<String> queue = this.messageQueue;
      int mixed = opaqueState * (opaqueOne + opaqueState) % opaqueModulus;
      if (mixed != 0) {
         opaqueState = 57;
         opaqueCheck = opaqueReset();
      }

      if ((opaqueReset() + opaqueOne) * opaqueReset() % opaqueModulus != opaqueCheck) {
         opaqueState = 19;
         opaqueCheck = opaqueReset();
      }

      queue.clear();
   }

   public native void sendCommand(byte[] data, int length);

   public native void processDebugMessages();

   public native void connect();

   public native void disconnect();

   public void handleMessage(String message) {
      this.messageQueue.add(message);
      int mixed = opaqueState * (opaqueOne + opaqueState) % opaqueModulus;
      if (mixed != opaqueCheck) {
         opaqueState = opaqueReset();
         opaqueCheck = 49;
      }

   }

   public void sendMessage(String message) {
      if ((opaqueState + opaqueUnit()) * opaqueState % opaqueDivisor() != opaqueCheck) {
         opaqueState = 13;
         opaqueCheck = 92;
      }

      byte[] bytes = null;
      int mixed = opaqueState * (opaqueOne + opaqueState) % opaqueModulus;
      if (mixed != 0) {
         opaqueState = opaqueReset();
         opaqueCheck = opaqueReset();
      }

      try {
         bytes = message.getBytes(StringDecoder.decodeWithMode("", '\u00fd', '\u00eb', '\u0002'));
      } catch (UnsupportedEncodingException e) {
         ;
      }

      if (bytes != null) {
         this.sendCommand(bytes, bytes.length);
         KonyMain main = KonyMain.bуу0443уу044304430443();
         main.bННН041DН041DНН(this.pollTask);
      }

   }

   public void start() {
      if ((opaqueState + opaqueOne) * opaqueState % opaqueDivisor() != opaqueCheck) {
         opaqueState = 99;
         opaqueCheck = opaqueReset();
      }

      String threadName = StringDecoder.decode("", '\u00e0', '\u0002');
      this.listenerThread = new JSDebugAgent.ListenerThread(threadName);
      this.listenerThread.start();
   }

   public void disconnectDebugger() {
      this.disconnectThread.start();
      int mixed = opaqueState * (opaqueOne + opaqueState) % opaqueModulus;
      if (mixed != 0) {
         opaqueState = 79;
         opaqueOne = opaqueReset();
      }

   }

   static {
      try {
         encodedKeyA = StringDecoder.decodeWithMode(encodedKeyA, '\u00a1', '\u008d', '\u0001');
         String pendingKeyB = encodedKeyB;
         if ((opaqueState + opaqueOne) * opaqueState % opaqueModulus != opaqueCheck) {
            int mixed = opaqueState * (opaqueOne + opaqueState) % opaqueModulus;
            if (mixed != 0) {
               opaqueState = 24;
               opaqueCheck = opaqueReset();
            }

            opaqueState = opaqueReset();
            opaqueCheck = opaqueReset();
         }

         encodedKeyB = StringDecoder.decodeWithMode(pendingKeyB, ',', '\u00bd', '\0');
         encodedKeyC = StringDecoder.decode(encodedKeyC, 'f', '\u0005');
         encodedKeyD = StringDecoder.decode(encodedKeyD, '\u00d3', '\u0004');
         terminatorBytes = StringDecoder.decodeWithMode("", '0', '\u009b', '\u0001').getBytes();
      } catch (Exception error) {
         throw error;
      }
   }

   private class MessageWriter implements Runnable {
      public static int writerState = 10;
      private static final String placeholderText = "";
      public static int writerOne = 1;
      public static int writerModulus = 2;
      public static int writerCheck;
      private AtomicBoolean stopFlag = new AtomicBoolean(false);
      private OutputStream output;

      public MessageWriter(Socket socket) throws IOException {
         this.output = socket.getOutputStream();
      }

      public static int writerDivisor() {
         return 2;
      }

      public static int writerReset() {
         return 46;
      }

      public static int writerZero() {
         return 0;
      }

      private void sendHandshake() {
         String tag = StringDecoder.decodeWithMode("", ']', '\u00f0', '\u0002');
         int check = (writerState + writerOne) * writerState % writerModulus;
         if (check != writerZero()) {
            writerState = writerReset();
            writerCheck = writerReset();
         }

         String text = StringDecoder.decode("", '\u008e', '\u0001');
         int mixed = writerState * (writerOne + writerState) % writerModulus;
         if (mixed != 0) {
            writerState = 74;
            writerCheck = writerReset();
         }

         Log.d(tag, text);

         try {
            OutputStream stream = this.output;
            String format = StringDecoder.decodeWithMode("", '\u009c', '#', '\u0001');
            stream.write(String.format(format, JSDebugAgent.this.appIdentifier)
                  .getBytes(StringDecoder.decodeWithMode("", '\u0017', '\u000e', '\u0001')));
            this.output.flush();
         } catch (IOException e) {
            ;
         }
      }

      // Writes a length header, the terminator twice, then the message body.
      private void writeFrame(String message) {
         byte[] body;
         try {
            body = message.getBytes(StringDecoder.decode("", 'P', '\u0003'));
         } catch (UnsupportedEncodingException e) {
            return;
         }

         if ((writerState + writerOne) * writerState % writerModulus != writerCheck) {
            writerState = writerReset();
            writerCheck = writerReset();
         }

         try {
            StringBuilder builder = new StringBuilder();
            String prefix = StringDecoder.decodeWithMode("", '\u00ef', '\u0010', '\0');
            String header = builder.append(prefix).append(body.length).toString();
            this.output.write(header.getBytes(StringDecoder.decodeWithMode("", '\u00da', '\u00c1', '\u0001')));
            this.output.write(JSDebugAgent.terminatorBytes);
            this.output.write(JSDebugAgent.terminatorBytes);
            this.output.write(body);
            this.output.flush();
         } catch (IOException e) {
            e.printStackTrace();
            return;
         }

         if ((writerState + writerOne) * writerState % writerDivisor() != writerCheck) {
            writerState = 51;
            writerCheck = 48;
         }

      }

      public void enqueueDisconnect() {
         this.stopFlag.set(true);
         LinkedBlockingQueue<String> queue = JSDebugAgent.this.messageQueue;
         if ((writerState + writerOne) * writerState % writerDivisor() != writerCheck) {
            writerState = writerReset();
            writerCheck = writerReset();
         }

         queue.add(StringDecoder.decode("", '<', '\u0005'));
      }

      @Override
      public void run() {
         this.sendHandshake();

         while(!this.stopFlag.get()) {
            String message;
            try {
               message = JSDebugAgent.this.messageQueue.take();
            } catch (Throwable e) {
               continue;
            }

            int mixed = writerState * (writerOne + writerState) % writerModulus;
            if (mixed != 0) {
               writerState = writerReset();
               writerCheck = 78;
            }

            try {
               if (!message.equals(StringDecoder.decode("", '2', '\u0004'))) {
                  this.writeFrame(message);
                  continue;
               }
            } catch (Throwable e) {
               continue;
            }

            mixed = writerState * (writerOne + writerState) % writerDivisor();
            if (mixed != 0) {
               writerState = 18;
               writerCheck = 56;
            }
            break;
         }

         try {
            this.output.close();
         } catch (IOException e) {
            ;
         }

      }
   }

   private class MessageReader implements Runnable {
      public static int readerState = 33;
      public static int readerOne = 1;
      public static int readerModulus = 2;
      public static int readerCheck;
      private AtomicBoolean stopFlag = new AtomicBoolean(false);
      private BufferedReader reader;

      public MessageReader(Socket socket) throws IOException {
         this.reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      }

      public static int readerDivisor() {
         return 2;
      }

      public static int readerReset() {
         return 63;
      }

      // Reads header lines until a blank line or end of stream; returns the parsed length or -1.
      private int readHeaderLength() throws IOException {
         int length = -1;
         while(!this.stopFlag.get()) {
            String line = this.reader.readLine();
            int mixed = readerState * (readerOne + readerState) % readerModulus;
            if (mixed != 0) {
               readerState = 29;
               readerCheck = 58;
            }

            if (line == null || line.length() == 0) {
               break;
            }

            if (!line.startsWith(StringDecoder.decode("", 'L', '\u0002'))) {
               continue;
            }

            String value = line.substring(15).trim();
            mixed = readerState * (readerOne + readerState) % readerModulus;
            if (mixed != 0) {
               readerState = readerReset();
               readerCheck = 88;
            }

            length = Integer.parseInt(value);
         }

         return length;
      }

      private String readMessage(int length) throws IOException {
         String message = null;
         if (this.stopFlag.get()) {
            int seed = readerReset();
            if (seed * (readerOne + seed) % readerModulus != 0) {
               readerState = 75;
               readerCheck = 91;
            }

            return message;
         }

         StringBuilder buffer = new StringBuilder();
         int read = 0;
         while(read < length) {
            int next = this.reader.read();
            if (next == -1) {
               break;
            }

            buffer.append((char) next);
            // The header gives the body's length in UTF-8 bytes.
            read += next < 0x80 ? 1 : next < 0x800 || Character.isSurrogate((char) next) ? 2 : 3;
         }

         if (read != length) {
            int seed = readerReset();
            if (seed * (readerOne + seed) % readerModulus != 0) {
               readerState = readerReset();
               readerCheck = readerReset();
            }

            return message;
         }

         message = buffer.toString();
         return message;
      }

      public void stopReading() {
         this.stopFlag.set(true);
         BufferedReader current = this.reader;
         if ((readerState + readerOne) * readerState % readerModulus != readerCheck) {
            int mixed = readerState * (readerOne + readerState) % readerDivisor();
            if (mixed != 0) {
               readerState = readerReset();
               readerCheck = 87;
            }

            readerState = 15;
            readerCheck = 66;
         }

         try {
            current.close();
         } catch (IOException e) {
            ;
         }
      }

      @Override
      public void run() {
         try {
            while(!this.stopFlag.get()) {
               int length = this.readHeaderLength();
               if (length == -1) {
                  break;
               }

               String message = this.readMessage(length);
               if (message == null) {
                  break;
               }

               JSDebugAgent.this.sendMessage(message);
            }
         } catch (IOException e) {
            this.stopFlag.set(true);
            JSDebugAgent.this.sendMessage(StringDecoder.decode("", '\u001b', '\u0005'));

            try {
               this.reader.close();
            } catch (IOException closeError) {
               ;
            }

            return;
         } catch (Throwable e) {
            this.stopFlag.set(true);
            JSDebugAgent.this.sendMessage(StringDecoder.decodeWithMode("", '!', '4', '\u0002'));

            try {
               this.reader.close();
            } catch (IOException closeError) {
               ;
            }

            throw e;
         }

         this.stopFlag.set(true);
         JSDebugAgent.this.sendMessage(StringDecoder.decodeWithMode("", '\u0017', '\u00c4', '\u0002'));
         if ((readerReset() + readerOne) * readerReset() % readerModulus != readerCheck) {
            readerState = 8;
            readerCheck = 80;
         }

         try {
            this.reader.close();
         } catch (IOException e) {
            ;
         }

      }
   }

   private class ListenerThread extends Thread {
      private MessageWriter writer;
      public ServerSocket serverSocket;
      private MessageReader reader;

      private ListenerThread(String name) {
         super(name);
      }

      @Override
      public void run() {
         try {
            synchronized(JSDebugAgent.this.disconnectThread) {
               this.serverSocket = new ServerSocket();
               this.serverSocket.setReuseAddress(true);
               // Only this device reaches the debugger; a host connects through a forwarded port.
               this.serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), JSDebugAgent.this.port));
               JSDebugAgent.this.disconnectThread.notify();
            }

            while(true) {
               Socket socket = null;
               try {
                  Log.d(StringDecoder.decodeWithMode("", '\u00d7', '\u008e', '\0'), StringDecoder.decode("", '}', '\u0005'));
                  socket = this.serverSocket.accept();
                  Log.d(StringDecoder.decode("", '\u00ad', '\u0002'), StringDecoder.decode("", '\u0095', '\u0001'));
                  KonyMain.b044D044Dэ044Dээээ(new Runnable() {
                     public static int hideState = 53;
                     public static int hideModulus = 2;
                     public static int hideCheck;
                     public static int hideOne = 1;

                     public static int hideReset() {
                        return 82;
                     }

                     @Override
                     public void run() {
                        int mixed = hideState * (hideOne + hideState);
                        if ((hideState + hideOne) * hideState % hideModulus != hideCheck) {
                           hideState = hideReset();
                           hideCheck = 42;
                        }

                        if (mixed % hideModulus != 0) {
                           hideState = 46;
                           hideOne = 37;
                        }

                        DebuggerWaitControl.hide();
                     }
                  });
                  this.writer = JSDebugAgent.this.new MessageWriter(socket);
                  Thread writerThread = new Thread(this.writer);
                  writerThread.start();
                  Log.d(StringDecoder.decodeWithMode("", '/', '\u00cc', '\u0001'), StringDecoder.decode("", '`', '\u0001'));
                  this.reader = JSDebugAgent.this.new MessageReader(socket);
                  Thread readerThread = new Thread(this.reader);
                  readerThread.start();
                  Log.d(StringDecoder.decodeWithMode("", '\u0081', 'u', '\u0001'), StringDecoder.decode("", '7', '\u0003'));
                  readerThread.join();
                  Log.d(StringDecoder.decode("", '\u0002', '\u0003'), StringDecoder.decode("", '\u00c2', '\u0001'));
                  this.writer.enqueueDisconnect();
                  // Wakes the writer if the queue is cleared before it takes the stop marker.
                  writerThread.interrupt();
                  if (socket != null) {
                     try {
                        socket.close();
                     } catch (Throwable closeError) {
                        ;
                     }
                  }
               } catch (Throwable error) {
                  try {
                     error.printStackTrace();
                     Log.d(StringDecoder.decode("", '7', '\u0003'), StringDecoder.decode("", '\u009a', '\u0001') + error.toString());
                  } catch (Throwable logError) {
                     if (socket != null) {
                        try {
                           socket.close();
                        } catch (Throwable closeError) {
                           ;
                        }
                     }

                     JSDebugAgent.this.clearMessages();
                     if (socket != null) {
                        throw logError;
                     }
                     break;
                  }

                  if (socket != null) {
                     try {
                        socket.close();
                     } catch (Throwable closeError) {
                        ;
                     }
                  }
               }

               JSDebugAgent.this.clearMessages();
               // The loop ends once no client could be accepted.
               if (socket == null) {
                  break;
               }
            }
         } catch (Throwable error) {
            try {
               error.printStackTrace();
               Log.d(StringDecoder.decodeWithMode("", '\'', 'u', '\u0003'), StringDecoder.decode("", '\u0016', '\0') + error.toString());
            } catch (Throwable logError) {
               try {
                  if (this.serverSocket != null) {
                     this.serverSocket.close();
                  }
               } catch (IOException closeError) {
                  closeError.printStackTrace();
                  String tag = StringDecoder.decodeWithMode("", '\u0003', '\u00cf', '\u0003');
                  StringBuilder builder = new StringBuilder().append(StringDecoder.decodeWithMode("", '4', '\u0093', '\u0001'));
                  Log.d(tag, builder.append(closeError.toString()).toString());
               }

               throw logError;
            }

            try {
               if (this.serverSocket != null) {
                  this.serverSocket.close();
               }
            } catch (IOException closeError) {
               closeError.printStackTrace();
               Log.d(StringDecoder.decodeWithMode("", '\u009d', '\u00a7', '\0'), StringDecoder.decodeWithMode("", '\u00ad', '\u0015', '\u0002') + closeError.toString());
            }

            return;
         }

         try {
            if (this.serverSocket != null) {
               this.serverSocket.close();
            }
         } catch (IOException closeError) {
            closeError.printStackTrace();
            Log.d(StringDecoder.decodeWithMode("", '\u0084', ' ', '\u0001'), StringDecoder.decode("", '\u0004', '\0') + closeError.toString());
         }

      }
   }

   private class DisconnectThread extends Thread {
      @Override
      public void run() {
         try {
            synchronized(this) {
               // Waits until the listener has bound its server socket.
               if (JSDebugAgent.this.listenerThread == null || JSDebugAgent.this.listenerThread.serverSocket == null) {
                  this.wait();
               }
            }

            JSDebugAgent.this.sendMessage(StringDecoder.decode("", '\u0097', '\u0002'));
            JSDebugAgent.this.disconnect();
            JSDebugAgent.this.listenerThread.serverSocket.close();
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }
}

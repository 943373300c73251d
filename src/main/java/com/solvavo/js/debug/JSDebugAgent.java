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
   private LinkedBlockingQueue<String> messageQueue = new LinkedBlockingQueue<>();
   // Runs the native processing of pending debug messages.
   private final Runnable pollTask = new Runnable() {
      @Override
      public void run() {
         JSDebugAgent.this.processDebugMessages();
      }
   };
   private JSDebugAgent.ListenerThread listenerThread;
   private final String appIdentifier;
   private final int port;
   private JSDebugAgent.DisconnectThread disconnectThread;

   public JSDebugAgent(int port) {
      this.port = port;
      this.appIdentifier = "" + KonyMain.appID;
      this.disconnectThread = new JSDebugAgent.DisconnectThread();
   }

   private void clearMessages() {
      this.messageQueue.clear();
   }

   public native void sendCommand(byte[] data, int length);

   public native void processDebugMessages();

   public native void connect();

   public native void disconnect();

   public void handleMessage(String message) {
      this.messageQueue.add(message);
   }

   public void sendMessage(String message) {
      byte[] bytes = null;

      try {
         bytes = message.getBytes(StringDecoder.decodeWithMode("", '\u00fd', '\u00eb', '\u0002'));
      } catch (UnsupportedEncodingException e) {
         ;
      }

      if (bytes != null) {
         this.sendCommand(bytes, bytes.length);
         KonyMain main = KonyMain.getActivityContext();
         main.runOnVMThread(this.pollTask);
      }

   }

   public void start() {
      String threadName = StringDecoder.decode("", '\u00e0', '\u0002');
      this.listenerThread = new JSDebugAgent.ListenerThread(threadName);
      this.listenerThread.start();
   }

   public void disconnectDebugger() {
      this.disconnectThread.start();
   }

   static {
      encodedKeyA = StringDecoder.decodeWithMode(encodedKeyA, '\u00a1', '\u008d', '\u0001');
      encodedKeyB = StringDecoder.decodeWithMode(encodedKeyB, ',', '\u00bd', '\0');
      encodedKeyC = StringDecoder.decode(encodedKeyC, 'f', '\u0005');
      encodedKeyD = StringDecoder.decode(encodedKeyD, '\u00d3', '\u0004');
      terminatorBytes = StringDecoder.decodeWithMode("", '0', '\u009b', '\u0001').getBytes();
   }

   private class MessageWriter implements Runnable {
      private AtomicBoolean stopFlag = new AtomicBoolean(false);
      private OutputStream output;

      public MessageWriter(Socket socket) throws IOException {
         this.output = socket.getOutputStream();
      }

      private void sendHandshake() {
         String tag = StringDecoder.decodeWithMode("", ']', '\u00f0', '\u0002');
         String text = StringDecoder.decode("", '\u008e', '\u0001');
         Log.d(tag, text);

         try {
            String format = StringDecoder.decodeWithMode("", '\u009c', '#', '\u0001');
            this.output.write(String.format(format, JSDebugAgent.this.appIdentifier)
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

      }

      public void enqueueDisconnect() {
         this.stopFlag.set(true);
         JSDebugAgent.this.messageQueue.add(StringDecoder.decode("", '<', '\u0005'));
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

            try {
               if (!message.equals(StringDecoder.decode("", '2', '\u0004'))) {
                  this.writeFrame(message);
                  continue;
               }
            } catch (Throwable e) {
               continue;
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
      private AtomicBoolean stopFlag = new AtomicBoolean(false);
      private BufferedReader reader;

      public MessageReader(Socket socket) throws IOException {
         this.reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      }

      // Reads header lines until a blank line or end of stream; returns the parsed length or -1.
      private int readHeaderLength() throws IOException {
         int length = -1;
         while(!this.stopFlag.get()) {
            String line = this.reader.readLine();
            if (line == null || line.length() == 0) {
               break;
            }

            if (!line.startsWith(StringDecoder.decode("", 'L', '\u0002'))) {
               continue;
            }

            String value = line.substring(15).trim();
            length = Integer.parseInt(value);
         }

         return length;
      }

      private String readMessage(int length) throws IOException {
         String message = null;
         if (this.stopFlag.get()) {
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
            return message;
         }

         message = buffer.toString();
         return message;
      }

      public void stopReading() {
         this.stopFlag.set(true);
         try {
            this.reader.close();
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
                  KonyMain.runOnMainThread(new Runnable() {
                     @Override
                     public void run() {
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

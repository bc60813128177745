/*
 * Owns one socket. connnect opens it within the session timeout and starts a reader thread that
 * passes each message read to the ReceiveHandler, while send writes raw bytes from any thread. The
 * volatile mClosed flag is shared by the reader, send and close, and it decides whether a socket
 * failure reaches onClosed. setAddress must be called before connnect.
 */
package com.wellebex.message.net;

import com.wellebex.message.HsSdkMessage;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * One TCP connection of a session. A daemon thread reads frames and hands them to the handler;
 * when the peer closes or the socket fails the handler's onClosed runs once.
 */
public class TcpConnection {
    public interface ReceiveHandler {
        void onReceive(HsSdkMessage msg);

        void onClosed(TcpConnection connection);
    }

    private final HsH5SessionBase mSession;
    private InetSocketAddress mAddress;
    private ReceiveHandler mHandler;
    private Socket mSocket;
    private OutputStream mOut;
    /**
     * Volatile because close() may run on any thread while the reader loop and send read it.
     */
    private volatile boolean mClosed;

    public TcpConnection(HsH5SessionBase session) {
        mSession = session;
    }

    public void setAddress(InetSocketAddress address) {
        mAddress = address;
    }

    public void setHandler(ReceiveHandler handler) {
        mHandler = handler;
    }

    /**
     * Connects within the session's timeout and starts the reader; false when the server cannot
     * be reached.
     */
    public boolean connnect() {
        try {
            Socket socket = new Socket();
            socket.setTcpNoDelay(true);
            // The timeout is in milliseconds; any connect failure, including a null address, lands
            // in the catch below and returns false.
            socket.connect(mAddress, mSession.getSessionSettings().getTimeout());
            mSocket = socket;
            mOut = socket.getOutputStream();
        } catch (Exception e) {
            System.out.println("connect " + mAddress + " failed: " + e);
            return false;
        }
        final DataInputStream in;
        try {
            in = new DataInputStream(new BufferedInputStream(mSocket.getInputStream()));
        } catch (IOException e) {
            // Without this the connected socket would stay open with no reader.
            close();
            return false;
        }
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!mClosed) {
                        HsSdkMessage msg = HsSdkMessage.read(in);
                        if (mHandler != null) {
                            mHandler.onReceive(msg);
                        }
                    }
                } catch (IOException e) {
                    // closed by the peer or by close()
                }
                // Only an unexpected end reaches onClosed: after close() mClosed is already true,
                // so a local close stays silent, while a peer close or a failed send is reported
                // once.
                boolean wasOpen = !mClosed;
                close();
                if (wasOpen && mHandler != null) {
                    mHandler.onClosed(TcpConnection.this);
                }
            }
        }, "TcpConnection-" + mAddress);
        // Daemon, so the reader thread alone does not keep the JVM running.
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    public boolean send(byte[] data) {
        OutputStream out = mOut;
        if (out == null || mClosed) {
            return false;
        }
        try {
            // Locking on the connection keeps concurrent sends from interleaving their bytes.
            synchronized (this) {
                out.write(data);
                out.flush();
            }
            return true;
        } catch (IOException e) {
            // the reader sees the broken socket and reports the connection as closed
            closeSocket();
            return false;
        }
    }

    public void close() {
        // The flag is set before the socket closes, so the reader treats its resulting IOException
        // as a local close.
        mClosed = true;
        closeSocket();
    }

    private void closeSocket() {
        try {
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }
}

/*
 * Runs one background accept thread at a time: start creates it only when none exists, and stop
 * closes its server socket. Closing that socket makes the blocking accept throw, which ends the
 * loop in run. The accept thread also reads each connection itself, so peers are served strictly
 * one after another. Every result reaches the caller only through messages posted to the handler
 * given to the constructor.
 */
package com.fennetor.proton;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * RFCOMM server the Bluetooth tester sends its results to. Each connection is reported to the
 * handler as MESSAGE_STATE_CHANGE with arg1 STATE_CONNECTED, each chunk read as MESSAGE_READ
 * (arg1 the byte count, obj the bytes), and the peer closing it as MESSAGE_TOAST; then the
 * server waits for the next connection.
 */
public class BluetoothProtonService implements Constants {
    private static final String TAG = "BluetoothProtonService";
    private static final String NAME = "ProtonMobile";
    // Serial Port Profile
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_CONNECTED = 3;

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    /**
     * Non-null from start until stop. Both methods are synchronized and are the only writers of
     * this field, so at most one listener is started through them at a time.
     */
    private AcceptThread mAcceptThread;

    public BluetoothProtonService(Context context, Handler handler) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mHandler = handler;
    }

    public synchronized void start() {
        if (mAcceptThread == null) {
            mAcceptThread = new AcceptThread();
            mAcceptThread.start();
        }
    }

    public synchronized void stop() {
        if (mAcceptThread != null) {
            // The thread is not joined. It ends once accept fails on the closed socket.
            mAcceptThread.cancel();
            mAcceptThread = null;
        }
    }

    private class AcceptThread extends Thread {
        private BluetoothServerSocket mServerSocket;

        public void run() {
            try {
                // Registers a service record under NAME and MY_UUID. A peer asking for that UUID
                // reaches accept below.
                mServerSocket = mAdapter.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
                while (true) {
                    // Blocks until a peer connects. Receive returns only when that peer's stream
                    // ends, so a second peer waits until then.
                    BluetoothSocket socket = mServerSocket.accept();
                    receive(socket);
                }
            } catch (IOException | SecurityException e) {
                // SecurityException: Bluetooth use is not granted to the app
                Log.d(TAG, "server stopped: " + e.getMessage());
            }
        }

        private void receive(BluetoothSocket socket) {
            mHandler.obtainMessage(MESSAGE_STATE_CHANGE, STATE_CONNECTED, -1).sendToTarget();
            try {
                InputStream in = socket.getInputStream();
                byte[] buffer = new byte[1024];
                // Read returns -1 at the end of the stream. The > 0 test also stops on 0.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    // The buffer is reused by the next read, so each chunk gets its own array. For
                    // example, a 300-byte read posts a 300-byte array with arg1 300.
                    byte[] chunk = new byte[n];
                    System.arraycopy(buffer, 0, chunk, 0, n);
                    mHandler.obtainMessage(MESSAGE_READ, n, -1, chunk).sendToTarget();
                }
            } catch (IOException e) {
                Log.d(TAG, "connection lost: " + e.getMessage());
            }
            // Reached both after a normal end and after a read error, so the socket is always
            // closed.
            try {
                socket.close();
            } catch (IOException e) {
                Log.d(TAG, "close: " + e.getMessage());
            }
            mHandler.obtainMessage(MESSAGE_TOAST).sendToTarget();
        }

        void cancel() {
            try {
                // Null when cancel runs before run has created the socket, or when listening
                // failed.
                if (mServerSocket != null) {
                    mServerSocket.close();
                }
            } catch (IOException e) {
                Log.d(TAG, "close: " + e.getMessage());
            }
        }
    }
}

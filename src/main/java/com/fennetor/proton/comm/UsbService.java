/*
 * Started from onCreate, which registers the receiver and searches for a meter. findMeter takes
 * the first matching device and either opens it or asks for permission, whose answer comes back to
 * the receiver. openDevice claims interface 0, picks the bulk endpoints and starts a reader
 * thread. The receiver, on the main thread, and the reader thread share the connection field,
 * which tells the reader when to stop. Bound clients reach the service through UsbBinder, then
 * call setHandler and write.
 */
package com.fennetor.proton.comm;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * Talks to a USB meter: finds it among the attached devices by its vendor and product ids, asks
 * for permission, opens it, sends commands with bulk transfers and reads its answers with
 * requests on the bulk IN endpoint. Received text goes to the
 * handler as message 0; the state is announced with the com.felhr.usbservice.* broadcasts.
 */
public class UsbService extends Service {
    public static final String ACTION_USB_PERMISSION_GRANTED = "com.felhr.usbservice.USB_PERMISSION_GRANTED";
    public static final String ACTION_USB_PERMISSION_NOT_GRANTED = "com.felhr.usbservice.USB_PERMISSION_NOT_GRANTED";
    public static final String ACTION_NO_USB = "com.felhr.usbservice.NO_USB";
    public static final String ACTION_USB_DISCONNECTED = "com.felhr.usbservice.USB_DISCONNECTED";
    public static final String ACTION_USB_NOT_SUPPORTED = "com.felhr.usbservice.USB_NOT_SUPPORTED";
    /**
     * Delivered only to this app's package, through the explicit package set in findMeter.
     */
    private static final String ACTION_USB_PERMISSION = "com.fennetor.proton.USB_PERMISSION";
    public static final int MESSAGE_FROM_SERIAL_PORT = 0;
    /**
     * Milliseconds allowed for each bulk write.
     */
    private static final int TIMEOUT = 200;

    /** Meter types by USB vendor id and product id. */
    private static final int[][] METER_IDS = {
            { 0x10C4, 0xEA60 },  // TM203: Silicon Labs CP210x bridge
            { 0x1A86, 0xE008 },  // UT382: WCH CH9325 bridge
            { 0x0403, 0x6001 },  // FLUKE-1654B: FTDI FT232 cable
    };
    /**
     * Parallel to METER_IDS. For example, vendor 0x1A86 with product 0xE008 matches row 1 and
     * gives "UT382".
     */
    private static final String[] METER_TYPES = { "TM203", "UT382", "FLUKE-1654B" };

    /**
     * Reads true from onCreate until onDestroy of the latest instance.
     */
    public static boolean SERVICE_CONNECTED = false;

    /**
     * Set by findMeter when a device matches. Reset to "None" only by the final receiver of the
     * disconnect broadcast.
     */
    public String usbMeterType = "None";

    private final IBinder binder = new UsbBinder();
    /**
     * Null until setHandler; while it is null, received data is dropped.
     */
    private Handler mHandler;
    private UsbManager usbManager;
    private UsbDevice device;
    /**
     * Also tells the reader thread whether it should go on: the reader compares this field with
     * the connection it was started for.
     */
    private UsbDeviceConnection connection;
    private UsbEndpoint endpointIn;
    private UsbEndpoint endpointOut;

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    openDevice();
                } else {
                    sendBroadcast(new Intent(ACTION_USB_PERMISSION_NOT_GRANTED));
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                // Searches on attach only when no device is open, so a second device plugged in
                // does not replace the open meter.
                if (connection == null) {
                    findMeter();
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                closeDevice();
                // The receivers name the unplugged meter; the type is cleared once they are done.
                sendOrderedBroadcast(new Intent(ACTION_USB_DISCONNECTED), null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        usbMeterType = "None";
                    }
                }, null, 0, null, null);
            }
        }
    };

    public class UsbBinder extends Binder {
        public UsbService getService() {
            return UsbService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SERVICE_CONNECTED = true;
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(usbReceiver, filter);
        // Finds a meter already plugged in when the service starts. Later ones arrive through the
        // attach broadcast.
        findMeter();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeDevice();
        unregisterReceiver(usbReceiver);
        SERVICE_CONNECTED = false;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void write(byte[] data) {
        // Data is dropped with no error when no device is open or no bulk OUT endpoint was found.
        // The transfer result is ignored.
        if (connection != null && endpointOut != null) {
            connection.bulkTransfer(endpointOut, data, data.length, TIMEOUT);
        }
    }

    private void findMeter() {
        HashMap<String, UsbDevice> devices = usbManager.getDeviceList();
        // No devices at all gives NO_USB. Devices with none matching give NOT_SUPPORTED after the
        // loop.
        if (devices.isEmpty()) {
            sendBroadcast(new Intent(ACTION_NO_USB));
            return;
        }
        // Takes the first match in the map's iteration order and returns at once, so only one
        // meter is handled.
        for (UsbDevice d : devices.values()) {
            for (int i = 0; i < METER_IDS.length; i++) {
                if (d.getVendorId() == METER_IDS[i][0] && d.getProductId() == METER_IDS[i][1]) {
                    device = d;
                    usbMeterType = METER_TYPES[i];
                    if (usbManager.hasPermission(d)) {
                        openDevice();
                    } else {
                        // Mutable because the system adds EXTRA_PERMISSION_GRANTED to this intent
                        // when it answers.
                        PendingIntent pi = PendingIntent.getBroadcast(this, 0,
                                new Intent(ACTION_USB_PERMISSION).setPackage(getPackageName()),
                                PendingIntent.FLAG_MUTABLE);
                        usbManager.requestPermission(d, pi);
                    }
                    return;
                }
            }
        }
        sendBroadcast(new Intent(ACTION_USB_NOT_SUPPORTED));
    }

    private void openDevice() {
        connection = usbManager.openDevice(device);
        // Covers both a failed open (null) and a device with no interfaces.
        if (connection == null || device.getInterfaceCount() == 0) {
            sendBroadcast(new Intent(ACTION_USB_NOT_SUPPORTED));
            return;
        }
        UsbInterface intf = device.getInterface(0);
        // Forced claim, so a kernel driver bound to interface 0 is detached first.
        connection.claimInterface(intf, true);
        // Non-bulk endpoints are skipped, and a later bulk endpoint of the same direction replaces
        // an earlier one.
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint ep = intf.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    endpointIn = ep;
                } else {
                    endpointOut = ep;
                }
            }
        }
        // Sent even when no bulk IN endpoint was found. In that case no reader thread is started
        // below, though writes can still go out.
        sendBroadcast(new Intent(ACTION_USB_PERMISSION_GRANTED));

        // Captured so the thread keeps the connection it was started for, even after the field
        // changes.
        final UsbDeviceConnection con = connection;
        final UsbRequest request = new UsbRequest();
        if (endpointIn == null || !request.initialize(con, endpointIn)) {
            return;
        }
        // Ends when closeDevice drops or closes the connection.
        Thread readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // One packet per request: each answer of the meter is handed on as it arrives.
                ByteBuffer buffer = ByteBuffer.allocate(endpointIn.getMaxPacketSize());
                // Ends when closeDevice has cleared or replaced the field. requestWait returning
                // null or another request also stops the loop.
                while (connection == con) {
                    buffer.clear();
                    // On completion the buffer's position holds the number of bytes received. For
                    // example, a 64-byte packet size allows at most 64 bytes per message.
                    if (!request.queue(buffer, buffer.capacity()) || con.requestWait() != request) {
                        break;
                    }
                    // Empty transfers are skipped. The bytes are decoded with the platform default
                    // charset.
                    if (buffer.position() > 0 && mHandler != null) {
                        mHandler.obtainMessage(MESSAGE_FROM_SERIAL_PORT,
                                new String(buffer.array(), 0, buffer.position())).sendToTarget();
                    }
                }
                request.close();
            }
        });
        // A daemon thread does not keep the process alive on its own.
        readThread.setDaemon(true);
        readThread.start();
    }

    private void closeDevice() {
        UsbDeviceConnection con = connection;
        // Cleared before closing, so the reader's loop test fails. The device and endpoints keep
        // their old values.
        connection = null;
        if (con != null) {
            con.close();
        }
    }
}

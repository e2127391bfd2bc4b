/*
 * Robolectric tests drive the app's USB lux meter path, its Bluetooth transfer handling and the QR
 * Droid screens against the shared ProtonApp instance and its database. plugInTm203 registers a
 * meter with the shadow UsbManager and broadcasts the attach. It returns the shadow connection the
 * app opened, through which answerNextReading plays the meter's side: it reads the "[R]" request
 * and writes one frame back. field reads private state by reflection, and idle drains the main
 * looper so that receivers, dialogs and toasts settle before the assertions run. The Bluetooth
 * tests go through the real accept thread or feed handler messages directly. The QR Droid tests
 * toggle activity checking to play the app being absent or present.
 */
package com.fennetor.proton;

import static com.fennetor.proton.ReferenceDataTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennetor.proton.database.Mvalue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import la.droid.qr.services.Decode;
import la.droid.qr.services.Encode;
import la.droid.qr.services.Scan;

/** The USB lux meter, the Bluetooth tester and the QR Droid app, played by the host. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    /** One answer of the played TM203: a full 16-byte packet. */
    private static final String TM203_FRAME = "[R,TM203]+123.4E";

    /**
     * UsbDevice.Builder.build needs a serial reader; this one answers "0001" for any package name.
     */
    private static final android.hardware.usb.IUsbSerialReader SERIAL = new android.hardware.usb.IUsbSerialReader.Stub() {
        @Override
        public String getSerial(String packageName) {
            return "0001";
        }
    };

    /**
     * The same instance the screens under test use, so its database, USB and Bluetooth fields are
     * read directly.
     */
    private final ProtonApp app = ProtonApp.getInstance();

    private static Object field(Object owner, String name) throws Exception {
        // Walks up from the runtime class until some class declares the field. The
        // NoSuchFieldException is rethrown only from the topmost class, so the loop ends by return
        // or throw.
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /**
     * Runs every task posted to the main looper so far, without advancing the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A TM203 on its USB bridge, plugged in and allowed, as UsbManager reports it. */
    private ShadowUsbDeviceConnection plugInTm203() throws Exception {
        // Endpoint 0x81 has bit 7 set and so is the IN endpoint, while 0x01 is OUT; both are bulk
        // with 16-byte packets, the size of one frame.
        UsbInterface intf = new UsbInterface(0, 0, "meter", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        intf.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 16, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 16, 0) });
        UsbConfiguration config = new UsbConfiguration(1, "meter", 0, 50);
        config.setInterfaces(new Parcelable[] { intf });
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x10C4, 0xEA60, 0, 0, 0,
                "Tenmars", "TM-203", "1.0", new UsbConfiguration[] { config }, "0001",
                false, false, false, false, false).build(SERIAL);
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // true grants permission, so the app can open the device without a permission dialog.
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        idle();
        // The toast shows the app recognised the meter; the connection fetched next exists only
        // after that.
        assertEquals("TM203 " + app.getString(R.string.strUsbReady), ShadowToast.getTextOfLatestToast());
        // The app's usbService holds the opened connection in its private field connection, and
        // its shadow exposes both directions of the wire.
        return shadowOf((UsbDeviceConnection) field(field(app, "usbService"), "connection"));
    }

    /** Waits for the panel's next "[R]" and answers it with the frame, before the panel reads it. */
    private void answerNextReading(ShadowUsbDeviceConnection meter) throws Exception {
        // Polls in 10 ms steps of looper time, for at most 2 s, until the three command bytes are
        // queued.
        for (int ms = 0; meter.getOutgoingDataStream().available() < 3; ms += 10) {
            assertTrue("no reading requested", ms < 2000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        byte[] command = new byte[3];
        meter.readOutgoingData(command);
        // Consuming the request leaves the outgoing stream empty, so the next call waits for a
        // fresh one.
        assertEquals("[R]", new String(command, StandardCharsets.US_ASCII));
        meter.writeIncomingData(TM203_FRAME.getBytes(StandardCharsets.US_ASCII));
        // Waits until the app has buffered the whole 16-byte frame, not just part of it.
        waitFor(() -> TM203_FRAME.equals(app.usbBuffer));
        // The extra 50 ms lets the panel's scheduled update run and show the value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void luxMeterReadingIsShownSavedAndScaledByTheLightSource() throws Exception {
        ShadowUsbDeviceConnection meter = plugInTm203();
        long prot = app.protonDBAdapter.insertProtocol(new Date());
        // PROTID selects the protocol just inserted; the lux meter panel sits on page 6 of the
        // pager.
        ProtocolEditActivity editor = Robolectric.buildActivity(ProtocolEditActivity.class,
                new Intent().putExtra("PROTID", prot)).setup().get();
        ((ViewPager) editor.findViewById(R.id.pager)).setCurrentItem(6, false);
        idle();
        // The tag follows FragmentPagerAdapter's naming, "android:switcher:" plus the pager id
        // plus the position.
        android.view.View list = editor.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":6").getView();

        answerNextReading(meter);
        assertEquals("123.4 Lx", ((TextView) list.findViewById(R.id.tvMeterBottomValue)).getText().toString());
        assertEquals("Miernik: TM203", ((TextView) list.findViewById(R.id.tvMeterBottomInfo)).getText().toString());

        // Adding stores one OSW measurement for this protocol, whose value1 is the reading shown,
        // 123.4.
        list.findViewById(R.id.btnMeterBottomAdd).performClick();
        Cursor rows = app.protonDBAdapter.getAllMvalues(prot, ProtonApp.ProtKindOSW);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals(123.4, app.protonDBAdapter.getMvalue(rows.getLong(rows.getColumnIndex("id"))).getValue1(), 1e-9);

        list.findViewById(R.id.rlMeterPanel).performLongClick();
        AlertDialog sources = ShadowAlertDialog.getLatestAlertDialog();
        ListView choices = sources.getListView();
        // Picks the third entry, position 2, which the next assertion ties to TM203_LS_L2.
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        idle();
        assertEquals(ProtonApp.TM203_LS_L2, app.tm203LS);
        answerNextReading(meter);
        // The same 123.4 frame now shows as 158.7, so the chosen light source scales the reading.
        assertEquals("158.7 Lx", ((TextView) list.findViewById(R.id.tvMeterBottomValue)).getText().toString());

        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        idle();
        assertEquals("TM203 " + app.getString(R.string.strUsbDisconnected), ShadowToast.getTextOfLatestToast());
        // After detaching, no device type remains.
        assertEquals("None", app.usbGetTypeText());
    }

    @Test
    public void luxMeterReadingIsSavedFromTheLightingEditor() throws Exception {
        ShadowUsbDeviceConnection meter = plugInTm203();
        long prot = app.protonDBAdapter.insertProtocol(new Date());
        // Creates an empty OSW row for the editor to open by its ID.
        long row = app.protonDBAdapter.insertMvalue(prot, ProtonApp.ProtKindOSW, 0);
        ProtocolMvalueEditOSWActivity editor = Robolectric.buildActivity(ProtocolMvalueEditOSWActivity.class,
                new Intent().putExtra("ID", row)).setup().get();
        answerNextReading(meter);
        assertEquals("123.4 Lx", ((TextView) editor.findViewById(R.id.tvMeterBottomValue)).getText().toString());
        editor.findViewById(R.id.btnMeterBottomAdd).performClick();
        // The add button copies the reading into the field as plain "123.4", without the unit.
        assertEquals("123.4", ((EditText) editor.findViewById(R.id.etMvalueOswE)).getText().toString());
    }

    @Test
    public void unplugNoDeviceAndUnknownDeviceAreAnnounced() {
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        idle();
        // With no device listed, the name part is empty and the toast starts with a space.
        assertEquals(" " + app.getString(R.string.strUsbCableConnected), ShadowToast.getTextOfLatestToast());

        // Unknown ids and no configurations make the device unsupported.
        UsbDevice other = new UsbDevice.Builder("/dev/bus/usb/001/003", 0x1234, 0x5678, 0, 0, 0,
                "Other", "Mouse", "1.0", new UsbConfiguration[0], "0002", false, false, false, false, false).build(SERIAL);
        shadowOf(usb).addOrUpdateUsbDevice(other, true);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        idle();
        assertEquals(" " + app.getString(R.string.strUsbDeviceNotSupported), ShadowToast.getTextOfLatestToast());

        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        idle();
        assertEquals(" " + app.getString(R.string.strUsbDisconnected), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Goes through the real accept thread, with the tester playing the connecting side of the
     * socket.
     */
    @Test
    public void bluetoothTesterTransferIsStoredWithAToast() throws Exception {
        // Bluetooth off, autostart set: the user accepts the enable prompt
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("autostartbluetooth", true).commit();
        ProtonActivity main = Robolectric.setupActivity(ProtonActivity.class);
        // Autostart with Bluetooth off makes the main screen ask for it to be enabled, for a
        // result.
        Intent enable = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(main).receiveResult(enable, Activity.RESULT_OK, null);
        // Accepting the prompt creates the Bluetooth service.
        assertNotNull(app.mBTService);
        Object acceptThread = field(app.mBTService, "mAcceptThread");
        // The accept thread opens its server socket on its own thread, so this polls for it; a
        // failed read counts as not ready yet.
        waitFor(() -> {
            try {
                return field(acceptThread, "mServerSocket") != null;
            } catch (Exception e) {
                return false;
            }
        });
        BluetoothServerSocket server = (BluetoothServerSocket) field(acceptThread, "mServerSocket");
        BluetoothSocket tester = shadowOf(server).deviceConnected(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:BB"));
        // Bytes written here are what the app reads from the tester's socket, and close ends that
        // stream.
        java.io.OutputStream wire = shadowOf(tester).getInputStreamFeeder();
        wire.write("[xml][meas r=\"0.35\"]\r\n".getBytes(StandardCharsets.US_ASCII));
        wire.write("[/xml]\r\n".getBytes(StandardCharsets.US_ASCII));
        wire.close();

        waitFor(() -> app.protonDBAdapter.getAllTransferMegger(-1).getCount() == 1);
        Cursor c = app.protonDBAdapter.getAllTransferMegger(-1);
        c.moveToFirst();
        // Both lines arrive as one stored transfer with their line breaks removed.
        assertEquals("[xml][meas r=\"0.35\"][/xml]", c.getString(c.getColumnIndex("blobvalues")));
        long received = app.protonDBAdapter.getTransfer(c.getLong(c.getColumnIndex("id"))).getTransferDate();
        // The stored transfer date must be within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() - received) < 60000);
        assertEquals("Odebrano dane: [xml][meas r=\"0.35\"][/xml]", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bluetoothMessagesBuildOneTransferPerConnection() {
        // Messages are handled in the calling thread, in order, so each assertion sees every
        // earlier message applied.
        Handler handler = app.mBTHandler;
        // Connecting opens a new transfer.
        handler.handleMessage(Message.obtain(handler, Constants.MESSAGE_STATE_CHANGE, BluetoothProtonService.STATE_CONNECTED, -1));
        byte[] chunk = "AB\r\nCDEF".getBytes(StandardCharsets.US_ASCII);
        // arg1 is the byte count: 4 takes "AB\r\n" and adds "AB", and 8 then adds "ABCDEF", giving
        // "ABABCDEF".
        handler.handleMessage(Message.obtain(handler, Constants.MESSAGE_READ, 4, -1, chunk));
        handler.handleMessage(Message.obtain(handler, Constants.MESSAGE_READ, 8, -1, chunk));
        // MESSAGE_TOAST ends the transfer and stores it.
        handler.handleMessage(Message.obtain(handler, Constants.MESSAGE_TOAST));
        Cursor c = app.protonDBAdapter.getAllTransferMegger(-1);
        c.moveToFirst();
        assertEquals("ABABCDEF", c.getString(c.getColumnIndex("blobvalues")));
        // a second transfer starts empty, and an end without data stores nothing
        handler.handleMessage(Message.obtain(handler, Constants.MESSAGE_READ, 2, -1, "XY".getBytes(StandardCharsets.US_ASCII)));
        handler.handleMessage(Message.obtain(handler, Constants.MESSAGE_TOAST));
        // A second end with no data in between adds no row, so the count stays 2.
        handler.handleMessage(Message.obtain(handler, Constants.MESSAGE_TOAST));
        c = app.protonDBAdapter.getAllTransferMegger(-1);
        c.moveToLast();
        assertEquals("XY", c.getString(c.getColumnIndex("blobvalues")));
        assertEquals(2, c.getCount());

        // A new connection makes the next end store a row even with no data read, which brings the
        // count to 3.
        handler.handleMessage(Message.obtain(handler, Constants.MESSAGE_STATE_CHANGE, BluetoothProtonService.STATE_CONNECTED, -1));
        handler.handleMessage(Message.obtain(handler, Constants.MESSAGE_TOAST));
        assertEquals(3, app.protonDBAdapter.getAllTransferMegger(-1).getCount());
    }

    @Test
    public void withoutQrDroidEachScanOffersItsInstallation() {
        // With checking on, starting an activity that nothing handles throws, as it would without
        // QR Droid installed.
        shadowOf(app).checkActivities(true);
        long id = app.protonDBAdapter.insertMvalue(app.protonDBAdapter.insertProtocol(new Date()), ProtonApp.ProtKindTNC, 0);
        Activity editor = Robolectric.buildActivity(ProtocolMvalueEditTNCActivity.class,
                new Intent().putExtra("ID", id)).setup().get();
        // The symbol button of the TNC editor starts a scan, which falls back to the installation
        // offer.
        editor.findViewById(R.id.btnMvalueSymbol).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(offer).getMessage().toString().contains("QR Droid"));

        // Turned off so the store intent is recorded instead of throwing.
        shadowOf(app).checkActivities(false);
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=la.droid.qr", shadowOf(editor).getNextStartedActivity().getDataString());

        shadowOf(app).checkActivities(true);
        Scan scan = Robolectric.setupActivity(Scan.class);
        scan.findViewById(R.id.button_scan).performClick();
        // A fresh dialog proves that the scan screen offers the installation again on its own.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != offer);
    }

    @Test
    public void qrDroidServiceScreensAreRegisteredAndHandTheirWorkToTheApp() throws Exception {
        for (Class<?> screen : new Class<?>[] { Scan.class, Decode.class, Encode.class }) {
            // Each screen must be declared in the manifest, or getActivityInfo throws.
            assertNotNull(app.getPackageManager().getActivityInfo(new ComponentName(app, screen), 0));
        }
        Scan scan = Robolectric.setupActivity(Scan.class);
        scan.findViewById(R.id.button_scan).performClick();
        Intent request = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals("la.droid.qr.scan", request.getAction());
        assertTrue(request.getBooleanExtra("la.droid.qr.complete", false));
        // The returned text ends up in the result field.
        shadowOf(scan).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("la.droid.qr.result", "PROTON|V.1|S.A1"));
        assertEquals("PROTON|V.1|S.A1", ((EditText) scan.findViewById(R.id.result)).getText().toString());

        Decode decode = Robolectric.setupActivity(Decode.class);
        decode.findViewById(R.id.button_decode).performClick();
        // Decoding with an empty URL field only shows a toast and starts nothing.
        assertEquals(app.getString(R.string.enter_url), ShadowToast.getTextOfLatestToast());
        Encode encode = Robolectric.setupActivity(Encode.class);
        ((EditText) encode.findViewById(R.id.txt_code)).setText("PROTON|V.1|S.A1");
        encode.findViewById(R.id.button_encode).performClick();
        assertEquals("la.droid.qr.encode", shadowOf(encode).getNextStartedActivityForResult().intent.getAction());
    }
}

/*
 * Application singleton that holds app-wide state for the measurement app. onCreate loads licence
 * and connection settings from the default shared preferences, opens the database adapter,
 * registers a receiver for USB status broadcasts, and starts and binds UsbService. Serial data
 * from the bound service arrives through MyUSBHandler into usbBuffer, which getUsbTextValue turns
 * into a reading for the current meter type; usbServiceWrite clears that buffer before sending a
 * command such as the one from usbGetReadCmd. Bluetooth data is gathered by MyBTHandler and saved
 * as a Transfer row. licOK rebuilds a key from the device ID and licence date and compares it with
 * the stored code, and GetViewType turns that result into a view type.
 */
package com.fennetor.proton;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Spinner;
import android.widget.Toast;

import com.fennetor.proton.comm.UsbService;
import com.fennetor.proton.database.Mvalue;
import com.fennetor.proton.database.ProtonDBAdapter;
import com.fennetor.proton.database.Transfer;
import com.fennetor.proton.rest.RestClient;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ProtonApp extends Application
{
	/**
	 * Scaling factors for the TM203 meter, indexed by the TM203_LS_L0..L9 constants below through
	 * the tm203LS field; for example, L2 selects 1.286.
	 */
	public static final double[] TM203_LS = { 1.00, 0.99, 1.286, 1.167, 1.167, 1.167, 1.167, 1.167, 1.167, 1.00 };
	public static final int TM203_LS_L0 = 0;
	public static final int TM203_LS_L1 = 1;
	public static final int TM203_LS_L2 = 2;
	public static final int TM203_LS_L3 = 3;
	public static final int TM203_LS_L4 = 4;
	public static final int TM203_LS_L5 = 5;
	public static final int TM203_LS_L6 = 6;
	public static final int TM203_LS_L7 = 7;
	public static final int TM203_LS_L8 = 8;
	public static final int TM203_LS_L9 = 9;

	public static final int OSW_TYPE_DESC = 0;
	public static final int OSW_TYPE_OGOLNE = 1;
	public static final int OSW_TYPE_STANOWISKO_ZADANIE = 2;
	public static final int OSW_TYPE_STANOWISKO_BLISKIE = 3;
	public static final int OSW_TYPE_STANOWISKO_TLO = 4;
	public static final int OSW_TYPE_AWARYJNE_ZAPASOWE = 5;
	public static final int OSW_TYPE_DROGA_SRODEK = 6;
	public static final int OSW_TYPE_DROGA_PAS = 7;
	public static final int OSW_TYPE_STREFA_OTWARTA = 8;
	public static final int OSW_TYPE_STREFA_WRYZYKA = 9;

	/**
	 * Kind codes passed to ProtonDBAdapter.insertMvalue when scanQRProtocol creates measurement
	 * rows.
	 */
	public static final long ProtKindTNC = 2;
	public static final long ProtKindTNS = 3;
	public static final long ProtKindSSW = 4;
	public static final long ProtKindRCD = 5;
	public static final long ProtKindODBPAT = 22;
	public static final long ProtKindOSW = 8;
	public static final long ProtKindODBRCD = 12;
	public static final long ProtKindINSP = 15;

	public static final String GRID_SOURCE_K2ITEMS = "K2ISENEWS";
	public static final String GRID_SOURCE_FORUMLAST = "FORUMLAST";

	/**
	 * GetCodeVer returns these values, and UpdateLicData stores them as the viewType preference,
	 * so LUMO and PRO deliberately match VIEW_TYPE_LUMO and VIEW_TYPE_PRO, and NONE matches
	 * VIEW_TYPE_AUTO.
	 */
	public static final int CODE_VER_NONE = 0;
	public static final int CODE_VER_LUMO = 2;
	public static final int CODE_VER_PRO = 3;

	public static final int VIEW_TYPE_AUTO = 0; // wykrywanie typu na podstawie licencji
	public static final int VIEW_TYPE_DEMO = 1;
	public static final int VIEW_TYPE_LUMO = 2;
	public static final int VIEW_TYPE_PRO = 3;
	public static final int VIEW_TYPE_EKSPERT = 4;

	public static final int HELP_ABOUT_PROGRAM = 0;
	public static final int HELP_TOPIC_RTEMP = 1;
	public static final int HELP_TOPIC_CALCLIGHT = 2;
	public static final int HELP_TOPIC_CALCIP = 3;
	public static final int HELP_TOPIC_CALCPOWER = 4;
	public static final int HELP_TOPIC_CALCIDD = 5;
	public static final int HELP_TOPIC_CALCSOLAR = 6;

	/**
	 * Text received from the USB meter. MyUSBHandler appends to it or replaces it, and
	 * usbServiceWrite clears it before a command is sent; onCreate starts it as "Not connected".
	 */
	public String usbBuffer;
	public String readBlob;

	public ProtocolEditActivity protocolEditActivity;
	public ProtocolMvalueEditActivity protocolMvalueEditActivity;
	public ProtocolMvalueEditTNCActivity protocolMvalueEditTNCActivity;
	public ProtocolMvalueEditTNSActivity protocolMvalueEditTNSActivity;
	public BluetoothProtonService mBTService;
	public List<String> btData;
	public ProtonDBAdapter protonDBAdapter;
	public String btMACAddress;
	public int btAutoConnect;
	public boolean chekAutoLogin;
	public String username = "";
	public String licEmail = "";
	public String password = "";
	public String licCode = "";
	public String licDate = "";
	public String licID = "";
	public int powerPh; // ustawienie domyślne 3 fazy
	public String licMessage = "";
	public int licPaid = 0;
	public boolean iseAutoLogin = true;
	/**
	 * Index into TM203_LS, used only by getUsbTextValue when the meter is a TM203.
	 */
	public int tm203LS = TM203_LS_L0; // czulosc przetwornika pomiaru

	public static long lastRef1 = 0;
	public static double lastValue1 = 0;
	public static double lastValue6 = 0;
	public static int lastVinteger1 = 0;
	public static double lastValue2 = 0;
	public static String lastString1 = "";

	private static ProtonApp instance;

	public MyBTHandler mBTHandler;

	/**
	 * Converts usbBuffer into a reading according to the bound service's meter type; with no
	 * service or another meter type it returns "0.0". A TM203 reading is passed the factor
	 * selected by tm203LS, and a FLUKE-1654B buffer is returned as received.
	 */
	public String getUsbTextValue()
	{
		String r = "0.0";

		if (usbService != null)
		{
			if (usbService.usbMeterType == "TM203")
			{
				r = String.valueOf(Utils.GetTMMeterValue(usbBuffer, TM203_LS[tm203LS]));
			}
			else if (usbService.usbMeterType == "UT382")
			{
				r = String.valueOf(Utils.GetUTMeterValue(usbBuffer.getBytes(), usbBuffer.length()));
			}
			else if (usbService.usbMeterType == "FLUKE-1654B")
			{
				r = usbBuffer;
			}
		}

		return r;
	}
	
	public boolean usbServiceIsNull()
	{
		return (usbService == null);
	}

	/**
	 * Returns the command text that asks the current meter for a reading; UT382 and other types
	 * get an empty string.
	 */
	public String usbGetReadCmd()
	{
		String cmd = "";

		if (usbService != null)
		{
			if (usbService.usbMeterType == "TM203")
			{
				cmd = "[R]";
			}
			else if (usbService.usbMeterType == "UT382")
			{
			}
			else if (usbService.usbMeterType == "FLUKE-1654B")
			{
				cmd = "~QM\r";
			}
		}

		return cmd;
	}

	/**
	 * Reports a meter name only while a service is bound and the static SERVICE_CONNECTED flag is
	 * set; otherwise it reports "None".
	 */
	public String usbGetTypeText()
	{
		String r = "None";

		if (usbService != null && UsbService.SERVICE_CONNECTED)
		{
			if (usbService.usbMeterType == "TM203")
			{
				r = "TM203";
			}
			else if (usbService.usbMeterType == "UT382")
			{
				r = "UT382";
			}
			else if (usbService.usbMeterType == "LXP-10")
			{
				r = "LXP-10";
			}
			else if (usbService.usbMeterType == "FLUKE-1654B")
			{
				r = "FLUKE-1654B";
			}
		}

		return r;
	}

	private UsbService usbService;
	private MyUSBHandler mUsbHandler;
	/**
	 * Shows a toast for each USB status broadcast registered in setFilters. The text is prefixed
	 * with the meter type, which is left blank when no service is bound or the type is "None".
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String meterType = "";

			if (usbService != null)
			{
				if (usbService.usbMeterType != "None")
				{
					meterType = usbService.usbMeterType;
				}
			}

			switch (intent.getAction())
			{
				case UsbService.ACTION_USB_PERMISSION_GRANTED: // USB PERMISSION GRANTED
					Toast.makeText(context, meterType + " " + getString(R.string.strUsbReady), Toast.LENGTH_SHORT).show();
					break;
				case UsbService.ACTION_USB_PERMISSION_NOT_GRANTED: // USB PERMISSION NOT GRANTED
					Toast.makeText(context, meterType + " " + getString(R.string.strUsbNotGranted), Toast.LENGTH_SHORT).show();
					break;
				case UsbService.ACTION_NO_USB: // NO USB CONNECTED
					Toast.makeText(context, meterType + " " + getString(R.string.strUsbCableConnected), Toast.LENGTH_SHORT).show();
					break;
				case UsbService.ACTION_USB_DISCONNECTED: // USB DISCONNECTED
					Toast.makeText(context, meterType + " " + getString(R.string.strUsbDisconnected), Toast.LENGTH_SHORT).show();
					break;
				case UsbService.ACTION_USB_NOT_SUPPORTED: // USB NOT SUPPORTED
					Toast.makeText(context, meterType + " " + getString(R.string.strUsbDeviceNotSupported), Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	private final ServiceConnection usbConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder)
		{
			// Gives the service mUsbHandler so serial data reaches MyUSBHandler; onCreate creates
			// the handler before binding, so it is not null here.
			usbService = ((UsbService.UsbBinder) binder).getService();
			usbService.setHandler(mUsbHandler);
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			usbService = null;
		}
	};

	/**
	 * Sends msg to the meter only for TM203 and FLUKE-1654B, clearing usbBuffer first so that
	 * MyUSBHandler's appends hold only the reply. For UT382 the buffer is left alone because the
	 * handler replaces it with each message. In every other case the buffer is just cleared, and
	 * write failures are only printed.
	 */
	public void usbServiceWrite(String msg)
	{
		if (usbService != null)
		{
			if (UsbService.SERVICE_CONNECTED)
			{
				if (usbService.usbMeterType == "TM203" || usbService.usbMeterType == "FLUKE-1654B")
				{
					usbBuffer = "";

					try
					{
						usbService.write(msg.getBytes());
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else if (usbService.usbMeterType == "UT382")
				{
				}
				else
				{
					usbBuffer = "";
				}
			}
			else
			{
				usbBuffer = "";
			}
		}
		else
		{
			usbBuffer = "";
		}
	}

	public boolean usbConnected()
	{
		if (usbService != null)
		{
			return UsbService.SERVICE_CONNECTED;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Registers mUsbReceiver for the five UsbService status actions; onTerminate unregisters it.
	 */
	public void setFilters()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(UsbService.ACTION_USB_PERMISSION_GRANTED);
		filter.addAction(UsbService.ACTION_NO_USB);
		filter.addAction(UsbService.ACTION_USB_DISCONNECTED);
		filter.addAction(UsbService.ACTION_USB_NOT_SUPPORTED);
		filter.addAction(UsbService.ACTION_USB_PERMISSION_NOT_GRANTED);
		registerReceiver(mUsbReceiver, filter);
	}

	public void startService()
	{
		startService(UsbService.class, usbConnection, null); // Start UsbService(if it was not started before) and Bind it
	}

	/**
	 * Starts the service only when UsbService's static flag says it is not already connected,
	 * copying any extras as strings, then always binds with BIND_AUTO_CREATE so usbConnection
	 * receives the binder.
	 */
	private void startService(Class<?> service, ServiceConnection serviceConnection, Bundle extras)
	{
		if (!UsbService.SERVICE_CONNECTED)
		{
			Intent startService = new Intent(this, service);
			if (extras != null && !extras.isEmpty())
			{
				for (String key : extras.keySet())
				{
					String extra = extras.getString(key);
					startService.putExtra(key, extra);
				}
			}

			startService(startService);
		}

		Intent bindingIntent = new Intent(this, service);
		bindService(bindingIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private static class MyUSBHandler extends Handler
	{
		/**
		 * Set when the handler is built; onCreate assigns instance before constructing this
		 * handler, so getInstance returns this application here.
		 */
		ProtonApp app = ProtonApp.getInstance();

		private final WeakReference<ProtonApp> mApplication;

		public MyUSBHandler(ProtonApp application)
		{
			mApplication = new WeakReference<>(application);
		}

		@Override
		public void handleMessage(Message msg)
		{
			// Serial data is appended to usbBuffer, except for UT382, where each message replaces
			// the buffer. Codes 1 and 2 show CTS and DSR change toasts.
			switch (msg.what)
			{
				case UsbService.MESSAGE_FROM_SERIAL_PORT: // dane z portu szeregowego
					String data = (String) msg.obj;
					if (app.usbService.usbMeterType == "UT382")
					{
						app.usbBuffer = data;
					}
					else
					{
						app.usbBuffer += data;
					}
					break;

				case 1:
					Toast.makeText(mApplication.get(), "CTS_CHANGE", Toast.LENGTH_LONG).show();
					break;

				case 2:
					Toast.makeText(mApplication.get(), "DSR_CHANGE", Toast.LENGTH_LONG).show();
					break;
			}
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// instance must be set before the handlers are constructed, because their app fields read
		// getInstance.
		instance = this;
		isLogged = false;
		chekAutoLogin = true;
		restClient = new RestClient();
		protonDBAdapter = new ProtonDBAdapter(this.getApplicationContext());
		protonDBAdapter.open();
		btMACAddress = "";
		btAutoConnect = 1;
		mBTService = null;
		btData = null;

		// pobierz ustawienia
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		iseAutoLogin = sharedPref.getBoolean("autologin", true);
		licEmail = sharedPref.getString("email", "");
		password = sharedPref.getString("password", "");
		licCode = sharedPref.getString("liccode", "");
		licDate = sharedPref.getString("licdate", "");
		btMACAddress = sharedPref.getString("btmacaddres", "");
		btAutoConnect = sharedPref.getInt("btAutoConnect", 0);
		powerPh = sharedPref.getInt("powerPh", 3);

		// pobierz id
		try
		{
			// licID feeds the key that licOK builds. If the lookup throws, a fixed ID is used
			// instead.
			licID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		catch (Exception e)
		{
			licID = "11223344";
		}

		protocolMvalueEditActivity = null;
		protocolEditActivity = null;
		protocolMvalueEditTNCActivity = null;
		protocolMvalueEditTNSActivity = null;
		mUsbHandler = new MyUSBHandler(this);
		usbBuffer = "Not connected";
		mBTHandler = new MyBTHandler(this);

		// Receiver registration and service binding come last, after mUsbHandler exists, because
		// usbConnection hands that handler to the service.
		setFilters();
		startService();
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();

		unregisterReceiver(mUsbReceiver);
		unbindService(usbConnection);
	}

	/**
	 * Saves the new code and date and writes the viewType preference from GetCodeVer. An
	 * unrecognised code gives 0, which GetViewType treats as auto and resolves again on its next
	 * call.
	 */
	public void UpdateLicData(String code, String date)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sp.edit();

		licCode = code;
		licDate = date;

		editor.putString("liccode", licCode);
		editor.putString("licdate", licDate);
		editor.putString("viewType", String.valueOf(GetCodeVer()));

		editor.commit();
	}

	/**
	 * Classifies the licence code by shape alone: it must be exactly 19 characters. A leading
	 * digit gives LUMO and a leading letter gives PRO; any other code gives NONE. For example, "A"
	 * followed by 18 characters yields CODE_VER_PRO.
	 */
	public int GetCodeVer()
	{
		int ver = CODE_VER_NONE;

		if (licCode != null && !licCode.isEmpty())
		{
			try
			{
				String checkCode = licCode;
				if (checkCode.length() == 19)
				{
					if (Character.isDigit(checkCode.charAt(0)))
					{
						ver = CODE_VER_LUMO; // тариф lumo
					}
					if (Character.isLetter(checkCode.charAt(0)))
					{
						ver = CODE_VER_PRO; // тариф pro
					}
				}

			}
			catch (Exception ex)
			{

			}
		}

		return ver;
	}

	/**
	 * Falls back to demo unless licOK accepts the licence at LUMO level or higher, then maps the
	 * code version to the matching view.
	 */
	public int GetDefaultViewType()
	{
		int r = VIEW_TYPE_DEMO; // ustaw widok demo

		if (licOK()) // check licencji
		{
			int ver = GetCodeVer();

			if (ver == CODE_VER_LUMO)
			{
				r = VIEW_TYPE_LUMO; // pusc Lumo
			}

			if (ver == CODE_VER_PRO)
			{
				r = VIEW_TYPE_PRO; // pusc Pro
			}
		}
		return r;
	}

	/**
	 * Reads viewType as a string, defaulting to "1" (demo). When it is 0 (auto), the value is
	 * resolved through GetDefaultViewType and saved, so later calls skip the licence check.
	 */
	public int GetViewType()
	{
		int r = VIEW_TYPE_DEMO;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		r = Integer.valueOf(sp.getString("viewType", "1"));
		if (r == VIEW_TYPE_AUTO)
		{
			SharedPreferences.Editor editor = sp.edit();
			r = GetDefaultViewType();
			editor.putString("viewType", String.valueOf(r));
			editor.commit();
		}
		return r;
	}

	/**
	 * Optional params[0] is the minimum code version required, defaulting to LUMO; for example, a
	 * LUMO code checked with licOK(CODE_VER_PRO) fails at once because 2 < 3. The result is true
	 * only when the rebuilt key equals licCode exactly and the end date is after the current time.
	 */
	public boolean licOK(Integer... params)
	{
		boolean r = false;

		int codeVer = CODE_VER_LUMO;

		if (params.length > 0)
		{
			codeVer = params[0];
		}

		Date dEnd = new Date();
		Date dCur = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		int ver = GetCodeVer();
		if (ver < codeVer)
		{
			return false;
		}

		try
		{
			// A fixed fallback end date is parsed first and then replaced by licDate when that is
			// not null; if licDate does not parse, the fallback stays in dEnd.
			dEnd = sdf.parse("2020-11-17");

			String licDate = this.licDate;
			if (licDate != null)
			{
				dEnd = sdf.parse(licDate);
			}
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

		String licID = this.licID;
		// period uses the licDate field, since the local copy exists only inside the try block;
		// its fixed 12-character prefix means period.length() > 8 always holds.
		String period = "protonmobile" + licDate;
		StringBuilder cryptKEY = new StringBuilder();
		// The template is 19 characters: four 4-character groups at offsets 0, 5, 10 and 15,
		// separated by dashes. This matches the length that GetCodeVer requires.
		cryptKEY.append("    -    -    -    ");

		if (licID != null && period != null)
		{
			if (licID != null && period != null && licID.length() > 4 && period.length() > 8 && licID.length() > 8 && period.length() > 8)
			{
				// 1 step encoding. лицензионный код
				int codeUID = 0;
				for (int i = 0; i < licID.length(); i++)
				{
					int c = licID.charAt(i);
					codeUID += (c / 2);
				}

				// 2 step encoding. период действия
				int codePeriod = 0;
				for (int i = 0; i < period.length(); i++)
				{
					int c = period.charAt(i);
					codePeriod += (c / 2);
				}

				// 3 step encoding. лицензионный код
				int codeUID2 = 0;
				for (int i = 0; i < licID.length(); i++)
				{
					int c = licID.charAt(i);
					codeUID2 += (c / 2);
				}

				// 4 step encoding. период действия
				int codePeriod2 = 0;
				for (int i = 0; i < period.length(); i++)
				{
					int c = period.charAt(i);
					codePeriod2 += (c / 2);
				}

				// The third and fourth sums repeat the first two, so the XOR mask used below works
				// out to 2*(codeUID+codePeriod) mod 255, kept to 7 bits by the & 0x7F.
				codeUID %= 255;
				codePeriod %= 255;
				codeUID2 %= 255;
				codePeriod2 %= 255;

				// The first group comes from licID: digits '0'..'8' for LUMO and uppercase
				// 'A'..'Y' otherwise, so its first character agrees with the rule in GetCodeVer.
				// Because the slot is (i+1)%4, later characters overwrite earlier ones, and the
				// last four characters of the string decide the group.
				if (ver == CODE_VER_LUMO)
				{
					for (int i = 0; i < licID.length(); i++)
					{
						int c = licID.charAt(i);
						c = (c ^ ((codeUID + codePeriod + codeUID2 + codePeriod2) % 0xFF)) & 0x7F;
						c = (c % 9) + 48;
						cryptKEY.setCharAt((i + 1) % 4, (char) (c));
					}
				}
				else
				{
					for (int i = 0; i < licID.length(); i++)
					{
						int c = licID.charAt(i);
						c = (c ^ ((codeUID + codePeriod + codeUID2 + codePeriod2) % 0xFF)) & 0x7F;
						c = (c % 25) + 65;
						cryptKEY.setCharAt((i + 1) % 4, (char) (c));
					}
				}

				// The remaining groups use the same mask: group two is digits from period, group
				// three is lowercase 'a'..'y' from licID, and group four is uppercase 'A'..'Y'
				// from period.
				if (licID.length() > 8)
				{
					for (int i = 0; i < period.length(); i++)
					{
						int p = period.charAt(i);
						p = (p ^ ((codeUID + codePeriod + codeUID2 + codePeriod2) % 0xFF)) & 0x7F;
						p = (p % 9) + 48;
						cryptKEY.setCharAt(((i + 1) % 4) + 5, (char) (p));
					}
				}

				if (licID.length() > 8)
				{
					for (int i = 0; i < licID.length(); i++)
					{
						int c = licID.charAt(i);
						c = (c ^ ((codeUID + codePeriod + codeUID2 + codePeriod2) % 0xFF)) & 0x7F;
						c = (c % 25) + 97;
						cryptKEY.setCharAt(((i + 1) % 4) + 10, (char) (c));
					}
				}

				if (licID.length() > 8)
				{
					for (int i = 0; i < period.length(); i++)
					{
						int p = period.charAt(i);
						p = (p ^ ((codeUID + codePeriod + codeUID2 + codePeriod2) % 0xFF)) & 0x7F;
						p = (p % 25) + 65;
						cryptKEY.setCharAt(((i + 1) % 4) + 15, (char) (p));
					}
				}

				if ((cryptKEY.toString().compareTo(licCode) == 0) && (dEnd.compareTo(dCur) > 0))
				{
					r = true;
				}
			}
		}
		return r;
	}

	/**
	 * Counts months as year*12 plus the month (1 to 12) and returns true only when the current
	 * month is strictly later than a fixed year-month limit.
	 */
	public boolean NeedUpdate()
	{
		boolean r = false;

		Calendar calendar = Calendar.getInstance();
		long current = calendar.get(Calendar.YEAR) * 12 + (calendar.get(Calendar.MONTH) + 1);
		long limit = 12 * 2023 + 10;

		if (current > limit)
		{
			r = true;
		}

		return r;
	}

	/**
	 * Collects a Bluetooth transmission in data and saves it when the end-of-transfer message
	 * arrives.
	 */
	static class MyBTHandler extends Handler
	{
		String data;
		ProtonApp app = ProtonApp.getInstance();

		private final WeakReference<ProtonApp> mApplication;

		public MyBTHandler(ProtonApp application)
		{
			mApplication = new WeakReference<>(application);
		}

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case Constants.MESSAGE_STATE_CHANGE: // zmiana stanu połączenia
					switch (msg.arg1)
					{
						case BluetoothProtonService.STATE_CONNECTED: // połączono
							// A new connection starts with an empty buffer, discarding anything
							// left from before.
							data = "";
							break;
					}
					break;

				case Constants.MESSAGE_READ: // odczyt danych
					byte[] readBuf = (byte[]) msg.obj;
					// arg1 is the number of valid bytes in readBuf. Line breaks are removed so
					// chunks join into one string.
					String readMessage = new String(readBuf, 0, msg.arg1);
					String message = readMessage.replace("\r\n", "");

					data = (data == null) ? message : data + message;

					break;

				case Constants.MESSAGE_TOAST: // koniec transmisji
					if (data != null)
					{
						Toast.makeText(mApplication.get(), "Odebrano dane: " + data, Toast.LENGTH_LONG).show();

						// After saving, the handler plays a 200 ms alert and releases the tone
						// generator 200 ms later through this handler.
						final ToneGenerator toneGen1 = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);

						Transfer transfer = new Transfer(-1L, data);
						app.protonDBAdapter.insertTransferMegger(transfer);
						// The transfer is stored once; the next one starts from an empty buffer.
						data = null;

						toneGen1.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
						postDelayed(toneGen1::release, 200);
					}
					break;
			}
		}
	}

	/**
	 * Splits the scanned code on '|'. The second field, after "V." is stripped, gives the version;
	 * a non-number, or a first field other than "PROTON" with no second field, gives 0, which
	 * shows a toast and returns -1. Only version 1 creates rows; others return 0. Example:
	 * "PROTON|V.1|TNC|S.X1|C.2" inserts one TNC row with symbol X1 and circuit 2 and returns 1.
	 */
	public int scanQRProtocol(long id, String code)
	{
		int r = 0;
		int version = 0;
		Mvalue mv = null;
		ArrayList<String> barcodeItems = new ArrayList<>(Arrays.asList(code.split("\\|")));

		if (barcodeItems.size() == 0)
		{
			return -1;
		}

		if (barcodeItems.get(0).toUpperCase().equals("PROTON"))
		{
			version = -1;
		}

		if (barcodeItems.size() > 1)
		{
			try
			{
				String str = barcodeItems.get(1);
				str = str.replaceAll("V.", "");
				version = Integer.parseInt(str);
			}
			catch (NumberFormatException ex)
			{
				version = 0;
			}
		}

		if (version == 0)
		{
			Toast.makeText(getApplicationContext(), "To nie jest kod Proton Mobile! Możesz go użyć do wczytania symbolu obwodu.", Toast.LENGTH_LONG).show();
			return -1;
		}

		if (version == 1)
		{
			// Each record prefix first saves the row being filled and counts it, then inserts a
			// new row under protocol id and loads it. "S." and "C." fields set the symbol and
			// circuit of the current row and are ignored before the first record.
			for (int i = 2; i < barcodeItems.size(); i++)
			{
				if (barcodeItems.get(i).startsWith("INSP"))
				{
					if (mv != null)
					{
						protonDBAdapter.updateMvalue(mv);
						r++;
					}

					long mvalueId = protonDBAdapter.insertMvalue(id, ProtonApp.ProtKindINSP, 0L);
					mv = protonDBAdapter.getMvalue(mvalueId);
				}

				if (barcodeItems.get(i).startsWith("TNC"))
				{
					if (mv != null)
					{
						protonDBAdapter.updateMvalue(mv);
						r++;
					}

					long mvalueId = protonDBAdapter.insertMvalue(id, ProtonApp.ProtKindTNC, 0L);
					mv = protonDBAdapter.getMvalue(mvalueId);
				}

				if (barcodeItems.get(i).startsWith("TNS"))
				{
					if (mv != null)
					{
						protonDBAdapter.updateMvalue(mv);
						r++;
					}

					long mvalueId = protonDBAdapter.insertMvalue(id, ProtonApp.ProtKindTNS, 0L);
					mv = protonDBAdapter.getMvalue(mvalueId);
				}

				if (barcodeItems.get(i).startsWith("SWZ"))
				{
					if (mv != null)
					{
						protonDBAdapter.updateMvalue(mv);
						r++;
					}

					long mvalueId = protonDBAdapter.insertMvalue(id, ProtonApp.ProtKindSSW, 0L);
					mv = protonDBAdapter.getMvalue(mvalueId);
				}

				if (barcodeItems.get(i).startsWith("RCD"))
				{
					if (mv != null)
					{
						protonDBAdapter.updateMvalue(mv);
						r++;
					}

					long mvalueId = protonDBAdapter.insertMvalue(id, ProtonApp.ProtKindRCD, 0L);
					mv = protonDBAdapter.getMvalue(mvalueId);
				}

				if (barcodeItems.get(i).startsWith("PAT"))
				{
					if (mv != null)
					{
						protonDBAdapter.updateMvalue(mv);
						r++;
					}

					long mvalueId = protonDBAdapter.insertMvalue(id, ProtonApp.ProtKindRCD, 0L);
					mv = protonDBAdapter.getMvalue(mvalueId);
				}

				if (barcodeItems.get(i).startsWith("S."))
				{
					if (mv != null)
					{
						mv.setSymbol(barcodeItems.get(i).replaceFirst("S.", ""));
					}
				}

				if (barcodeItems.get(i).startsWith("C."))
				{
					if (mv != null)
					{
						mv.setCircuit(barcodeItems.get(i).replaceFirst("C.", ""));
					}
				}
			}

			// Saves the last row, which no later record prefix saved.
			if (mv != null)
			{
				protonDBAdapter.updateMvalue(mv);
				r++;
			}
		}

		return r;
	}

	/**
	 * Returns the last position whose item equals needle, or 0 when none matches, which callers
	 * cannot tell apart from a match at position 0.
	 */
	public int getSpinnerIndex(Spinner spinner, String needle)
	{
		int r = 0;
		for (int i = 0; i < spinner.getCount(); i++)
		{
			if (spinner.getItemAtPosition(i).equals(needle))
			{
				r = i;
			}
		}
		return r;
	}

	public void setLogged(boolean logged, String user)
	{
		isLogged = logged;
		username = user;
	}

	public boolean getLogged()
	{
		return isLogged;
	}

	private boolean isLogged = false;

	/**
	 * Created in onCreate, so getRestClient returns null before the application has been created.
	 */
	private static RestClient restClient;

	public static RestClient getRestClient()
	{
		return restClient;
	}

	public static ProtonApp getInstance()
	{
		return instance;
	}
}

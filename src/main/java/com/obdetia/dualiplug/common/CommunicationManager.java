/*
 * Routes commands from the app's screens to a paired device over either Bluetooth Classic or
 * Bluetooth LE, and decides which transport to try next. A lazily built singleton owns one manager
 * per transport, created only when the build lists models for it, and listens to both for connect
 * and disconnect events, passing them on to one outer listener. onResume arms a 20-second timeout
 * and starts an attempt. onConnect cancels that timer and stores in shared preferences whether LE
 * is the live link. onDisconnect reads mConnectionMode to fall back from classic to LE and back
 * again. Most request methods build a small payload and hand a group byte, an item byte and that
 * payload to writeTodualiplug, which sends it over the transport named in the preference.
 */
package com.obdetia.dualiplug.common;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Log;

import com.obdetia.dualiplug.BuildConfig;
import com.obdetia.dualiplug.bluetooth.BluetoothClassicManager;
import com.obdetia.dualiplug.bluetoothLE.BluetoothLEManager;
import com.obdetia.dualiplug.listener.BluetoothConnectListener;
import com.obdetia.dualiplug.utils.DLog;
import com.obdetia.dualiplug.utils.SharedPrefHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Timer;
import java.util.TimerTask;

public class CommunicationManager implements BluetoothConnectListener {
	/**
	 * Single shared instance; onDestroy clears it, so the next getInstance builds a fresh one with
	 * fresh transport managers.
	 */
	private static CommunicationManager mCommnucationManager;
	/**
	 * Shared-preference key that holds true when the last onConnect saw the LE link up and false
	 * when it saw the classic link up; every write reads it to pick the transport.
	 */
	private static String KEY_BLE_MODE = "key_ble";

	public static final int MODE_BLUETOOTH_LE = 1;
	public static final int MODE_BLUETOOTH_CLASSIC = 2;

	/**
	 * Values kept in mConnectionMode, where 0 means no attempt is pending. PREVIOUS lets the next
	 * onResume take the classic branch again, CLASSIC makes it skip that branch, and BLE marks an
	 * LE attempt in progress.
	 */
	private final int CONNECTION_MODE_PREVIOUS = 1;
	private final int CONNECTION_MODE_CLASSIC = 2;
	private final int CONNECTION_MODE_BLE = 3;

	private Context mContext;
	private BluetoothClassicManager mBluetoothClassicManager;
	private BluetoothLEManager mBluetoothLEManager;

	/**
	 * onResume sets this to the transport being tried; onConnect and the timeout reset it to 0.
	 * onDisconnect uses it to tell a failed attempt (non-zero, retry) from a drop after success
	 * (0, report).
	 */
	private int mConnectionMode = 0;
	private int mCurrentBTMode = 0;
	private Timer mTimer;
	/**
	 * Connect timeout in milliseconds: 20 * 1000 = 20000, i.e. 20 seconds.
	 */
	private long TIMOUT_COUNT = 20 * 1000;
	private BluetoothConnectListener connectListener;
	/**
	 * Adapter from the latest onResume, reused when onDisconnect restarts a connection attempt.
	 */
	private BluetoothAdapter mBluetoothAdapter;

	private CommunicationManager(Context context) {
		mContext = context;
		// Each transport manager exists only if the build lists models for it, so either field may
		// stay null for the object's whole life; most methods null-check them before use.
		if (BuildConfig.bleModelList.length > 0) {
			mBluetoothLEManager = new BluetoothLEManager(context);
			mBluetoothLEManager.setListener(this);
		}
		if (BuildConfig.onewayModelList.length + BuildConfig.twowayModelList.length > 0) {
			mBluetoothClassicManager = new BluetoothClassicManager(context);
			mBluetoothClassicManager.setListener(this);
		}
	}

	/**
	 * Lazy singleton: the context from the first call is the one kept, and later contexts are
	 * ignored until onDestroy clears the instance.
	 */
	public static CommunicationManager getInstance(Context context) {
		if (mCommnucationManager == null) {
			mCommnucationManager = new CommunicationManager(context);
		}
		return mCommnucationManager;
	}

	public void forceBLEDisconnect(){
		if (mBluetoothLEManager != null) {
			mBluetoothLEManager.forceDisconnect();
		}
	}

	/**
	 * Arms the connect timeout, starts one connection attempt and records the transport it used in
	 * mConnectionMode. When neither branch can run and there is no bonded classic device, the
	 * timer is cancelled at once, and the outer listener gets noBondedDevice instead of a later
	 * timeout.
	 */
	public void onResume(BluetoothAdapter adapter) {
		DLog.v("CommunicationManager onResume : mode  " + mConnectionMode);
		mBluetoothAdapter = adapter;
		// Armed before the attempt, so a transport that never calls back still ends in
		// connectTimeout after 20 seconds.
		settingTimeout();
		// Prefer a bonded classic device; otherwise fall back to BLE
		if(mConnectionMode != CONNECTION_MODE_CLASSIC && mBluetoothClassicManager != null && mBluetoothClassicManager.hasBondedDevice(adapter)){
			mBluetoothClassicManager.onResume(adapter);
			mConnectionMode = CONNECTION_MODE_CLASSIC;
		}
		else if(mBluetoothLEManager != null) {
			mBluetoothLEManager.onResume(adapter);
			mConnectionMode = CONNECTION_MODE_BLE;
		} else {
			// This branch runs only when there is no LE manager. A bonded device found here means
			// classic was skipped because the mode is CLASSIC, so nothing is reported and the
			// timer keeps running.
			if(!mBluetoothClassicManager.hasBondedDevice(adapter) && connectListener != null){
				onPause();
				connectListener.noBondedDevice();
			}
		}
	}

	/**
	 * Only cancels the pending timeout and leaves both transports untouched; it does nothing when
	 * no timer is set.
	 */
	public void onPause() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	public void setListener(BluetoothConnectListener listener) {
		this.connectListener = listener;
	}


	/**
	 * Restarts an LE scan; it does nothing in builds without an LE manager.
	 */
	public void reScan() {
		DLog.v("reScan scanLeDevice true");
		if (mBluetoothLEManager != null) {
			mBluetoothLEManager.scanLeDevice(true);
		}
	}


	/**
	 * Cancels the timeout, shuts down both transports and clears the singleton, so a later
	 * getInstance constructs a new manager. Afterwards this object's transport fields are null, so
	 * its write methods send nothing.
	 */
	public void onDestroy() {
		DLog.d("Timer cancel");

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (mBluetoothLEManager != null) {
			mBluetoothLEManager.onDestroy();
			mBluetoothLEManager = null;
		}
		if (mBluetoothClassicManager != null) {
			mBluetoothClassicManager.onDestroy();
			mBluetoothClassicManager = null;
		}
		mCommnucationManager = null;
	}


	/**
	 * Reports connectTimeout unless onConnect comes within TIMOUT_COUNT. The classic link is
	 * dropped and the mode cleared first, so that the next onResume tries the bonded unit again.
	 */
	private void settingTimeout() {
		// Cancels any earlier timer first, so only one timeout is pending per attempt.
		onPause();
		mTimer = new Timer();
		// The task runs on the Timer's own background thread, so connectTimeout reaches the outer
		// listener on that thread, not the main thread.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (mBluetoothClassicManager != null) {
					mBluetoothClassicManager.onDestroy();
				}
				mConnectionMode = 0;
				connectTimeout();
			}
		}, TIMOUT_COUNT);
	}

	/**
	 * Lets outside code mark the link as up, but only when an outer listener is set. It goes
	 * through onConnect, so the timer is cancelled and the transport preference is updated.
	 */
	public void connected() {
		if (connectListener != null) {
			onConnect(false);
		}
	}

	/**
	 * dataLen, not buf.length, counts the payload bytes, and it must not exceed buf.length or the
	 * logging loop reads past the array. Callers with no payload pass a one-byte buffer and length
	 * 0. Example: group 10, item 87, length 0 logs "0a57".
	 */
	public Boolean writeTodualiplug(byte group, byte item, byte[] buf, byte dataLen) {
		StringBuilder logString = new StringBuilder();
		logString.append(String.format("%02x%02x", group, item));

		// A negative byte still prints as two hex digits; for example, (byte) -1 gives "ff".
		for(int i = 0; i < dataLen; i++){
			logString.append(String.format("%02x", buf[i]));
		}
		DLog.i("writeTodualiplug " + logString.toString() +
				", isBle ? : " + SharedPrefHelper.getBool(mContext, KEY_BLE_MODE, false));

		// Route to whichever transport was last connected
		if (SharedPrefHelper.getBool(mContext, KEY_BLE_MODE, false) && mBluetoothLEManager != null ){
			mBluetoothLEManager.writeValue(group, item, buf, dataLen);
		} else if(mBluetoothClassicManager != null){
			mBluetoothClassicManager.writeValue(group, item, buf, dataLen);
		}
		return false;
	}

	/**
	 * Picks the transport the same way as writeTodualiplug, but sends three-byte one-way commands
	 * and logs nothing.
	 */
	public void writeToOneWayRemote(byte index, byte data, byte extraData) {
		if (SharedPrefHelper.getBool(mContext, KEY_BLE_MODE, false) && mBluetoothLEManager != null ){
			mBluetoothLEManager.writeOneWayValue(index, data, extraData);
		} else if(mBluetoothClassicManager != null){
			mBluetoothClassicManager.writeOneWayValue(index, data, extraData);
		}
	}

	public void openCameraView() {
		byte[] data_buf = new byte[1];
		byte byteLength = 0;

		// Header-only command: group 10, item 87, no payload bytes.
		writeTodualiplug((byte) 10, (byte) 87, data_buf, byteLength);
	}

	/**
	 * Sends the index byte and the low byte of vol. Example: vol 300 is 0x0000012C, so byte 0x2C
	 * (44) is sent; anything above 255 loses its upper bits.
	 */
	public void set_Volume(byte index, int vol) {
		byte byteLength = 2;
		byte[] data_buf = new byte[byteLength];
		byte[] noarr = intToByteArray(vol);

		data_buf[0] = index;
		data_buf[1] = noarr[3];

		writeTodualiplug((byte) 10, (byte) 43, data_buf, byteLength);
	}

	public void mute() {
        byte byteLength = 1;
        byte[] data_buf = new byte[byteLength];

        // The mute state comes from the shared Comm flag, so that flag must already hold the
        // wanted state: true sends 1, false sends 0.
        if (Comm.getInstance().Volume_Mute) {
            data_buf[0] = 1;
        } else {
            data_buf[0] = 0;
        }
        writeTodualiplug((byte) 10, (byte) 39, data_buf, byteLength);
    }

	public void main_volume_info_req() {
		byte byteLength = 1;
		byte[] data_buf = new byte[byteLength];
		data_buf[0] = 0;

		writeTodualiplug((byte) 11, (byte) 9, data_buf, byteLength);


	}

	/**
	 * step picks the item byte in group 4: steps 0..6 map to 17, 53, 21, 33, 35, 37, 39. type
	 * picks the single data byte, 0 or 1. Any other step leaves item 0, and any other type leaves
	 * the data byte 0.
	 */
	public void modeChange(int step, int type) {
        byte[] data_buf = new byte[1];
        byte byteLength = 1;
		Log.d("dual", String.format("type = %d", step));
        byte group = 4;
        byte item = 0;
        data_buf[0] = 0;
        switch (step) {
            case 0:
                item = 17;
                break;
            case 1:
                item = 53;
                break;
            case 2:
                item = 21;
                break;
            case 3:
                item = 33;
                break;
            case 4:
                item = 35;
                break;
            case 5:
                item = 37;
                break;
            case 6:
                item = 39;
                break;
        }
        switch (type) {
            case 0:
                data_buf[0] = 0;
                break;
            case 1:
                data_buf[0] = 1;
                break;
            default:
                break;
        }
        writeTodualiplug(group, item, data_buf, byteLength);
    }

	/**
	 * The payload is major as one byte, then the low 16 bits of minor, high byte first. Example:
	 * minor 258 = 0x0102 gives bytes 01 02; higher bits of minor are dropped.
	 */
	public void sendPlayInformation(int major, int minor) {
        byte byteLength = 3;
        byte[] data_buf = new byte[byteLength];

        byte[] noarr = intToByteArray(minor);

        data_buf[0] = (byte) major;
        data_buf[1] = noarr[2];
        data_buf[2] = noarr[3];
        writeTodualiplug((byte) 3 ,(byte) 3,  data_buf, byteLength);
    }

	/**
	 * Each argument-free media request sends group 10 with its own item and no payload; the zeroed
	 * byte in the one-byte buffer is not counted.
	 */
	public void media_play_req() {
        byte byteLength = 0;
        byte[] data_buf = new byte[1];

        data_buf[0] = 0;

        writeTodualiplug((byte) 10 ,(byte) 65,  data_buf, byteLength);
    }

	public void media_pause_req() {
        byte byteLength = 0;
        byte[] data_buf = new byte[1];

        data_buf[0] = 0;

        writeTodualiplug((byte) 10 ,(byte) 67,  data_buf, byteLength);
    }

	public void media_ff_req() {
        byte byteLength = 0;
        byte[] data_buf = new byte[1];

        data_buf[0] = 0;
        writeTodualiplug((byte) 10 ,(byte) 73,  data_buf, byteLength);
    }

	public void media_rew_req() {
        byte byteLength = 0;
        byte[] data_buf = new byte[1];

        data_buf[0] = 0;
        writeTodualiplug((byte) 10 ,(byte) 75,  data_buf, byteLength);
    }

	public void media_fastend_req() {
        byte byteLength = 0;
        byte[] data_buf = new byte[1];

        data_buf[0] = 0;
        writeTodualiplug((byte) 10 ,(byte) 77,  data_buf, byteLength);
    }

	public void media_next_req() {
        byte byteLength = 0;
        byte[] data_buf = new byte[1];

        data_buf[0] = 0;
        writeTodualiplug((byte) 10 ,(byte) 71,  data_buf, byteLength);
    }

	public void media_prev_req() {
        byte byteLength = 0;
        byte[] data_buf = new byte[1];

        data_buf[0] = 0;
        writeTodualiplug((byte) 10 ,(byte) 69,  data_buf, byteLength);
    }

	/**
	 * Two-byte payload: movie_type, then movie_mode, each cut to its low byte.
	 */
	public void media_repeat_req(int movie_type, int movie_mode) {
        byte byteLength = 2;
        byte[] data_buf = new byte[byteLength];

        data_buf[0] = (byte) movie_type;
        data_buf[1] = (byte) movie_mode;
        writeTodualiplug((byte) 10 ,(byte) 81,  data_buf, byteLength);
    }

	public void media_random_req(int movie_type, int movie_mode) {
        byte byteLength = 2;
        byte[] data_buf = new byte[byteLength];
        data_buf[0] = (byte) movie_type;
        data_buf[1] = (byte) movie_mode;
        writeTodualiplug((byte) 10 ,(byte) 81,  data_buf, byteLength);
    }

	public void media_intro_req(int movie_type, int movie_mode) {
        byte byteLength = 2;
        byte[] data_buf = new byte[byteLength];
        data_buf[0] = (byte) movie_type;
        data_buf[1] = (byte) movie_mode;
        writeTodualiplug((byte) 10 ,(byte) 81,  data_buf, byteLength);
    }

	/**
	 * Asks for the current mode: group 4, item 55, no payload.
	 */
	public void mode_current_req() {
        byte byteLength = 0;
        byte[] data_buf = new byte[1];

        data_buf[0] = 0;
        writeTodualiplug((byte) 4 ,(byte) 55,  data_buf, byteLength);
    }

	/**
	 * Any non-zero value is sent as 1, and zero as 0.
	 */
	public void media_playtime_req(int value) {
        byte byteLength = 1;
        byte[] data_buf = new byte[byteLength];
        if (value == 0) {
            data_buf[0] = 0;
        } else {
            data_buf[0] = 1;
        }
        writeTodualiplug((byte) 3 ,(byte) 11,  data_buf, byteLength);
    }

	public void mainRadioBandChange(int type) {
	}

	/**
	 * Volume queries and up/down steps use groups 11 and 10 with no payload, so only the header
	 * goes out.
	 */
	public void current_vol_req() {
        byte byteLength = 0;
        byte[] data_buf = new byte[1];

        data_buf[0] = 0;

        writeTodualiplug((byte) 11, (byte) 3, data_buf, byteLength);
    }

	public void volume_up() {

        byte byteLength = 0;
        byte[] data_buf = new byte[1];

        writeTodualiplug((byte) 10, (byte) 35, data_buf, byteLength);
    }

	public void volume_down() {
        byte byteLength = 0;
        byte[] data_buf = new byte[1];

        writeTodualiplug((byte) 10, (byte) 37, data_buf, byteLength);
    }

	/**
	 * Sends four 0/1 bytes in this order: front, zone 1, zone 2, zone 3, read from the Comm flags
	 * at call time.
	 */
	public void set_Speaker_Status() {
        byte byteLength = 4;
        byte[] data_buf = new byte[byteLength];

        if (!Comm.getInstance().front_flag) {
            data_buf[0] = 0;
        } else {
            data_buf[0] = 1;
        }

        if (!Comm.getInstance().zone1_flag) {
            data_buf[1] = 0;
        } else {
            data_buf[1] = 1;
        }

        if (!Comm.getInstance().zone2_flag) {
            data_buf[2] = 0;
        } else {
            data_buf[2] = 1;
        }

        if (!Comm.getInstance().zone3_flag) {
            data_buf[3] = 0;
        } else {
            data_buf[3] = 1;
        }

        writeTodualiplug((byte) 10, (byte) 53, data_buf, byteLength);
    }

	public void zone_info_req() {
        byte byteLength = 0;
        byte[] data_buf = new byte[1];

        data_buf[0] = 0;

        writeTodualiplug((byte) 11, (byte) 7, data_buf, byteLength);
    }

	/**
	 * Sends only the EQ type number from Comm, cut to one byte.
	 */
	public void Band3_EQ_req() {
        byte byteLength = 1;
        byte[] data_buf = new byte[byteLength];

        data_buf[0] = (byte) Comm.getInstance().EQ_TypeNo;

        writeTodualiplug((byte) 10 ,(byte) 45,  data_buf, byteLength);
    }

	public void User_EQ_req() {
        byte byteLength = 4;
        byte[] data_buf = new byte[byteLength];
		byte[] bno;

        data_buf[0] = (byte) Comm.getInstance().EQ_TypeNo;

        // Band values are sent offset by 6
        bno = intToByteArray(Comm.getInstance().EQ_Bass + 6);
        // Example: EQ_Bass -6 is sent as 0, and EQ_Bass 0 as 6; only the low byte of the sum is
        // kept.
        data_buf[1] = bno[3];

        bno = intToByteArray(Comm.getInstance().EQ_Middle + 6);
        data_buf[2] = bno[3];

        bno = intToByteArray(Comm.getInstance().EQ_Treble + 6);
        data_buf[3] = bno[3];

        writeTodualiplug((byte) 10, (byte) 49, data_buf, byteLength);
    }

	/**
	 * Payload: loudness (0, 1, or 2 for any other value), beep (0 for 0, otherwise 1), then the
	 * low bytes of balance and fader. A negative balance such as -1 goes out as 0xFF.
	 */
	public void ToneFuncReq() {
        byte byteLength = 4;
        byte[] data_buf = new byte[byteLength];
		byte[] bno;

        if (Comm.getInstance().EQ_MyLoud == 0) {
            data_buf[0] = 0;
        } else if (Comm.getInstance().EQ_MyLoud == 1) {
            data_buf[0] = 1;
        } else {
            data_buf[0] = 2;
        }
        if (Comm.getInstance().EQ_MyBeep == 0) {
            data_buf[1] = 0;
        } else {
            data_buf[1] = 1;
        }

        bno = intToByteArray(Comm.getInstance().EQ_Balance);
        data_buf[2] = bno[3];
        bno = intToByteArray(Comm.getInstance().EQ_Fader);
        data_buf[3] = bno[3];

        writeTodualiplug((byte) 10, (byte) 51, data_buf, byteLength);
    }

	public void EQ_info_req() {
        byte byteLength = 0;
        byte[] data_buf = new byte[1];

        data_buf[0] = 0;
        writeTodualiplug((byte) 11, (byte) 5, data_buf, byteLength);
    }

	public void cd_eject() {
        byte byteLength = 0;
        byte[] data_buf = new byte[1];
        data_buf[0] = 0;
        writeTodualiplug((byte) 10 ,(byte) 41,  data_buf, byteLength);
    }

	/**
	 * The radio requests below all use group 2; only this one and radio_psinfo_save send a data
	 * byte.
	 */
	public void get_latest_frequence_information() {
        byte byteLength = 1;
        byte[] data_buf = new byte[byteLength];

        data_buf[0] = 0;
        writeTodualiplug((byte) 2, (byte) 26, data_buf, byteLength);
    }

	public void radio_tune_up() {
        byte byteLength = 0;
        byte[] data_buf = new byte[1];

        data_buf[0] = 0;
        writeTodualiplug((byte) 2, (byte) 9, data_buf, byteLength);
    }

	public void radio_tune_down() {
        byte byteLength = 0;
        byte[] data_buf = new byte[1];

        data_buf[0] = 0;
        writeTodualiplug((byte) 2, (byte) 7, data_buf, byteLength);
    }

	public void radio_seek_down() {
        byte byteLength = 0;
        byte[] data_buf = new byte[1];

        data_buf[0] = 0;
        writeTodualiplug((byte) 2, (byte) 17, data_buf, byteLength);
    }

	public void radio_seek_up() {
        byte byteLength = 0;
        byte[] data_buf = new byte[1];

        data_buf[0] = 0;
        writeTodualiplug((byte) 2, (byte) 19, data_buf, byteLength);
    }

	/**
	 * Only 0 and 1 are sent as given; any other value leaves the byte at its default, so it goes
	 * out as 0.
	 */
	public void power_onoff(int value) {
        byte byteLength = 1;
        byte[] data_buf = new byte[byteLength];

        switch (value) {
            case 0:
                data_buf[0] = 0;
                break;
            case 1:
                data_buf[0] = 1;
                break;
            default:
                break;
        }

        writeTodualiplug((byte) 10, (byte) 33, data_buf, byteLength);
    }

	public void radio_autoStore() {
        byte byteLength = 0;
        byte[] data_buf = new byte[1];

        data_buf[0] = 0;
        writeTodualiplug((byte) 2, (byte) 21, data_buf, byteLength);
    }

	public void radio_presetScan() {
        byte byteLength = 0;
        byte[] data_buf = new byte[1];

        data_buf[0] = 0;
        writeTodualiplug((byte) 2, (byte) 23, data_buf, byteLength);
    }

	public void radio_functionRelease() {
        byte byteLength = 0;
        byte[] data_buf = new byte[1];

        data_buf[0] = 0;
        writeTodualiplug((byte) 2, (byte) 25, data_buf, byteLength);
    }

	public void radio_psinfo_save(int value) {
        byte byteLength = 1;
        byte[] data_buf = new byte[byteLength];

        data_buf[0] = (byte) value;
        writeTodualiplug((byte) 2, (byte) 35, data_buf, byteLength);
    }

	/**
	 * Steps 0..7 pick one band code from Comm; any other step sends 0.
	 */
	public void band_change_command(int step) {
        byte byteLength = 1;
        byte[] data_buf = new byte[byteLength];

        data_buf[0] = 0;
        switch (step) {
            case 0:
                data_buf[0] = Comm.getInstance().NS_BAND_CHANGE_FM1;
                break;
            case 1:
                data_buf[0] = Comm.getInstance().NS_BAND_CHANGE_FM2;
                break;
            case 2:
                data_buf[0] = Comm.getInstance().NS_BAND_CHANGE_FM3;
                break;
            case 3:
                data_buf[0] = Comm.getInstance().NS_BAND_CHANGE_AM1;
                break;
            case 4:
                data_buf[0] = Comm.getInstance().NS_BAND_CHANGE_AM2;
                break;
            case 5:
                data_buf[0] = Comm.getInstance().NS_BAND_CHANGE_RDS1;
                break;
            case 6:
                data_buf[0] = Comm.getInstance().NS_BAND_CHANGE_RDS2;
                break;
            case 7:
                data_buf[0] = Comm.getInstance().NS_BAND_CHANGE_WB;
                break;
        }
        writeTodualiplug((byte) 2, (byte) 1, data_buf, byteLength);
    }

	/**
	 * The first byte is the current band index from Comm plus one, and the second is the preset
	 * code for steps 0..6; any other step leaves the second byte 0. Example: band 0, step 2 sends
	 * (1, NS_PRESET_NO3).
	 */
	public void preset_change_command(int step) {

        byte byteLength = 2;
        byte[] data_buf = new byte[byteLength];

        data_buf[0] = 0;
        data_buf[0] = (byte) (Comm.getInstance().NS_Freq_Current_Band + 1);
        switch (step) {
            case 0:
                data_buf[1] = Comm.getInstance().NS_PRESET_NO1;
                break;
            case 1:
                data_buf[1] = Comm.getInstance().NS_PRESET_NO2;
                break;
            case 2:
                data_buf[1] = Comm.getInstance().NS_PRESET_NO3;
                break;
            case 3:
                data_buf[1] = Comm.getInstance().NS_PRESET_NO4;
                break;
            case 4:
                data_buf[1] = Comm.getInstance().NS_PRESET_NO5;
                break;
            case 5:
                data_buf[1] = Comm.getInstance().NS_PRESET_NO6;
                break;
            case 6:
                data_buf[1] = Comm.getInstance().NS_PRESET_NO7;
                break;
        }
        writeTodualiplug((byte) 2, (byte) 5, data_buf, byteLength);
    }

	/**
	 * Uses the same group 2, item 5 as preset_change_command, but with a single zero byte.
	 */
	public void preset_Tunning_Command() {

        byte byteLength = 1;
        byte[] data_buf = new byte[byteLength];

        data_buf[0] = 0;
        writeTodualiplug((byte) 2, (byte) 5, data_buf, byteLength);
    }

	public void Call_General_Function(int step) {
    }

	/**
	 * Same group 4, item 21 as modeChange with step 2. Here zero sends 0 and any other type sends
	 * 1, whereas modeChange sends 0 for unknown types.
	 */
	public void modeChangeUSB(int type) {
        byte[] data_buf = new byte[1];
        byte byteLength = 1;

        Log.d("dual", String.format("type = %d", type));

        byte group = 4;
        byte item = 21;

        if (type == 0) {
            data_buf[0] = 0;
        } else {
            data_buf[0] = 1;
        }
        writeTodualiplug(group, item, data_buf, byteLength);
    }

	public void sendRadioBandChange(int type) {
		byte byteLength = 1;
		byte[] data_buf = new byte[byteLength];
		byte group = 2;
		byte item = 1;

		// Band index is sent 1-based
		switch (type) {
			// Example: type 3 sends 4; a type outside 0..6 leaves the byte 0.
			case 0:
				data_buf[0] = 1;
				break;
			case 1:
				data_buf[0] = 2;
				break;
			case 2:
				data_buf[0] = 3;
				break;
			case 3:
				data_buf[0] = 4;
				break;
			case 4:
				data_buf[0] = 5;
				break;
			case 5:
				data_buf[0] = 6;
				break;
			case 6:
				data_buf[0] = 7;
				break;
		}
		writeTodualiplug(group, item, data_buf, byteLength);

	}

	/**
	 * Returns the four bytes of value, most significant first, because a new ByteBuffer is
	 * big-endian by default. Index 3 is therefore the low byte that callers read. Example: 300
	 * gives 00 00 01 2C.
	 */
	private byte[] intToByteArray(int value) {
		ByteBuffer buff = ByteBuffer.allocate(Integer.SIZE / 8);
		buff.putInt(value);
		buff.order(ByteOrder.BIG_ENDIAN);

		return buff.array();
	}

	/**
	 * Only logs the given text.
	 */
	public void ShowListData(String data){
		DLog.d("ShowListData : " + data);
	}

	/**
	 * Steps 0..5 select items 1, 3, 5, 7, 9, 11 (2 * step + 1) in group 1 with no payload; any
	 * other step sends item 0.
	 */
	public void sendDeviceInformation(int step) {
        byte byteLength = 0;
        byte[] data_buf = new byte[1];
        byte group = 1;
        byte item = 0;

        switch (step) {
            case 0:
                item = 1;
                break;
            case 1:
                item = 3;
                break;
            case 2:
                item = 5;
                break;
            case 3:
                item = 7;
                break;
            case 4:
                item = 9;
                break;
            case 5:
                item = 11;
                break;
        }

        writeTodualiplug(group, item, data_buf, byteLength);
    }

	/**
	 * Finishes each screen listed here that Comm still references, then nulls that field. A screen
	 * is finished at most once, and Comm stops holding it.
	 */
	public void ResetScr() {
		if (Comm.getInstance().mainActivity != null) {
			Comm.getInstance().mainActivity.finish();
			Comm.getInstance().mainActivity = null;
		}
		if (Comm.getInstance().pop_RadioChannel != null) {
			Comm.getInstance().pop_RadioChannel.finish();
			Comm.getInstance().pop_RadioChannel = null;
		}
		if (Comm.getInstance().band_optscr != null) {
			Comm.getInstance().band_optscr.finish();
			Comm.getInstance().band_optscr = null;
		}
		if (Comm.getInstance().power_optscr != null) {
			Comm.getInstance().power_optscr.finish();
			Comm.getInstance().power_optscr = null;
		}
		if (Comm.getInstance().power_scr != null) {
			Comm.getInstance().power_scr.finish();
			Comm.getInstance().power_scr = null;
		}
		if (Comm.getInstance().vol_scr != null) {
			Comm.getInstance().vol_scr.finish();
			Comm.getInstance().vol_scr = null;
		}
		if (Comm.getInstance().speaker_scr != null) {
			Comm.getInstance().speaker_scr.finish();
			Comm.getInstance().speaker_scr = null;
		}
		if (Comm.getInstance().music_scr != null) {
			Comm.getInstance().music_scr.finish();
			Comm.getInstance().music_scr = null;
		}
		if (Comm.getInstance().aux_scr != null) {
			Comm.getInstance().aux_scr.finish();
			Comm.getInstance().aux_scr = null;
		}
		if (Comm.getInstance().btMode != null) {
			Comm.getInstance().btMode.finish();
			Comm.getInstance().btMode = null;
		}
		if (Comm.getInstance().rpt_optscr != null) {
			Comm.getInstance().rpt_optscr.finish();
			Comm.getInstance().rpt_optscr = null;
		}
		if (Comm.getInstance().rnd_optscr != null) {
			Comm.getInstance().rnd_optscr.finish();
			Comm.getInstance().rnd_optscr = null;
		}
		if (Comm.getInstance().ipod_scr != null) {
			Comm.getInstance().ipod_scr.finish();
			Comm.getInstance().ipod_scr = null;
		}
		if (Comm.getInstance().appInfo != null) {
			Comm.getInstance().appInfo.finish();
			Comm.getInstance().appInfo = null;
		}
		if (Comm.getInstance().oneWay != null) {
			Comm.getInstance().oneWay.finish();
			Comm.getInstance().oneWay = null;
		}
	}

	@Override
	public void onConnect(boolean isOneWay) {
		DLog.d("onConnect : (oneway ? ) : " + isOneWay);
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mConnectionMode = 0;
		if(mBluetoothLEManager != null && mBluetoothLEManager.isConnected()) {
			SharedPrefHelper.setBool(mContext, KEY_BLE_MODE, true);
		}
		if(mBluetoothClassicManager != null && mBluetoothClassicManager.isConnected()) {
			SharedPrefHelper.setBool(mContext, KEY_BLE_MODE, false);
		}

		if (connectListener != null) {
			connectListener.onConnect(isOneWay);
		}
	}

	@Override
	public void onDisconnect(int connectMode) {
		DLog.v("onDisconnect : " + connectMode);

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if(mBluetoothLEManager != null || mBluetoothClassicManager != null) {
			if (mConnectionMode == CONNECTION_MODE_PREVIOUS) {
				DLog.v("caller 4");
				// Each retry re-arms the timeout through onResume, so the 20 seconds count from
				// the latest attempt.
				onResume(mBluetoothAdapter);
			}
			else if (mConnectionMode == CONNECTION_MODE_CLASSIC) {
				if(mBluetoothClassicManager != null){
					mBluetoothClassicManager.onDestroy();
				}
				DLog.v("caller 6");
				if(mBluetoothLEManager == null){
					mConnectionMode = CONNECTION_MODE_PREVIOUS;
				}
				onResume(mBluetoothAdapter);
			}
			else if (mConnectionMode == CONNECTION_MODE_BLE) {
				DLog.v("caller 7");
				mConnectionMode = 0;
				onResume(mBluetoothAdapter);
			}
			else {
				boolean isBleConnect = mBluetoothLEManager != null && mBluetoothLEManager.isConnected();
				boolean isClassicConnect = mBluetoothClassicManager != null && mBluetoothClassicManager.isConnected();

				if (!isBleConnect && !isClassicConnect) {
					if (connectListener != null) {
						connectListener.onDisconnect(connectMode);
					}
				}
			}
		}
	}

	@Override
	public void connectTimeout() {
		if (connectListener != null) {
			connectListener.connectTimeout();
		}
	}

	@Override
	public void noBondedDevice() {
		if (connectListener != null) {
			connectListener.noBondedDevice();
		}
	}
}

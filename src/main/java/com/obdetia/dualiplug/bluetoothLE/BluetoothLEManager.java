package com.obdetia.dualiplug.bluetoothLE;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.obdetia.dualiplug.listener.BluetoothConnectListener;

/**
 * BLE transport. This build lists no BLE models and names no GATT service, so the manager holds
 * its listener and link state only, and never connects.
 */
public class BluetoothLEManager {
	private BluetoothConnectListener mConnectListener;
	private boolean mConnected = false;

	public BluetoothLEManager(Context context) {
	}

	public void setListener(BluetoothConnectListener listener) {
		mConnectListener = listener;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public void onResume(BluetoothAdapter adapter) {
	}

	public void scanLeDevice(boolean enable) {
	}

	public void writeValue(byte group, byte item, byte[] value, byte len) {
	}

	public void writeOneWayValue(byte index, byte data, byte extraData) {
	}

	public void forceDisconnect() {
		mConnected = false;
	}

	public void onDestroy() {
		mConnected = false;
	}
}

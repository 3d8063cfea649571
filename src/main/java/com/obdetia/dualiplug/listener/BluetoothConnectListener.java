package com.obdetia.dualiplug.listener;

/**
 * Connection events of the Bluetooth managers.
 */
public interface BluetoothConnectListener {
	void onConnect(boolean isOneWay);

	void onDisconnect(int mode);

	void connectTimeout();

	void noBondedDevice();
}

package com.obdetia.dualiplug.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import com.obdetia.dualiplug.common.NmeaParser;
import com.obdetia.dualiplug.utils.DLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * RFCOMM (SPP) client link to the head unit. It connects on a thread, then a reading thread hands
 * every received byte to one NmeaParser. The manager's Handler gets MESSAGE_CONNECT once connected
 * and MESSAGE_DISCONNECT when the connection fails or is lost.
 */
public class BluetoothChatService {
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private final Handler mHandler;
	private final NmeaParser mParser;
	private int mState = STATE_NONE;
	private BluetoothSocket mSocket;
	private OutputStream mOutStream;
	private Thread mThread;

	public BluetoothChatService(Context context, Handler handler) {
		mHandler = handler;
		mParser = new NmeaParser(context);
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * Back to idle: drops any link, so that the next connect starts afresh.
	 */
	public synchronized void start() {
		stop();
	}

	public synchronized void connect(final BluetoothDevice device) {
		if (mState != STATE_NONE) {
			return;
		}
		mState = STATE_CONNECTING;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				BluetoothSocket socket = null;
				try {
					socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					socket.connect();
					InputStream in = socket.getInputStream();
					synchronized (BluetoothChatService.this) {
						if (mThread != Thread.currentThread()) {
							socket.close();
							return;
						}
						mSocket = socket;
						mOutStream = socket.getOutputStream();
						mState = STATE_CONNECTED;
					}
					mHandler.obtainMessage(BluetoothClassicManager.MESSAGE_CONNECT).sendToTarget();
					int b;
					while ((b = in.read()) >= 0) {
						mParser.seqRcvByte((byte) b);
					}
				} catch (IOException e) {
					DLog.d("BluetoothChatService link: " + e.getMessage());
				}
				// A link that stop() dropped, or that a newer connect replaced, reports nothing.
				synchronized (BluetoothChatService.this) {
					if (mThread != Thread.currentThread()) {
						return;
					}
					stop();
				}
				mHandler.obtainMessage(BluetoothClassicManager.MESSAGE_DISCONNECT).sendToTarget();
			}
		});
		mThread.start();
	}

	public synchronized void write(byte[] out) {
		if (mState != STATE_CONNECTED) {
			return;
		}
		try {
			mOutStream.write(out);
			mOutStream.flush();
		} catch (IOException e) {
			DLog.d("BluetoothChatService write: " + e.getMessage());
		}
	}

	public synchronized void stop() {
		mThread = null;
		mState = STATE_NONE;
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				DLog.d("BluetoothChatService close: " + e.getMessage());
			}
			mSocket = null;
		}
		mOutStream = null;
	}
}

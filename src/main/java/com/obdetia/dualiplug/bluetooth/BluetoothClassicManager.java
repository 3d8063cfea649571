/*
 * Keeps a classic Bluetooth link to a paired device whose name Comm maps to a model index, through
 * a BluetoothChatService that reports back via a Handler. onResume must run first: it stores the
 * adapter, and on the first call creates the service and tries to connect, while later calls
 * reconnect and restart a stopped service; onPause and onDestroy stop it. Connect and disconnect
 * messages update a shared connected flag and tell the listener, or for some models ask
 * CommunicationManager to send device information. Outgoing frames are built in a shared send
 * buffer with header, page, index, length, payload and an XOR checksum.
 */
package com.obdetia.dualiplug.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obdetia.dualiplug.common.Comm;
import com.obdetia.dualiplug.common.CommunicationManager;
import com.obdetia.dualiplug.listener.BluetoothConnectListener;
import com.obdetia.dualiplug.utils.DLog;

import java.util.List;
import java.util.Set;

public class BluetoothClassicManager {


    // Message types sent from the BluetoothChatService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    /**
     * These two types are the only ones the handler below acts on; any other message type is
     * ignored.
     */
    public static final int MESSAGE_CONNECT = 6;
    public static final int MESSAGE_DISCONNECT = 7;

    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothChatService mChatService = null;

    private BluetoothDevice mConnectedDevice;

    /**
     * Set by a connect message; cleared by a disconnect message (which notifies the listener) or
     * by onDestroy (which does not).
     */
    private boolean mConnected = false;

    private BluetoothConnectListener mConnectListener;

    /**
     * Only logs each connected device of the profile proxy, then closes the proxy; a service
     * disconnect does nothing.
     */
    private BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceDisconnected(int i) {
        }

        @Override
        public void onServiceConnected(int pforile, BluetoothProfile proxy) {

            List<BluetoothDevice> list = proxy.getConnectedDevices();

            for (BluetoothDevice bt : list) {
                DLog.v("Classic onServiceConnected", "|" + bt.getName() + " | " + bt.getAddress()
                        + " | " + proxy.getConnectionState(bt) + "(connected = " + BluetoothProfile.STATE_CONNECTED + ")");

            }

            BluetoothAdapter.getDefaultAdapter().closeProfileProxy(pforile, proxy);
        }
    };

    /**
     * Returns true at the first bonded device whose name gets a nonnegative model index; a null
     * adapter or no bonded devices gives false. Unlike autoConnect, it leaves Comm's Model_list
     * unchanged.
     */
    public boolean hasBondedDevice(BluetoothAdapter ba) {

        boolean findGomeith = false;

        if (ba != null) {

            Set<BluetoothDevice> pairedDevices = ba.getBondedDevices();

            // If there are paired devices
            if (pairedDevices.size() > 0) {
                // Loop through paired devices
                for (BluetoothDevice device : pairedDevices) {
                    int modelList = Comm.getInstance().getModelList(device.getName());
                    if (modelList >= 0) {
                        findGomeith = true;
                        break;
                    }
                }
            }
        }

        return findGomeith;
    }

    public void checkConnected() {

        // The proxy is requested only while A2DP is connected; its result arrives later in
        // serviceListener.
        int connectedState = BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.A2DP);

        if (connectedState == BluetoothProfile.STATE_CONNECTED) {
            try {
                BluetoothAdapter.getDefaultAdapter().getProfileProxy(mContext, serviceListener, BluetoothProfile.A2DP);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // The Handler that gets information back from the BluetoothChatService
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_CONNECT:
                    DLog.d("MESSAGE_CONNECT");
                    mConnected = true;
                    if (mChatService != null) {
                        // Models 2, 3 and 4 report the connection to the listener at once, so
                        // setListener must have been called first; any other model has device
                        // information sent with argument 1 instead.
                        if (Comm.getInstance().Model_list == 2
                                || Comm.getInstance().Model_list == 3
                                || Comm.getInstance().Model_list == 4) {

                            mConnectListener.onConnect(true);

                        } else {
                            CommunicationManager.getInstance(mContext).sendDeviceInformation(1);
                        }
                    }
                    break;

                case MESSAGE_DISCONNECT:

                    // Repeated disconnect messages notify the listener only once per connection.
                    if (mConnected) {
                        DLog.d("MESSAGE_DISCONNECT");
                        mConnected = false;
                        mConnectListener.onDisconnect(CommunicationManager.MODE_BLUETOOTH_CLASSIC);
                    }

                    break;
            }
        }
    };

    public BluetoothClassicManager(Context context) {
        // Set before checkConnected, which passes the context to getProfileProxy.
        mContext = context;
        checkConnected();
    }

    public void onResume(BluetoothAdapter ba) {

        DLog.i("BluetoothManager onResume()");

        mBluetoothAdapter = ba;

        // A null service means this is the first resume, or setupChat has never run.
        if (mChatService == null) {
            setupChat();
        } else {
            autoConnect();

            // A service in STATE_NONE is restarted here. On the first resume, setupChat only
            // creates it and tries to connect.
            if (mChatService.getState() == BluetoothChatService.STATE_NONE) {
                // Start the Bluetooth chat services
                mChatService.start();
            }
        }
    }

    public void onPause() {
        if (mChatService != null) {
            mChatService.stop();
        }
    }

    /**
     * Clears the flag without telling the listener, unlike a disconnect message.
     */
    public void onDestroy() {

        DLog.i("BluetoothManager onDestroy()");

        mConnected = false;

        if (mChatService != null) {
            mChatService.stop();
        }
    }

    public void setListener(BluetoothConnectListener listener) {
        mConnectListener = listener;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Set up the background operations for chat.
     */
    private void setupChat() {
        DLog.d("setupChat");

        // Initialize the BluetoothChatService to perform bluetooth connections
        mChatService = new BluetoothChatService(mContext, mHandler);

        autoConnect();
    }

    /**
     * Every recognized bonded device overwrites the previous match, so the last one in the set's
     * iteration order is used, and its model index is stored in Comm. A device found on an earlier
     * call is kept and reconnected when no bonded device matches now.
     */
    private void autoConnect() {

        if (mBluetoothAdapter != null) {

            DLog.d("autoConnect");

            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

            // If there are paired devices
            if (pairedDevices.size() > 0) {
                // Loop through paired devices
                for (BluetoothDevice device : pairedDevices) {
                    int modelList = Comm.getInstance().getModelList(device.getName());
                    if (modelList >= 0) {
                        mConnectedDevice = device;
                        Comm.getInstance().Model_list = modelList;
                    }
                }

                if (mConnectedDevice != null) {
                    // The device is fetched again from the adapter by its address before
                    // connecting.
                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mConnectedDevice.getAddress());
                    mChatService.connect(device);
                    DLog.d("try to connect " + mConnectedDevice.getName());
                }
            }
        }
    }

    public boolean isBluetoothHeadsetConnected() {
        // This always checks the default adapter, not the one given to onResume.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled()
                && adapter.getProfileConnectionState(BluetoothProfile.HEADSET)
                == BluetoothProfile.STATE_CONNECTED;
    }

    public int SendSize;
    public byte[] SendBuf = new byte[512];    // 송신 버퍼
    /**
     * Frame layout is 0xAA, 0x81, page, index, len, len payload bytes, checksum. With len 2 the
     * payload fills indexes 5 and 6, the checksum goes to 7 and SendSize is 8; value must hold at
     * least len bytes.
     */
    public void writeValue(byte Page, byte index, byte[] value, byte len) {

        SendBuf[0] = (byte) 0xAA;
        SendBuf[1] = (byte) 0x81;
        SendBuf[2] = Page;
        SendBuf[3] = index;
        SendBuf[4] = len;
        for (byte i = 0; i < len; i++) {
            SendBuf[5 + i] = value[i];
        }

        // The length is read back from the buffer as an unsigned value for the checksum and its
        // position.
        int nlen = SendBuf[4] & 0xFF;
        byte nChecksum = calc_checksum(SendBuf, nlen);
        SendBuf[5 + nlen] = nChecksum;

        SendSize = 6 + len;

        // Get the message bytes and tell the BluetoothChatService to write
        byte[] SendCmd = new byte[SendSize];
        // Only SendSize bytes are copied, because the 512-byte buffer still holds bytes from
        // earlier, longer frames.
        System.arraycopy(SendBuf, 0, SendCmd, 0, SendSize);
        if (mChatService != null) {
            mChatService.write(SendCmd);
        }
    }

    // XOR over page, index, length and payload bytes
    public byte calc_checksum(byte[] pData, int len) {
        byte lCheckSum = 0;

        for (int i = 0; i < len + 3; i++) {
            lCheckSum ^= pData[2 + i];
        }

        return lCheckSum;
    }

    /**
     * Sends a four-byte frame of 0xAA, page, index and value with no second header byte, length or
     * checksum; nothing is sent before the service exists.
     */
    public void writeOneWayValue(byte Page, byte index, byte value) {

        byte[] SendCmd = new byte[4];
        SendCmd[0] = (byte) 0xAA;
        SendCmd[1] = Page;
        SendCmd[2] = index;
        SendCmd[3] = value;

        if (mChatService != null) {
            mChatService.write(SendCmd);
        }
    }
}

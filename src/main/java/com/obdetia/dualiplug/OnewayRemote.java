/*
 * Button panel that sends fixed one-way remote commands through CommunicationManager. Each
 * button's view tag picks a command code; the frame is that code, a data byte that stays 0x00, and
 * a complement that is the bitwise inverse of the code. The activity registers itself as
 * Comm.oneWay and installs its own connection listener, which returns to SplashActivity on
 * disconnect and opens the Bluetooth settings when nothing is paired. The back key shuts down
 * communication and kills the process.
 */
package com.obdetia.dualiplug;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetia.dualiplug.common.Comm;
import com.obdetia.dualiplug.common.CommunicationManager;
import com.obdetia.dualiplug.listener.BluetoothConnectListener;
import com.obdetia.dualiplug.utils.DLog;

public class OnewayRemote extends BaseActivity implements View.OnClickListener{

    TextView tvAppVersion;
    /**
     * Every view given this activity as click listener is one of these ImageButtons, so onClick's
     * cast holds for all of them.
     */
    ImageButton ow_voldown,ow_volup,ow_preset6,ow_preset5,ow_preset4, ow_preset3,
            ow_preset2, ow_preset1,ow_loudness, ow_band,ow_mute, ow_next,ow_prev,
            ow_play, ow_mode, ow_power,ow_stop;

    /**
     * data is set to 0x00 in onCreate and stays unchanged; command and complement keep the last
     * pair chosen in onClick, and both start at 0.
     */
    byte data,command,complement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oneway_remote_temp);
        Comm.getInstance().oneWay = this;
        data = 0x00;
        ow_mode = (ImageButton) findViewById(R.id.oneway_mode);
        ow_mode.setOnClickListener(this);

        ow_power = (ImageButton) findViewById(R.id.oneway_power);
        ow_power.setOnClickListener(this);

        ow_mute = (ImageButton) findViewById(R.id.oneway_mute);
        ow_mute.setOnClickListener(this);

        ow_next = (ImageButton) findViewById(R.id.oneway_next);
        ow_next.setOnClickListener(this);

        ow_prev = (ImageButton) findViewById(R.id.oneway_prev);
        ow_prev.setOnClickListener(this);

        ow_volup = (ImageButton) findViewById(R.id.oneway_volup);
        ow_volup.setOnClickListener(this);

        ow_voldown = (ImageButton) findViewById(R.id.oneway_voldown);
        ow_voldown.setOnClickListener(this);

        ow_play = (ImageButton) findViewById(R.id.oneway_play);
        ow_play.setOnClickListener(this);

        ow_stop = (ImageButton) findViewById(R.id.oneway_stop);
        ow_stop.setOnClickListener(this);

        ow_preset1 = (ImageButton) findViewById(R.id.oneway_preset1);
        ow_preset1.setOnClickListener(this);

        ow_preset2 = (ImageButton) findViewById(R.id.oneway_preset2);
        ow_preset2.setOnClickListener(this);

        ow_preset3 = (ImageButton) findViewById(R.id.oneway_preset3);
        ow_preset3.setOnClickListener(this);

        ow_preset4 = (ImageButton) findViewById(R.id.oneway_preset4);
        ow_preset4.setOnClickListener(this);

        ow_preset5 = (ImageButton) findViewById(R.id.oneway_preset5);
        ow_preset5.setOnClickListener(this);

        ow_preset6 = (ImageButton) findViewById(R.id.oneway_preset6);
        ow_preset6.setOnClickListener(this);

        ow_band = (ImageButton) findViewById(R.id.oneway_band);
        ow_band.setOnClickListener(this);

        ow_loudness = (ImageButton) findViewById(R.id.oneway_loud);
        ow_loudness.setOnClickListener(this);

        tvAppVersion = (TextView)findViewById(R.id.textView18);
        tvAppVersion.setText("App. v2.1.1");

        DLog.v("oneWay remote onCreate");

        // Unlike MainActivity, this listener sets no flag before finishing, since this class has
        // no onDestroy of its own.
        CommunicationManager.getInstance(this).setListener(new BluetoothConnectListener() {
            @Override
            public void onConnect(boolean isOneWay) {

            }

            @Override
            public void onDisconnect(int mode) {
                DLog.v("oneWay remote onDisconnect");
                Intent i = new Intent(OnewayRemote.this, SplashActivity.class);
                startActivity(i);
                OnewayRemote.this.finish();
            }

            @Override
            public void connectTimeout() {

            }

            @Override
            public void noBondedDevice() {
                Toast.makeText(OnewayRemote.this, R.string.pairing_first, Toast.LENGTH_SHORT).show();
                Intent intentOpenBluetoothSettings = new Intent();
                intentOpenBluetoothSettings.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intentOpenBluetoothSettings);
            }
        });
    }

    // The button's tag selects the command code; the complement byte is its bitwise inverse
    @Override
    public void onClick(View v) {
        // The tag comes from the layout and is compared as a string, so tag "101" must be stored
        // exactly as that text.
        ImageButton tButton = (ImageButton)v;
        switch(tButton.getTag().toString()){
            case "101":
                // Example: command 12 is 0x0C; ~12 is -13, which as a byte is 0xF3, and 0x0C +
                // 0xF3 = 0xFF. Every case below keeps this rule, so code and complement always sum
                // to 0xFF as unsigned bytes.
                command = 12;
                complement = (byte) ~command;
                break;
            case "102":
                command = 11;
                complement = (byte) ~command;
                break;
            case "103":
                command = 72;
                complement = (byte) ~command;
                break;
            case "104":
                command = 83;
                complement = (byte) ~command;
                break;
            case "106":
                command = 82;
                complement = (byte) ~command;
                break;
            case "107":
                command = 28;
                complement = (byte) ~command;
                break;
            case "108":
                command = 64;
                complement = (byte) ~command;
                break;
            case "109":
                command = 84;
                complement = (byte) ~command;
                break;
            case "110":
                command = 20;
                complement = (byte) ~command;
                break;
            case "111":
                command = 70;
                complement = (byte) ~command;
                break;
            case "112":
                command = 25;
                complement = (byte) ~command;
                break;
            case "113":
                command = 13;
                complement = (byte) ~command;
                break;
            case "114":
                command = 75;
                complement = (byte) ~command;
                break;
            case "115":
                command = 95;
                complement = (byte) ~command;
                break;
            case "116":
                command = 91;
                complement = (byte) ~command;
                break;
            case "117":
                command = 65;
                complement = (byte) ~command;
                break;
            case "118":
                command = 85;
                complement = (byte) ~command;
                break;
        }

        // Runs even when no case matched; then the previous command and complement are sent again,
        // or 0 and 0 if no tag has matched yet.
        CommunicationManager.getInstance(this).writeToOneWayRemote(command,data,complement);
    }
    @Override
    public void onBackPressed() {
        DLog.d("OnewayRemote onDestroy()");
        CommunicationManager.getInstance(this).onDestroy();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}

/*
 * Main menu screen that switches the device between radio, USB, Bluetooth, iPod and AUX modes. A
 * tap clears the shared now-playing fields in Comm, sends a mode-change request through
 * CommunicationManager and locks the menu behind a progress dialog. The dialog ends through
 * killProgressDlg or, after 8 seconds, through a timeout that restores the selection to Comm's
 * current mode and drops the BLE link. The activity registers itself in Comm.mainActivity, and
 * changeNormal and onDestroy finish the other screens that Comm references. A Bluetooth disconnect
 * returns the user to SplashActivity and sets retryConnect so onDestroy keeps the process alive;
 * any other destruction shuts down communication and kills the process.
 */
package com.obdetia.dualiplug;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obdetia.dualiplug.common.Comm;
import com.obdetia.dualiplug.common.CommunicationManager;
import com.obdetia.dualiplug.listener.BluetoothConnectListener;
import com.obdetia.dualiplug.utils.DLog;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity  extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Container of the mode buttons; it is disabled while a mode request is pending and enabled
     * again on completion, on timeout, or when no request is needed.
     */
    LinearLayout BasePanel;
    LinearLayout btcon;
    FrameLayout mfrm;
    private PopupWindow pwindo;
    private PopupWindow popBTConnect = null;

    public ImageButton btn_blutooth ;
    public ImageButton btn_ipod ;
    public ImageButton btn_radio ;
    public ImageButton btn_usb;
    public ImageButton btn_aux ;
    public ImageButton btn_info;

    Timer timer1 = new Timer();
    Timer timer2 = new Timer();
    Dialog mProgress;
    private int mWidthPixels, mHeightPixels;
    private Timer mTimer;
    private TimerTask mTaskTimer;
    boolean touch_flag = false;
    /**
     * Set true in onDisconnect just before finish(), so the following onDestroy skips the shutdown
     * and process kill; onDestroy then resets it to false.
     */
    private boolean isConnected = true;
    private boolean retryConnect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Comm.getInstance().mainActivity = this;
        BasePanel=(LinearLayout)findViewById(R.id.menus);

        btn_radio = (ImageButton) findViewById(R.id.menu_button_1);
        btn_radio.setOnClickListener(this);

        btn_usb = (ImageButton) findViewById(R.id.menu_button_3);
        btn_usb.setOnClickListener(this);

        btn_blutooth = (ImageButton) findViewById(R.id.menu_button_4);
        btn_blutooth.setOnClickListener(this);

        btn_ipod = (ImageButton) findViewById(R.id.menu_button_5);
        btn_ipod.setOnClickListener(this);

        btn_aux = (ImageButton) findViewById(R.id.menu_button_7);
        btn_aux.setOnClickListener(this);

        btn_info = (ImageButton) findViewById(R.id.infor_button);
        btn_info.setOnClickListener(this);

        Comm.getInstance().mainActivity = this;
        BasePanel.setEnabled(false);
        BasePanel.setMotionEventSplittingEnabled(false);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The current-mode query is sent on every creation, but device information is requested
        // only while NS_FIRMWARE_VER is still null or empty.
        CommunicationManager.getInstance(this).mode_current_req();
        if(TextUtils.isEmpty(Comm.getInstance().NS_FIRMWARE_VER)){
            CommunicationManager.getInstance(this).sendDeviceInformation(0);
        }
        // This model has no iPod input
        if(Comm.getInstance().NS_MODEL_NO.equals("AXV5000SR")){
            btn_ipod.setEnabled(false);
            btn_ipod.setAlpha(0.2f);
        }

        // On disconnect this screen is replaced by SplashActivity; when no paired device exists,
        // the system Bluetooth settings are opened after a short toast.
        CommunicationManager.getInstance(this).setListener(new BluetoothConnectListener() {
            @Override
            public void onConnect(boolean isOneWay) {

            }

            @Override
            public void onDisconnect(int mode) {
                Intent i = new Intent(MainActivity.this, SplashActivity.class);
                startActivity(i);
                // Must be set before finish() so onDestroy sees it and does not kill the process
                // during the return to the splash screen.
                retryConnect = true;
                MainActivity.this.finish();
            }

            @Override
            public void connectTimeout() {

            }

            @Override
            public void noBondedDevice() {
                Toast.makeText(MainActivity.this, R.string.pairing_first, Toast.LENGTH_SHORT).show();
                Intent intentOpenBluetoothSettings = new Intent();
                intentOpenBluetoothSettings.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intentOpenBluetoothSettings);
            }
        });
    }

    /**
     * The dialog is not cancelable, so the back key cannot close it; it ends only through
     * killProgressDlg or the SetTimer timeout. Each call builds a new Dialog and overwrites
     * mProgress.
     */
    public void showProgressDlg(){
        BasePanel.setEnabled(false);
        mProgress = new Dialog(this, R. style.PrgDlg);
        mProgress.setCancelable(false);
        mProgress. addContentView( new ProgressBar( this), new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
        mProgress.show();
        SetTimer();
    }

    /**
     * Does nothing if no dialog was ever shown; otherwise it stops the pending timeout first, so
     * the timeout cannot later re-run changeNormal or force a disconnect.
     */
    public void killProgressDlg(){
        if(mProgress != null) {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            mProgress.dismiss();
            BasePanel.setEnabled(true);
        }
    }

    public void showAniScr(View v){
        Intent pwA = new Intent(v.getContext(), waitAnimation.class);
        startActivity(pwA);
    }

    // On timeout, restore the current mode's menu state and drop the BLE link
    public void SetTimer(){
        // Timer runs its task on a background thread, so the work is posted to the main looper
        // because it touches views and dialogs.
        mTaskTimer = new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        changeNormal(Comm.getInstance().NS_Current_Mode);
                        mProgress.dismiss();
                        BasePanel.setEnabled(true);
                        CommunicationManager.getInstance(MainActivity.this).forceBLEDisconnect();
                    }
                });
            }
        };
        mTimer = new Timer();
        // 8000 ms is the longest a mode change may wait before the menu is restored and the link
        // is dropped.
        mTimer.schedule(mTaskTimer, 8000);
    }

    /**
     * Cancels the timer but keeps the reference, unlike killProgressDlg, which also sets mTimer to
     * null.
     */
    public void KillTimer(){
        mTimer.cancel();
    }

    @Override
    public void onClick(View view) {
        // Disabled first so a second tap cannot start another request while this one is
        // dispatched; the info case enables it again because it sends nothing.
        BasePanel.setEnabled(false);
        // Clears the previous source's track data so the next mode's screen does not show stale
        // title, times or indices.
        Comm.getInstance().NS_Current_Media_Title = "";
        Comm.getInstance().NS_Current_Media_Artist = "";
        Comm.getInstance().NS_Current_Media_Album = "";
        Comm.getInstance().NS_Current_PlayTime = "";
        Comm.getInstance().NS_Rest_PlayTime = "";
        Comm.getInstance().NS_Current_PlayingFileIndex =0;
        Comm.getInstance().NS_Current_Total_Music_Count =0;
        switch(view.getId()){
            case R.id.infor_button:
            {
                BasePanel.setEnabled(true);
                Intent aboutInfo = new Intent(this,AboutApp.class);
                startActivity(aboutInfo);
            }
            break;
            case R.id.menu_button_1:
            {
                NormalizeButton();
                Comm.getInstance().NS_MODECHANGE_RADIO = true;
                // modeChange numbers modes differently from NS_Current_Mode: radio 0, USB 2,
                // Bluetooth 3, iPod 4, AUX 6 here, while changeNormal reads radio 0, USB 1,
                // Bluetooth 2, iPod 3, AUX 4.
                CommunicationManager.getInstance(this).modeChange(0, 1);
                showProgressDlg();
                btn_radio.setSelected(true);
            }
            break;

            case R.id.menu_button_3:
            {
                // When NS_Current_Mode is already 1 (USB), no request is sent and only the panel is
                // re-enabled.
                if(Comm.getInstance().NS_Current_Mode==1) {
                    BasePanel.setEnabled(true);
                } else {
                    NormalizeButton();
                    Comm.getInstance().NS_MODECHANGE_USB = true;
                    CommunicationManager.getInstance(this).modeChange(2, 1);
                    showProgressDlg();
                    btn_usb.setSelected(true);
                }
            }
            break;

            case R.id.menu_button_4:
            {
                NormalizeButton();
                Comm.getInstance().NS_MODECHANGE_BLUETOOTH = true;
                CommunicationManager.getInstance(this).modeChange(3, 1);
                showProgressDlg();
                btn_blutooth.setSelected(true);
            }
            break;

            case R.id.menu_button_5:
            {
                // When NS_Current_Mode is already 3 (iPod), no request is sent and only the panel is
                // re-enabled.
                if(Comm.getInstance().NS_Current_Mode==3) {
                    BasePanel.setEnabled(true);
                } else {
                    NormalizeButton();
                    CommunicationManager.getInstance(this).modeChange(4, 1);
                    Comm.getInstance().NS_MODECHANGE_IPOD = true;
                    showProgressDlg();
                    btn_ipod.setSelected(true);
                }
            }
            break;

            case R.id.menu_button_7:
            {
                NormalizeButton();
                Comm.getInstance().NS_MODECHANGE_AUXIN = true;
                CommunicationManager.getInstance(this).modeChange(6, 1);
                showProgressDlg();
                btn_aux.setSelected(true);
            }
            break;

            default:
            break;
        }
    }

    /**
     * Only starts PowerScreen; nothing is sent to the device.
     */
    public void Call_PowerScrInNull(){
        Intent power = new Intent(this, PowerScreen.class);
        startActivity(power);
    }

    /**
     * Like the other change…Mode methods below, this only opens the screen for one mode and sends
     * no request itself.
     */
    public void changeUSBMode(){
        Intent mlistActivity = new Intent(this, MusicList.class);
        startActivity(mlistActivity);
    }


    public void changeAuxMode(){
        Intent sIntent = new Intent(this, AuxControl.class);
        startActivity(sIntent);
    }

    public void changeBluetoothMode(){
        Intent BTMode = new Intent(this,BTModeScr.class);
        startActivity(BTMode);
    }

    public void changeIPodMode(){
        Intent ipod = new Intent(this, IPodScreen.class);
        startActivity(ipod);
    }

    public void changeRadioMode(){
        Intent i = new Intent(this,RadioChannel.class);
        startActivity(i);
    }


    /**
     * The message names the connected model from Comm; OK opens the system Bluetooth settings, and
     * Cancel only closes the dialog.
     */
    public void cannotUseBluetooth(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = String.format("There is no Bluetooth Audio, \nPlease pair a %s in the Bluetooth Setting.", Comm.getInstance().NS_MODEL_NO);
        builder.setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intentOpenBluetoothSettings = new Intent();
                        intentOpenBluetoothSettings.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                        startActivity(intentOpenBluetoothSettings);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        AlertDialog talk = builder.create();
        talk.show();
    }




    /**
     * Finishes every screen Comm still references, leaving this menu on top, then marks the button
     * for index. For example, index 3 selects only the iPod button, and a value above 4 leaves all
     * buttons unselected. SetTimer's timeout calls it with NS_Current_Mode.
     */
    public void changeNormal(int index){
        if(Comm.getInstance().speaker_scr != null){
            Comm.getInstance().speaker_scr.finish();
        }
        if(Comm.getInstance().band_optscr != null){
            Comm.getInstance().band_optscr.finish();
        }
        if(Comm.getInstance().power_optscr != null){
            Comm.getInstance().power_optscr.finish();
        }
        if(Comm.getInstance().vol_scr != null){
            Comm.getInstance().vol_scr.finish();
        }
        if(Comm.getInstance().pop_RadioChannel != null){
            Comm.getInstance().pop_RadioChannel.finish();
        }
        if(Comm.getInstance().aux_scr != null){
            Comm.getInstance().aux_scr.finish();
        }
        if(Comm.getInstance().music_scr != null){
            Comm.getInstance().music_scr.finish();
        }
        if(Comm.getInstance().btMode != null){
            Comm.getInstance().btMode.finish();
        }
        if(Comm.getInstance().eqPop != null){
            Comm.getInstance().eqPop.finish();
        }
        if(Comm.getInstance().ipod_scr != null){
            Comm.getInstance().ipod_scr.finish();
        }
        if(Comm.getInstance().appInfo != null){
            Comm.getInstance().appInfo.finish();
        }
        if(Comm.getInstance().rpt_optscr != null){
            Comm.getInstance().rpt_optscr.finish();
        }
        if(Comm.getInstance().rnd_optscr != null){
            Comm.getInstance().rnd_optscr.finish();
        }
        NormalizeButton();
        switch(index){
            case 0:
                btn_radio.setSelected(true);
                break;
            case 1:
                btn_usb.setSelected(true);
                break;
            case 2:
                btn_blutooth.setSelected(true);
                break;
            case 3:
                btn_ipod.setSelected(true);
                break;
            case 4:
                btn_aux.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the five mode buttons only; the info button never carries a selection.
     */
    public void NormalizeButton(){
        btn_radio.setSelected(false);
        btn_usb.setSelected(false);
        btn_blutooth.setSelected(false);
        btn_ipod.setSelected(false);
        btn_aux.setSelected(false);
    }

    /**
     * Selects the same button as changeNormal for each index but leaves the other screens open.
     */
    public void ReloadMenuStatus(int index){
        NormalizeButton();
        switch(index){
            case 0:
                btn_radio.setSelected(true);
                break;
            case 1:
                btn_usb.setSelected(true);
                break;
            case 2:
                btn_blutooth.setSelected(true);
                break;
            case 3:
                btn_ipod.setSelected(true);
                break;
            case 4:
                btn_aux.setSelected(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mProgress != null)
            mProgress.dismiss();
        timer1.cancel();
        timer2.cancel();
        if(Comm.getInstance().wAni != null)
            Comm.getInstance().wAni.finish();
        if(Comm.getInstance().pop_RadioChannel != null)
            Comm.getInstance().pop_RadioChannel.finish();
        if(Comm.getInstance().aux_scr != null)
            Comm.getInstance().aux_scr.finish();
        if(Comm.getInstance().btMode != null)
            Comm.getInstance().btMode.finish();
        if(Comm.getInstance().music_scr != null)
            Comm.getInstance().music_scr.finish();
        if(Comm.getInstance().appInfo != null)
            Comm.getInstance().appInfo.finish();
        if(Comm.getInstance().ipod_scr != null)
            Comm.getInstance().ipod_scr.finish();
        DLog.d("MainActivity onDestroy()");
        // Unless reconnecting via the splash screen, shut down the connection and the process
        if(!retryConnect) {
            CommunicationManager.getInstance(this).onDestroy();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        // Reset so a later destruction of this instance takes the normal shutdown path.
        retryConnect = false;
        this.finish();
    }

    @Override
    public void onBackPressed() {
        onDestroy();
    }

    /**
     * Only writes a debug log entry.
     */
    public void onTest(View v)
    {
        DLog.d("onTest");
    }
}

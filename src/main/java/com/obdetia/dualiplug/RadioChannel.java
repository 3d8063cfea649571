/*
 * Runs the radio screen of an app that remote-controls a tuner device. Button and bar handlers
 * turn user actions into commands sent through CommunicationManager, and the screen is redrawn
 * from state held in the Comm singleton. onCreate registers the activity as Comm's
 * pop_RadioChannel, so code elsewhere can reach SettingRadioBT, presetPlay, setVol_ctrl and
 * killProgressDlg through that reference. Many handlers set touch_flag to block further input, and
 * several also show a modal spinner whose SetTimer timeout clears the flag again; both that
 * timeout and killProgressDlg can ask the device for its frequency data and start another wait. A
 * preset tap is split in two: onClick stores the button and sends the command, and presetPlay
 * later highlights it from the stored fields.
 */
package com.obdetia.dualiplug;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdetia.dualiplug.common.Comm;
import com.obdetia.dualiplug.common.CommunicationManager;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also serves as the click listener for the seven preset buttons, so a short tap on any of them
 * reaches onClick below.
 */
public class RadioChannel extends BaseActivity implements View.OnClickListener {
    ImageButton vol_up;
    ImageButton vol_down;
    ImageButton home_btn;
    public Button bAutoStore;
    public Button bPresetScan;
    ImageButton btn_camera;
    Button btn_fm_btn1;
    Button btn_fm_btn2;
    Button btn_fm_btn3;
    Button fm_btn2;
    Button fm_btn3;
    Button fm_btn4;
    Button fm_btn5;
    Button fm_btn6;
    Button btn_fm_btn4;
    Button btn_fm_btn5;
    Button btn_fm_btn6;
    Button btn_fm_btn7;
    Button btn_band_mainBtn;
    Button btn_radio_hz;
    Button btn_fmam;
    Button btn_pty;
    SeekBar fm_seekbar;
    SeekBar am_seekbar;
    SeekBar wb_seekbar;
    SeekBar vol_ctrl;
    Button radio_bigfreq;
    TextView radio_hz_text;
    TextView radio_smallfreq;
    TextView radio_pty_info;
    LinearLayout ch_layout;
    LinearLayout preset_4;
    ImageButton pwr_btn;
    ImageButton speaker_btn;
    ImageButton prev_btn;
    ImageButton next_btn;
    ImageButton btn_ctrl_play;
    Button title;
    /**
     * Latest progress dialog; each showProgressDlg call replaces this reference, so the dismiss
     * calls in killProgressDlg, the SetTimer task and onDestroy reach only the newest dialog.
     */
    Dialog mProgress;
    /**
     * Busy gate: gated handlers do nothing while it is true, and only killProgressDlg and the
     * SetTimer task set it back to false.
     */
    public Boolean touch_flag = false;
    public Boolean toggle_progess = false;
    Button pressPresetButton;
    String btn_tag_preset;
    String freq_text_preset;
    /**
     * Timeout in milliseconds that showProgressDlg hands to SetTimer. It keeps its value between
     * calls, so a handler that sets it without showing the spinner, such as a short tap on next or
     * prev, fixes the timeout of the next showProgressDlg, and the preset long presses reuse
     * whatever value was last stored.
     */
    int pTimer = 0;
    /**
     * mTimer and mTaskTimer arm the spinner timeout; SetTimer replaces both on each call, so a
     * cancel reaches only the newest timer.
     */
    private Timer mTimer;
    private TimerTask mTaskTimer;
    /**
     * mTimer2 and mTaskTimer2 run the single delayed check of the preset scan highlight started at
     * the end of onCreate.
     */
    private Timer mTimer2;
    private TimerTask mTaskTimer2;
    // WEATHER Channel 162.4 ~ 162.550 MHz
    float[] wb_freq = {162.400f, 162.425f, 162.450f, 162.475f, 162.500f, 162.525f, 162.550f};
    /**
     * Fixed FM preset labels in MHz, three banks of six, indexed as [m_Cur_FM_Channel][preset
     * index]; select_FMAM draws one bank onto buttons 1 to 6.
     */
    float[][] fm_freq = {{87.5f, 90.1f, 98.1f, 106.1f, 107.9f, 87.5f},
            {87.6f, 90.1f, 98.2f, 106.2f, 107.8f, 87.6f},
            {87.7f, 90.1f, 98.3f, 106.3f, 107.7f, 87.7f}};
    /**
     * Fixed AM preset labels in kHz, two banks of six, drawn the same way by the AM branch of
     * select_FMAM.
     */
    int[][] am_freq = {{530, 600, 1000, 1400, 1710, 530},
            {531, 600, 1000, 1400, 1710, 530}
    };

    float m_Selected_FM_freq = 0.0f;
    int m_Selected_AM_freq = 0;
    /**
     * Toggled by the PTY button; when true, presetPlay shows the small frequency and the PTY info
     * instead of the big frequency.
     */
    Boolean EnablePTY = false;
    /**
     * This field and the next are bank indices into fm_freq/fm_freqlist and am_freq/am_freqlist,
     * written by select_FMAM and read by presetPlay.
     */
    int m_Cur_FM_Channel = 0;
    int m_Cur_AM_Channel = 0;
    int m_Cur_Radio_Channel = 0; /* 0:FM 1:AM 2:WB */
    /**
     * This field and the next stay -1 until presetPlay stores bank * 6 + preset number;
     * select_FMAM splits that value back into bank and button.
     */
    int m_Selected_AM_Btn = -1;
    int m_Selected_FM_Btn = -1;
    /**
     * This field and the next hold the last chosen FM frequency in tenths of a MHz and AM
     * frequency in kHz; 0 means none yet, and select_FMAM only moves a bar once one is set.
     */
    int m_last_Select_FM_Frequency = 0;
    int m_last_Select_AM_Frequency = 0;

    /**
     * Band names indexed by Comm's NS_Freq_Current_Band, so band 7 reads WEATHER; the band cycle
     * in btn_fmam's handler jumps from 4 to 7 or to 0, past the two RDS entries.
     */
    String[] freqList = {"FM1", "FM2", "FM3", "AM1", "AM2", "RDS1", "RDS2", "WEATHER"};
    String[] fm_freqlist = {"FM1", "FM2", "FM3"};
    String[] am_freqlist = {"AM1", "AM2"};
    String[] wb_freqList = {"WEATHER"};

    /**
     * The same seven preset views as btn_fm_btn1 to btn_fm_btn7, kept in an array so Btn_Clear can
     * loop over them.
     */
    private Button[] BtnArray = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // setContentView must come before every findViewById below, since those lookups search the
        // layout it inflates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radio_screen);

        // Registering here lets code outside this screen call back into it through Comm; onDestroy
        // sets the reference back to null.
        Comm.getInstance().pop_RadioChannel = this;

        vol_ctrl = (SeekBar) findViewById(R.id.VolumnSeekBar);
        vol_down = (ImageButton) findViewById(R.id.volume_button_down);
        vol_up = (ImageButton) findViewById(R.id.volume_button_up);

        vol_ctrl.setThumbOffset(2);
        // The bar starts at the level already held in Comm; its change listener is attached
        // further down, so this first setProgress does not write back.
        vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
        if( Comm.getInstance().Volume_Value==0 || Comm.getInstance().Volume_Mute)
            vol_down.setBackgroundResource(R.drawable.volumn_mute1);
        else
            vol_down.setBackgroundResource(R.drawable.volumn_down1);

        vol_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                // The decrement clamps at 0. setProgress triggers the bar listener, which stores
                // the same value and updates the icon, and then the new level is sent to the
                // device.
                Comm.getInstance().Volume_Value--;
                if(Comm.getInstance().Volume_Value<0) Comm.getInstance().Volume_Value=0;
                vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
                CommunicationManager.getInstance(RadioChannel.this).set_Volume((byte) 0, Comm.getInstance().Volume_Value);
            }
        });

        vol_down.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long press toggles Comm's mute flag locally and sends mute(); the icon is not
                // changed here, as setMute_ctrl redraws it from the flag. Returning true consumes
                // the press so the tap listener does not fire too.
                if( !Comm.getInstance().Volume_Mute )
                    Comm.getInstance().Volume_Mute = true;
                else
                    Comm.getInstance().Volume_Mute = false;
                CommunicationManager.getInstance(RadioChannel.this).mute();
                return true;
            }
        });

        vol_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                Comm.getInstance().Volume_Value++;
                // The upper clamp is Comm's Volume_Max, as for the bar's maximum in setVol_ctrl.
                if(Comm.getInstance().Volume_Value>Comm.getInstance().Volume_Max) Comm.getInstance().Volume_Value=Comm.getInstance().Volume_Max;
                vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
                CommunicationManager.getInstance(RadioChannel.this).set_Volume((byte) 0, Comm.getInstance().Volume_Value);
            }
        });

        vol_ctrl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Runs for drags and for every setProgress from code alike, since fromUser is not
            // checked, so the volume buttons and setVol_ctrl land here as well; the icon follows
            // progress alone and ignores the mute flag.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if ( progress < 1)
                    vol_down.setBackgroundResource(R.drawable.volumn_mute1);
                else
                    vol_down.setBackgroundResource(R.drawable.volumn_down1);
                Comm.getInstance().Volume_Value = progress;
            }
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            // During a drag only Comm's value changes; the device gets one set_Volume when the
            // finger lifts rather than one per step.
            public void onStopTrackingTouch(SeekBar seekBar) {
                CommunicationManager.getInstance(RadioChannel.this).set_Volume((byte) 0, Comm.getInstance().Volume_Value);
            }
        });

        // Asks the device for its current volume level.
        CommunicationManager.getInstance(this).main_volume_info_req();

        BtnArray = new Button[7];
        BtnArray[0] = (Button) findViewById(R.id.fm_btn1);
        BtnArray[1] = (Button) findViewById(R.id.fm_btn2);
        BtnArray[2] = (Button) findViewById(R.id.fm_btn3);
        BtnArray[3] = (Button) findViewById(R.id.fm_btn4);
        BtnArray[4] = (Button) findViewById(R.id.fm_btn5);
        BtnArray[5] = (Button) findViewById(R.id.fm_btn6);
        BtnArray[6] = (Button) findViewById(R.id.fm_btn7);

        // Short taps on all seven buttons go to this activity's onClick, which tells them apart by
        // their tags.
        btn_fm_btn1 = (Button) findViewById(R.id.fm_btn1);
        btn_fm_btn1.setOnClickListener(this);
        btn_fm_btn2 = (Button) findViewById(R.id.fm_btn2);
        btn_fm_btn2.setOnClickListener(this);
        btn_fm_btn3 = (Button) findViewById(R.id.fm_btn3);
        btn_fm_btn3.setOnClickListener(this);
        btn_fm_btn4 = (Button) findViewById(R.id.fm_btn4);
        btn_fm_btn4.setOnClickListener(this);
        btn_fm_btn5 = (Button) findViewById(R.id.fm_btn5);
        btn_fm_btn5.setOnClickListener(this);
        btn_fm_btn6 = (Button) findViewById(R.id.fm_btn6);
        btn_fm_btn6.setOnClickListener(this);
        btn_fm_btn7 = (Button) findViewById(R.id.fm_btn7);
        btn_fm_btn7.setOnClickListener(this);

        // Long press sends radio_psinfo_save with the button's zero-based index, from 0 for button
        // 1 to 6 for button 7, and waits under the spinner. pTimer is not set here, so the
        // previous timeout applies.
        btn_fm_btn1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if ( touch_flag == false ) {
                    touch_flag = true;
                    CommunicationManager.getInstance(RadioChannel.this).radio_psinfo_save(0);
                    showProgressDlg();
                }
                return true;
            }
        });

        btn_fm_btn2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if ( touch_flag == false ) {
                    touch_flag = true;
                    CommunicationManager.getInstance(RadioChannel.this).radio_psinfo_save(1);
                    showProgressDlg();
                }
                return true;
            }
        });

        btn_fm_btn3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if ( touch_flag == false) {
                    touch_flag = true;
                    CommunicationManager.getInstance(RadioChannel.this).radio_psinfo_save(2);
                    showProgressDlg();
                }
                return true;
            }
        });

        btn_fm_btn4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if ( touch_flag == false) {
                    touch_flag = true;
                    CommunicationManager.getInstance(RadioChannel.this).radio_psinfo_save(3);
                    showProgressDlg();
                }
                return true;
            }
        });

        btn_fm_btn5.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if ( touch_flag == false) {
                    touch_flag = true;
                    CommunicationManager.getInstance(RadioChannel.this).radio_psinfo_save(4);
                    showProgressDlg();
                }
                return true;
            }
        });

        btn_fm_btn6.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if ( touch_flag == false) {
                    touch_flag = true;
                    CommunicationManager.getInstance(RadioChannel.this).radio_psinfo_save(5);
                    showProgressDlg();
                }
                return true;
            }
        });

        // Button 7 sends index 6; in the shown redraws it is given a label, WB7, only in weather
        // mode.
        btn_fm_btn7.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if ( touch_flag == false) {
                    touch_flag = true;
                    CommunicationManager.getInstance(RadioChannel.this).radio_psinfo_save(6);
                    showProgressDlg();
                }
                return true;
            }
        });

        // The band cycle button, the PTY button and the channel layout start hidden or disabled;
        // SettingRadioBT shows the band button and layout once it knows the mode, and the SetTimer
        // task keeps re-requesting data while the layout is hidden.
        btn_fmam = (Button) findViewById(R.id.radio_channel_button);
        btn_pty = (Button) findViewById(R.id.option_pty);
        btn_pty.setEnabled(false);
        ch_layout = (LinearLayout) findViewById(R.id.lsit_layout);
        btn_fmam.setVisibility(View.INVISIBLE);
        ch_layout.setVisibility(View.INVISIBLE);

        radio_hz_text = (TextView) findViewById(R.id.radio_shz);

        preset_4 = (LinearLayout) findViewById(R.id.radio_preset_set_4);

        pwr_btn = (ImageButton) findViewById(R.id.control_power_button);
        speaker_btn = (ImageButton) findViewById(R.id.control_speaker);

        fm_seekbar = (SeekBar) findViewById(R.id.fmSeekBar);
        am_seekbar = (SeekBar) findViewById(R.id.amSeekBar);
        wb_seekbar = (SeekBar) findViewById(R.id.weatherSeekBar);
        radio_bigfreq = (Button) findViewById(R.id.radio_bigfrequency);
        radio_smallfreq = (TextView) findViewById(R.id.radio_smallfrequency);
        radio_pty_info = (TextView) findViewById(R.id.radio_information);

        btn_radio_hz = (Button) findViewById(R.id.radio_hz);

        btn_band_mainBtn = (Button) findViewById(R.id.radio_band_button);

        btn_ctrl_play = (ImageButton) findViewById(R.id.control_play);
        btn_ctrl_play.setEnabled(false);

        // The three frequency bars only display values: they are disabled here and their listeners
        // below do nothing.
        am_seekbar.setEnabled(false);
        fm_seekbar.setEnabled(false);
        wb_seekbar.setEnabled(false);
        btn_radio_hz.setEnabled(false);

        // The frequency texts stay hidden until a handler, presetPlay or SettingRadioBT makes them
        // visible.
        radio_bigfreq.setVisibility(View.INVISIBLE);
        radio_smallfreq.setVisibility(View.INVISIBLE);
        radio_pty_info.setVisibility(View.INVISIBLE);

        // The big frequency uses a font loaded by file name from the app's assets, so that file
        // must exist there.
        radio_bigfreq.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

        btn_camera = (ImageButton) findViewById(R.id.camera_button);
        btn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                // The camera tap honours the busy gate but does not set it.
                if (touch_flag == false)
                    CommunicationManager.getInstance(RadioChannel.this).openCameraView();
            }
        });

        // The AXV5000SR model has no camera button
        if (Comm.getInstance().NS_MODEL_NO.equals("AXV5000SR"))
            btn_camera.setVisibility(View.INVISIBLE);

        bAutoStore = (Button) findViewById(R.id.option_autostore);
        bAutoStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                // Autostore waits up to 120000 ms, two minutes, the longest timeout on this
                // screen. The option highlights are cleared first so that only autostore stays
                // selected.
                if (touch_flag == false) {
                    touch_flag = true;
                    setOptionClean();
                    bAutoStore.setSelected(true);
                    radio_bigfreq.setVisibility(View.VISIBLE);
                    CommunicationManager.getInstance(RadioChannel.this).radio_autoStore();
                    pTimer = 120000;
                    toggle_progess = true;
                    showProgressDlg();
                }
            }
        });
        bPresetScan = (Button) findViewById(R.id.option_preset);
        bPresetScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                // Preset scan also sets Comm's NS_RADIO_PRESET, which SetTimer2 reads to decide
                // this button's highlight; the wait is 20000 ms.
                if (touch_flag == false) {
                    touch_flag = true;
                    setOptionClean();
                    radio_bigfreq.setVisibility(View.VISIBLE);
                    bPresetScan.setSelected(true);
                    CommunicationManager.getInstance(RadioChannel.this).radio_presetScan();
                    Comm.getInstance().NS_RADIO_PRESET = true;
                    pTimer = 20000;
                    toggle_progess = true;
                    showProgressDlg();
                }
            }
        });

        next_btn = (ImageButton) findViewById(R.id.control_next_button);
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                // A short tap steps the tuner up and sets the busy gate but shows no spinner and
                // starts no timer, so the gate stays set until killProgressDlg runs or an already
                // armed SetTimer task fires; pTimer is only stored.
                if (touch_flag == false) {
                    touch_flag = true;
                    setOptionClean();
                    radio_bigfreq.setVisibility(View.VISIBLE);
                    CommunicationManager.getInstance(RadioChannel.this).radio_tune_up();
                    pTimer = 10000;
                }
            }
        });

        // A long press seeks up instead and waits under the spinner for up to 10000 ms.
        next_btn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (touch_flag == false) {
                    touch_flag = true;
                    setOptionClean();
                    radio_bigfreq.setVisibility(View.VISIBLE);
                    CommunicationManager.getInstance(RadioChannel.this).radio_seek_up();
                    pTimer = 10000;
                    showProgressDlg();
                }
                return true;
            }
        });

        prev_btn = (ImageButton) findViewById(R.id.control_prev_button);
        prev_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                // Mirror of the next button: tune_down on a tap, and seek_down with the spinner on
                // a long press.
                if (touch_flag == false) {
                    touch_flag = true;
                    setOptionClean();
                    radio_bigfreq.setVisibility(View.VISIBLE);
                    CommunicationManager.getInstance(RadioChannel.this).radio_tune_down();
                    pTimer = 10000;
                }
            }
        });

        prev_btn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (touch_flag == false) {
                    touch_flag = true;
                    setOptionClean();
                    radio_bigfreq.setVisibility(View.VISIBLE);
                    CommunicationManager.getInstance(RadioChannel.this).radio_seek_down();
                    pTimer = 10000;
                    showProgressDlg();
                }
                return true;
            }
        });

        btn_pty.setOnClickListener(new View.OnClickListener() {
            // The PTY toggle ignores the busy gate. setOptionClean also deselects this button, so
            // the branch below selects it again when PTY turns on. btn_pty is disabled in
            // onCreate, so taps arrive only while it is enabled.
            public void onClick(View vv) {
                setOptionClean();

                if( EnablePTY==false )
                    EnablePTY=true;
                else
                    EnablePTY=false;

                if( EnablePTY==false ) {
                    btn_pty.setSelected(false);
                    radio_bigfreq.setVisibility(View.VISIBLE);
                    radio_smallfreq.setVisibility(View.INVISIBLE);
                    radio_pty_info.setVisibility(View.INVISIBLE);
                }
                else {
                    btn_pty.setSelected(true);
                    radio_bigfreq.setVisibility(View.INVISIBLE);
                    radio_smallfreq.setVisibility(View.VISIBLE);
                    radio_pty_info.setVisibility(View.VISIBLE);
                }
            }
        });

        btn_fmam.setEnabled(true);
        btn_fmam.setOnClickListener(new View.OnClickListener() {
            public void onClick(View vv) {
                if (touch_flag == false) {
                    touch_flag = true;
                    // Picks the next band from NS_Freq_Current_Band. With the weather band on, 4
                    // goes to 7, 7 goes back to 0 and any other band goes to band + 1, so from 0
                    // the cycle is 0, 1, 2, 3, 4, 7. Without it, 4 wraps to 0 and the cycle is 0
                    // to 4.
                    int cur_band = Comm.getInstance().NS_Freq_Current_Band;

                    if ( Comm.getInstance().NS_WeatherBand_Flag ) { // weather band enable
                        if( cur_band == 4 )
                            CommunicationManager.getInstance(RadioChannel.this).band_change_command(7);
                        else if( cur_band == 7 )
                            CommunicationManager.getInstance(RadioChannel.this).band_change_command(0);
                        else
                            CommunicationManager.getInstance(RadioChannel.this).band_change_command(cur_band + 1);
                    } else {
                        if( cur_band == 4 )
                            CommunicationManager.getInstance(RadioChannel.this).band_change_command(0);
                        else
                            CommunicationManager.getInstance(RadioChannel.this).band_change_command(cur_band + 1);
                    }
                    pTimer = 10000;
                    showProgressDlg();
                }
            }
        });

        btn_band_mainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                // Opens the band option popup with the gate left set; this handler does not clear
                // it again.
                if (touch_flag == false) {
                    touch_flag = true;
                    Intent boptionpop = new Intent(vv.getContext(), BandOptionPopup.class);
                    startActivity(boptionpop);
                }
            }
        });

        btn_radio_hz.setOnClickListener(new View.OnClickListener() {
            public void onClick(View vv) {
                // Jumps straight to band 4 with a 10000 ms wait, without checking the busy gate.
                setOptionClean();
                CommunicationManager.getInstance(RadioChannel.this).band_change_command(4);
                pTimer = 10000;
                showProgressDlg();
            }
        });

        home_btn = (ImageButton) findViewById(R.id.home_button);
        // Home goes through onBackPressed, so the main menu refresh there runs too.
        home_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View vv) {
                onBackPressed();
            }
        });

        pwr_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                // The power and speaker popups set the gate like the band popup, and these
                // handlers do not clear it.
                if (touch_flag == false) {
                    touch_flag = true;
                    setOptionClean();
                    Intent pOptIntent = new Intent(vv.getContext(), PowerOptionPopup.class);
                    startActivity(pOptIntent);
                }
            }
        });

        speaker_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View vv) {
                if (touch_flag == false) {
                    touch_flag = true;
                    setOptionClean();
                    Intent spkIntent = new Intent(vv.getContext(), SpeakerSet.class);
                    startActivity(spkIntent);
                }
            }
        });

        fm_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
        });

        am_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
        });

        // The screen opens in a wait: a spinner with a 10000 ms timeout, whose expiry asks for
        // frequency data while the channel layout is hidden, and after 2000 ms SetTimer2 matches
        // the preset scan highlight to Comm.
        pTimer = 10000;
        showProgressDlg();
        SetTimer2(2000);
    }

    /**
     * Redraws only the volume-down icon from Comm's mute flag and level; the bar is left alone.
     */
    public void setMute_ctrl(){
        if(Comm.getInstance().Volume_Mute  || Comm.getInstance().Volume_Value==0)
            vol_down.setBackgroundResource(R.drawable.volumn_mute1);
        else
            vol_down.setBackgroundResource(R.drawable.volumn_down1);
    }
    public void setVol_ctrl(){
        // A new maximum reports the bar's old progress to the listener, which stores it in
        // Volume_Value, so the reported level is kept first.
        int vol = Comm.getInstance().Volume_Value;
        vol_ctrl.setMax(Comm.getInstance().Volume_Max);
        vol_ctrl.setProgress(vol);
        if(Comm.getInstance().Volume_Value==0 || Comm.getInstance().Volume_Mute)
            vol_down.setBackgroundResource(R.drawable.volumn_mute1);
        else
            vol_down.setBackgroundResource(R.drawable.volumn_down1);
    }

    public void showProgressDlg() {
        // Each call builds a new non-cancelable dialog holding a bare spinner, shows it and arms
        // SetTimer with the current pTimer; mProgress and mTimer then refer to the newest pair.
        mProgress = new Dialog(this, R.style.PrgDlg);
        mProgress.setCancelable(false);
        mProgress.addContentView(new ProgressBar(this), new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
        mProgress.show();
        SetTimer(pTimer);
    }

    public void BaseFlag() {
        // Lets outside code mark the screen busy; only killProgressDlg or the SetTimer task clears
        // the flag.
        touch_flag = true;
    }

    public void killProgressDlg() {
        // Ends the current wait: dismisses the dialog, cancels the pending timeout and reopens the
        // busy gate.
        if (mProgress != null)
            mProgress.dismiss();
        if (mTimer != null)
            mTimer.cancel();

        touch_flag = false;

        // No preset list (FM or AM) received yet: ask the device again
        if (Comm.getInstance().NS_FM_FREQ[0] == 0 && Comm.getInstance().NS_AM_FREQ[0] == 0) {
            // The repeat request shows a new spinner armed with the current pTimer, so while both
            // lists stay empty each killProgressDlg starts another wait.
            CommunicationManager.getInstance(this).get_latest_frequence_information();
            showProgressDlg();
        }
    }

    public void CallPopup(int type) {
        // A type of -1 skips the band command and only starts a 10000 ms wait; any other value is
        // sent as the band number.
        if (type != -1) {
            CommunicationManager.getInstance(RadioChannel.this).band_change_command(type);
        }
        pTimer = 10000;
        showProgressDlg();
    }

    public void setOptionClean() {
        // Clears the highlight of the three option buttons so that a new action can select its
        // own.
        bAutoStore.setSelected(false);
        bPresetScan.setSelected(false);
        btn_pty.setSelected(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the main activity reloads its menu for Comm's current
        // mode before this screen finishes.
        Comm.getInstance().mainActivity.ReloadMenuStatus(Comm.getInstance().NS_Current_Mode);
        finish();
    }

    public void radio_tuneseek_button(int type) {
        // Type 0 re-enables the next button, any other value the prev button.
        if (type == 0) {
            next_btn.setEnabled(true);
        } else {
            prev_btn.setEnabled(true);
        }
    }

    public void SetTimer(int tick) {
        // The TimerTask runs on the Timer's own thread, so its work is posted to the main looper,
        // where views may be touched.
        mTaskTimer = new TimerTask() {
            @Override
            public void run() {
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (RadioChannel.this != null && RadioChannel.this.mProgress != null) {
                            RadioChannel.this.mProgress.dismiss();
                        }

                        // On timeout the gate opens even though no answer arrived.
                        touch_flag = false;

                        // While the channel layout is hidden, neither SettingRadioBT nor
                        // select_FMAM has shown it yet, so the data is requested again and a new
                        // wait is armed; this repeats every pTimer ms until the layout shows or
                        // onDestroy cancels the timer.
                        if (ch_layout.getVisibility() != View.VISIBLE) {
                            CommunicationManager.getInstance(RadioChannel.this).get_latest_frequence_information();
                            showProgressDlg();
                        }

                        return;
                    }
                } );
            }
        };
        mTimer = new Timer();
        // schedule with a single delay runs the task once, tick ms from now.
        mTimer.schedule(mTaskTimer, tick); /* schedule time */
    }

    public void SetTimer2(int tick) {
        // Same main-looper hop as SetTimer, running once after tick ms.
        mTaskTimer2 = new TimerTask() {
            @Override
            public void run() {
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The null check skips the update once onDestroy has cleared the
                        // registration.
                        if (Comm.getInstance().pop_RadioChannel != null) {
                            if (Comm.getInstance().NS_RADIO_PRESET == true) {
                                bPresetScan.setSelected(true);
                            } else {
                                bPresetScan.setSelected(false);
                            }
                        }
                        return;
                    }
                } );
            }
        };
        mTimer2 = new Timer();
        mTimer2.schedule(mTaskTimer2, tick); /* schedule time */
    }

    public void SettingRadioBT() {
        // Redraws from Comm's NS_Freq_Current_Mode: 0 is FM, 1 AM and 3 weather, and any other
        // value leaves the screen unchanged. m_Cur_Radio_Channel is set to 0, 1 or 2 to match.
        if (Comm.getInstance().NS_Freq_Current_Mode == 0) { // fm
            btn_radio_hz.setSelected(false);
            btn_band_mainBtn.setSelected(false);
            am_seekbar.setVisibility(View.INVISIBLE);
            wb_seekbar.setVisibility(View.INVISIBLE);
            fm_seekbar.setVisibility(View.VISIBLE);
            btn_fmam.setVisibility(View.VISIBLE);
            ch_layout.setVisibility(View.VISIBLE);
            radio_bigfreq.setVisibility(View.VISIBLE);
            preset_4.setVisibility(View.INVISIBLE);

            m_Cur_Radio_Channel = 0;

            // NS_Freq_Current_Freq is in tenths of a MHz, so 1011 gives "101.1" (a point in any
            // locale), which is parsed back to 1011. Progress 0 stands for 87.5 MHz, so 101.1 MHz
            // becomes 1011 - 875 = 136.
            String freq_text = String.format(Locale.US, "%.1f", Comm.getInstance().NS_Freq_Current_Freq / 10.0f);
            radio_bigfreq.setText(freq_text);
            radio_hz_text.setText("MHz");
            float fm_freq = Float.parseFloat(freq_text);
            int pfre = (int) (fm_freq * 10);
            m_last_Select_FM_Frequency = pfre;

            fm_seekbar.setProgress(pfre - 875);
            // NS_Freq_Current_Band must lie in 0 to 7, the range of freqList.
            btn_fmam.setText(freqList[Comm.getInstance().NS_Freq_Current_Band]);

            Btn_Clear();
            // A NS_Freq_Cureent_PresetNo of 1 to 6 selects that button after Btn_Clear; any other
            // number leaves none selected.
            switch (Comm.getInstance().NS_Freq_Cureent_PresetNo) {
                case 1:
                    btn_fm_btn1.setSelected(true);
                    break;
                case 2:
                    btn_fm_btn2.setSelected(true);
                    break;
                case 3:
                    btn_fm_btn3.setSelected(true);
                    break;
                case 4:
                    btn_fm_btn4.setSelected(true);
                    break;
                case 5:
                    btn_fm_btn5.setSelected(true);
                    break;
                case 6:
                    btn_fm_btn6.setSelected(true);
                    break;
            }

            // Buttons 1 to 6 show the device's FM preset list with one decimal and a point in any
            // locale; in FM and AM, button 7 keeps its old text and preset_4 is hidden.
            for (int i = 0; i < 6; i++) {
                String tmpTxt = String.format(Locale.US, "%.1f", Comm.getInstance().NS_FM_FREQ[i]);
                switch (i) {
                    case 0: btn_fm_btn1.setText(tmpTxt); break;
                    case 1: btn_fm_btn2.setText(tmpTxt); break;
                    case 2: btn_fm_btn3.setText(tmpTxt); break;
                    case 3: btn_fm_btn4.setText(tmpTxt); break;
                    case 4: btn_fm_btn5.setText(tmpTxt); break;
                    case 5: btn_fm_btn6.setText(tmpTxt); break;
                }
            }
        } else if (Comm.getInstance().NS_Freq_Current_Mode == 1) { // am
            btn_band_mainBtn.setSelected(false);
            fm_seekbar.setVisibility(View.INVISIBLE);
            wb_seekbar.setVisibility(View.INVISIBLE);
            am_seekbar.setVisibility(View.VISIBLE);
            btn_fmam.setVisibility(View.VISIBLE);
            ch_layout.setVisibility(View.VISIBLE);
            radio_bigfreq.setVisibility(View.VISIBLE);
            preset_4.setVisibility(View.INVISIBLE);

            m_Cur_Radio_Channel = 1;

            // The AM frequency is whole kHz; bar progress 0 stands for 550 kHz, so 1000 kHz gives
            // 450.
            String freq_text = String.format("%d", Comm.getInstance().NS_Freq_Current_Freq);
            radio_bigfreq.setText(freq_text);
            radio_hz_text.setText("KHz");

            m_last_Select_AM_Frequency = Comm.getInstance().NS_Freq_Current_Freq;
            am_seekbar.setProgress(m_last_Select_AM_Frequency - 550);
            btn_fmam.setText(freqList[Comm.getInstance().NS_Freq_Current_Band]);

            Btn_Clear();

            switch (Comm.getInstance().NS_Freq_Cureent_PresetNo) {
                case 1:
                    btn_fm_btn1.setSelected(true);
                    break;
                case 2:
                    btn_fm_btn2.setSelected(true);
                    break;
                case 3:
                    btn_fm_btn3.setSelected(true);
                    break;
                case 4:
                    btn_fm_btn4.setSelected(true);
                    break;
                case 5:
                    btn_fm_btn5.setSelected(true);
                    break;
                case 6:
                    btn_fm_btn6.setSelected(true);
                    break;
            }

            for (int i = 0; i < 6; i++) {
                // AM presets print as plain integers.
                String tmpTxt = String.format("%d", Comm.getInstance().NS_AM_FREQ[i]);
                switch (i) {
                    case 0: btn_fm_btn1.setText(tmpTxt); break;
                    case 1: btn_fm_btn2.setText(tmpTxt); break;
                    case 2: btn_fm_btn3.setText(tmpTxt); break;
                    case 3: btn_fm_btn4.setText(tmpTxt); break;
                    case 4: btn_fm_btn5.setText(tmpTxt); break;
                    case 5: btn_fm_btn6.setText(tmpTxt); break;
                }
            }
        } else if (Comm.getInstance().NS_Freq_Current_Mode == 3) { // wb
            // NS_Freq_Cureent_PresetNo must be 1 to 7 here, since it picks wb_freq[preset - 1]:
            // preset 3 shows 162.450 with three decimals in the default locale. The buttons are
            // relabelled WB1 to WB7.
            Btn_Clear();

            wb_seekbar.setVisibility(View.VISIBLE);
            fm_seekbar.setVisibility(View.INVISIBLE);
            am_seekbar.setVisibility(View.INVISIBLE);
            btn_fmam.setVisibility(View.VISIBLE);
            ch_layout.setVisibility(View.VISIBLE);
            radio_bigfreq.setVisibility(View.VISIBLE);
            preset_4.setVisibility(View.VISIBLE);

            switch (Comm.getInstance().NS_Freq_Cureent_PresetNo) {
                case 1:
                    btn_fm_btn1.setSelected(true);
                    break;
                case 2:
                    btn_fm_btn2.setSelected(true);
                    break;
                case 3:
                    btn_fm_btn3.setSelected(true);
                    break;
                case 4:
                    btn_fm_btn4.setSelected(true);
                    break;
                case 5:
                    btn_fm_btn5.setSelected(true);
                    break;
                case 6:
                    btn_fm_btn6.setSelected(true);
                    break;
                case 7:
                    btn_fm_btn7.setSelected(true);
                    break;
            }

            btn_fmam.setText(freqList[Comm.getInstance().NS_Freq_Current_Band]);

            m_Cur_Radio_Channel = 2;

            String freq = String.format("%3.3f", wb_freq[Comm.getInstance().NS_Freq_Cureent_PresetNo - 1]);
            radio_bigfreq.setText(freq);
            radio_hz_text.setText("MHz");
            btn_fm_btn1.setText("WB1");
            btn_fm_btn2.setText("WB2");
            btn_fm_btn3.setText("WB3");
            btn_fm_btn4.setText("WB4");
            btn_fm_btn5.setText("WB5");
            btn_fm_btn6.setText("WB6");
            btn_fm_btn7.setText("WB7");
        }
    }

    public void select_FMAM(int type) {
        // Redraws FM or AM from this screen's own fixed tables rather than from Comm's preset
        // lists; any type other than 0 takes the AM branch.
        if (type == 0) { // fm
            btn_radio_hz.setSelected(false);
            btn_band_mainBtn.setSelected(true);
            am_seekbar.setVisibility(View.INVISIBLE);
            fm_seekbar.setVisibility(View.VISIBLE);
            btn_fmam.setVisibility(View.VISIBLE);
            ch_layout.setVisibility(View.VISIBLE);

            m_Cur_Radio_Channel = 0;

            // m_Selected_FM_Btn holds bank * 6 + preset number, as presetPlay writes it. Bank 1
            // preset 3 gives 9, so t = 3 and p = 8 / 6 = 1. A preset number of 6 leaves t at 0,
            // which case 0 maps to button 6, and p at its bank. While the field is still -1, Java
            // gives t = -1 and p = 0, so no case matches and the frequency text stays empty.
            int t = m_Selected_FM_Btn % 6;
            int p = (m_Selected_FM_Btn - 1) / 6;

            m_Cur_FM_Channel = p;
            btn_fmam.setText(fm_freqlist[m_Cur_FM_Channel]);

            String freq_text = "";
            for (int i = 0; i < 6; i++) {
                // Formatting a float with %s prints Float.toString, so 87.5f reads 87.5 and 106.1f
                // reads 106.1.
                String tmpTxt = String.format("%s", fm_freq[m_Cur_FM_Channel][i]);
                switch (i) {
                    case 0: btn_fm_btn1.setText(tmpTxt); break;
                    case 1: btn_fm_btn2.setText(tmpTxt); break;
                    case 2: btn_fm_btn3.setText(tmpTxt); break;
                    case 3: btn_fm_btn4.setText(tmpTxt); break;
                    case 4: btn_fm_btn5.setText(tmpTxt); break;
                    case 5: btn_fm_btn6.setText(tmpTxt); break;
                }
            }

            Btn_Clear();

            // Case 0 is button 6 because t is a remainder by 6; the selected button's new label
            // becomes the shown frequency.
            switch (t) {
                case 0:
                    btn_fm_btn6.setSelected(true);
                    freq_text = String.format("%s", btn_fm_btn6.getText());
                    break;
                case 1:
                    btn_fm_btn1.setSelected(true);
                    freq_text = String.format("%s", btn_fm_btn1.getText());
                    break;
                case 2:
                    btn_fm_btn2.setSelected(true);
                    freq_text = String.format("%s", btn_fm_btn2.getText());
                    break;
                case 3:
                    btn_fm_btn3.setSelected(true);
                    freq_text = String.format("%s", btn_fm_btn3.getText());
                    break;
                case 4:
                    btn_fm_btn4.setSelected(true);
                    freq_text = String.format("%s", btn_fm_btn4.getText());
                    break;
                case 5:
                    btn_fm_btn5.setSelected(true);
                    freq_text = String.format("%s", btn_fm_btn5.getText());
                    break;
            }

            radio_bigfreq.setText(freq_text);
            radio_smallfreq.setText(freq_text);

            // The bar moves only after presetPlay has recorded an FM frequency; progress counts
            // tenths of a MHz above 87.5.
            if( m_last_Select_FM_Frequency!=0 )
                fm_seekbar.setProgress(m_last_Select_FM_Frequency-875);
        } else { // am
            btn_band_mainBtn.setSelected(false);
            btn_radio_hz.setSelected(true);
            fm_seekbar.setVisibility(View.INVISIBLE);
            am_seekbar.setVisibility(View.VISIBLE);
            btn_fmam.setVisibility(View.VISIBLE);
            ch_layout.setVisibility(View.VISIBLE);

            m_Cur_Radio_Channel = 1;

            // Same split as FM; bank p indexes the two-entry am_freqlist and am_freq, so
            // m_Selected_AM_Btn must stay at or below 12, where p is 11 / 6 = 1.
            int t = m_Selected_AM_Btn % 6;
            int p = (m_Selected_AM_Btn - 1) / 6;

            m_Cur_AM_Channel = p;
            btn_fmam.setText(am_freqlist[m_Cur_AM_Channel]);

            String freq_text = "";
            for (int i = 0; i < 6; i++) {
                String tmpTxt = String.format("%s", am_freq[m_Cur_AM_Channel][i]);
                switch (i) {
                    case 0: btn_fm_btn1.setText(tmpTxt); break;
                    case 1: btn_fm_btn2.setText(tmpTxt); break;
                    case 2: btn_fm_btn3.setText(tmpTxt); break;
                    case 3: btn_fm_btn4.setText(tmpTxt); break;
                    case 4: btn_fm_btn5.setText(tmpTxt); break;
                    case 5: btn_fm_btn6.setText(tmpTxt); break;
                }
            }

            Btn_Clear();

            switch (t) {
                case 0:
                    btn_fm_btn6.setSelected(true);
                    freq_text = String.format("%s", btn_fm_btn6.getText());
                    break;
                case 1:
                    btn_fm_btn1.setSelected(true);
                    freq_text = String.format("%s", btn_fm_btn1.getText());
                    break;
                case 2:
                    btn_fm_btn2.setSelected(true);
                    freq_text = String.format("%s", btn_fm_btn2.getText());
                    break;
                case 3:
                    btn_fm_btn3.setSelected(true);
                    freq_text = String.format("%s", btn_fm_btn3.getText());
                    break;
                case 4:
                    btn_fm_btn4.setSelected(true);
                    freq_text = String.format("%s", btn_fm_btn4.getText());
                    break;
                case 5:
                    btn_fm_btn5.setSelected(true);
                    freq_text = String.format("%s", btn_fm_btn5.getText());
                    break;
            }

            radio_bigfreq.setText(freq_text);
            radio_smallfreq.setText(freq_text);

            // The AM bar counts kHz above 550 and moves only once a frequency is recorded.
            if( m_last_Select_AM_Frequency>0 )
                am_seekbar.setProgress(m_last_Select_AM_Frequency - 550);
        }
    }

    @Override
    public void onClick(View view) {
        // The tag is parsed as the button's one-based number, so each tag must be a decimal
        // string; preset_change_command gets the zero-based index, so tag 3 sends 2.
        if (touch_flag != true) {
            touch_flag = true;
            pressPresetButton = (Button) view;

            btn_tag_preset = String.format("%s", pressPresetButton.getTag());
            int t = Integer.parseInt(btn_tag_preset);
            // The label and the button are kept for presetPlay, which selects the button again;
            // until then it shows unselected. No spinner appears here, and pTimer only prepares
            // the next wait.
            freq_text_preset = String.format("%s", pressPresetButton.getText());
            pressPresetButton.setSelected(false);

            CommunicationManager.getInstance(RadioChannel.this).preset_change_command(t - 1);
            pTimer = 10000;
        }
    }

    public void presetPlay() {

        // Depends on the button, tag and label stored by an earlier onClick.
        Btn_Clear();

        pressPresetButton.setSelected(true);
        int t = Integer.parseInt(btn_tag_preset);

        if (m_Cur_Radio_Channel == 0) { // fm
            // Records bank * 6 + preset number: bank 2, button 4 gives 16, which select_FMAM
            // splits back into t = 4 and p = 2. The label in MHz, times ten and truncated, gives
            // the bar's tenths of a MHz.
            m_Selected_FM_Btn = m_Cur_FM_Channel * 6 + t;
            float fm_freq = Float.parseFloat(freq_text_preset);
            int pfre = (int) (fm_freq * 10);
            m_last_Select_FM_Frequency = pfre;
            fm_seekbar.setProgress(pfre-875);
        } else if (m_Cur_Radio_Channel == 1) { // am
            // The AM label must parse as whole kHz; 1000 puts the bar at 450 and is kept for
            // select_FMAM.
            m_Selected_AM_Btn = m_Cur_AM_Channel * 6 + t;
            int am_freq = Integer.parseInt(freq_text_preset);
            am_seekbar.setProgress(am_freq - 550);
            m_last_Select_AM_Frequency = am_freq;
        } else if (m_Cur_Radio_Channel == 3) {

        }

        // With PTY off, the big frequency is shown alone; with it on, the small frequency and the
        // PTY info replace it. In weather mode wb_freq[t - 1] is shown instead of the label, so t
        // must be 1 to 7 there.
        if (EnablePTY == false) {
            radio_bigfreq.setEnabled(true);
            if (m_Cur_Radio_Channel != 2) {
                radio_bigfreq.setText(freq_text_preset);
                radio_smallfreq.setText(freq_text_preset);
            } else {
                String freq = String.format("%3.3f", wb_freq[t - 1]);
                radio_bigfreq.setText(freq);
                radio_smallfreq.setText(freq);
            }
            radio_bigfreq.setVisibility(View.VISIBLE);
            radio_smallfreq.setVisibility(View.INVISIBLE);
            radio_pty_info.setVisibility(View.INVISIBLE);
            radio_smallfreq.setEnabled(false);
            radio_pty_info.setEnabled(false);
        } else {
            radio_bigfreq.setEnabled(false);
            radio_smallfreq.setEnabled(true);
            if (m_Cur_Radio_Channel != 2) {
                radio_bigfreq.setText(freq_text_preset);
                radio_smallfreq.setText(freq_text_preset);
            } else {
                String freq = String.format("%3.3f", wb_freq[t - 1]);
                radio_bigfreq.setText(freq);
                radio_smallfreq.setText(freq);
            }
            radio_pty_info.setEnabled(true);
            radio_bigfreq.setVisibility(View.INVISIBLE);
            radio_smallfreq.setVisibility(View.VISIBLE);
            radio_pty_info.setVisibility(View.VISIBLE);
        }
    }

    public void Btn_Clear() {
        // Resets all seven presets to unselected, unpressed and white text; the redraw methods
        // call it before selecting a single button.
        for (int i = 0; i < 7; i++) {
            BtnArray[i].setSelected(false);
            BtnArray[i].setPressed(false);
            BtnArray[i].setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Clearing pop_RadioChannel stops SetTimer2 from touching this screen after destruction; the
     * dialog and both timers end here. modeChange(0, 0) is sent on every destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgress != null)
            mProgress.dismiss();
        if (mTimer != null)
            mTimer.cancel();
        if (mTimer2 != null)
            mTimer2.cancel();
        Comm.getInstance().pop_RadioChannel = null;
        Comm.getInstance().NS_MODECHANGE_RADIO = false;

        CommunicationManager.getInstance(this).modeChange(0, 0);
    }

}

/*
 * Drives a speaker and tone settings screen for a connected audio unit. onCreate picks one of
 * three layouts from the model string and the two-zone feature flag in the Comm singleton, records
 * the choice as Model_list 0, 1 or 2, and wires only the controls that layout carries. Most tap
 * handlers change a field of Comm, ask CommunicationManager to send the matching request, and open
 * a blocking progress dialog. A touch_flag gate lets one such request through at a time, and it is
 * cleared again by killProgressDlg or by the five-second fallback that SetTimer schedules. The
 * public *_Sector, displayVolume, EQSet and EQSpeakerSet methods read Comm back into buttons, bars
 * and numbers, and because the activity stores itself in Comm.speaker_scr, other objects can reach
 * them to redraw the screen.
 */
package com.obdetia.dualiplug;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdetia.dualiplug.common.Comm;
import com.obdetia.dualiplug.common.CommunicationManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds view references that onCreate looks up. Several of them stay null for layouts that lack
 * the view, which is why many of the enable and display helpers check for null before touching a
 * view.
 */
public class SpeakerSet extends BaseActivity{
    TextView textEqualizer;
    LinearLayout front_layout, zone1_layout, zone2_layout, zone3_layout, zone_vol, zone_ctrl;
    ImageButton btn_sel_speaker, btn_sel_eq,btn_sel_eq2;
    FrameLayout layout_speaker_frame, layout_eq_frame, layout_main_frame,layout_eq_frame37;
    public ImageButton btn_frontzone;
    public ImageButton btn_firstzone, btn_seczone, btn_thizone;

    ImageButton btn_zone1_up, btn_zone1_down,
            btn_zone2_up, btn_zone2_down,
            btn_zone3_up, btn_zone3_down;

    ImageButton btn_front_up, btn_front_down;

    ImageButton btn_loud_high, btn_loud_low, btn_beep_onoff,btn_loud_off;
    ImageButton btn_eq_down, btn_eq_up,btn_bassup,btn_bassdown,btn_middleup,btn_middledown,btn_trebleup,btn_trebledown;
    ImageButton btn_balanceup,btn_balancedown,btn_faderup,btn_faderdown;
    ImageButton btn_loud_onoff;
    ImageButton btn_mute_onoff;
    Button btn_cancel;

    /**
     * Display names indexed by Comm EQ_TypeNo in EQSet. The seven entries match the 0..6 range
     * that the EQ up and down handlers wrap within, so index 0 is the label shown after UserEQ
     * resets the preset.
     */
    String txt_equalizer[] = {"USER", "FLAT", "POP", "JAZZ", "CLASSIC", "BEAT", "ROCK"};
    int value_equalizer[][] = {{0, 0, 0}, {0, 0, 0}, {-1, 0, -1}, {-1, 0, 0}, {-1, 0, 1}, {3, 0, 5}, {4, 0, 3}};

    /**
     * Only used to pick the first label shown in onCreate, before EQSet replaces it with the label
     * for the value held in Comm.
     */
    int cur_eq_value = 0;
    int cur_Bass_value = 0;
    int cur_Treble_value = 0;
    int cur_Middle_value = 0;

    /**
     * Values that InitialSpeakerVolume writes into the front and zone displays when the speaker
     * frame is opened, just before the zone info request goes out.
     */
    int selected_Front_Volume=0;
    int selected_Zone1_Volume = 0;
    int selected_Zone2_Volume = 0;
    int selected_Zone3_Volume = 0;
    /**
     * Each volume bar's progress is also the working copy of that channel's level: the up and down
     * handlers read it back, change it by one and send the result.
     */
    ProgressBar my_progBarFront;
    ProgressBar my_progBarZone1;
    ProgressBar my_progBarZone2;
    ProgressBar my_progBarZone3;
    /**
     * Tone, balance and fader settings are each drawn on a left and a right bar that meet at the
     * centre value; the display* methods below fill them.
     */
    ProgressBar my_progBarBassLeft, my_progBarBassRight;
    ProgressBar my_progBarMiddleLeft, my_progBarMiddleRight;
    ProgressBar my_progBarTrebleLeft, my_progBarTrebleRight;
    ProgressBar my_progBarBalanceLeft, my_progBarBalanceRight;
    ProgressBar my_progBarFaderLeft, my_progBarFaderRight;

    TextView tvZone1, tvZone2, tvZone3;
    TextView FrontNo;
    TextView Zone1No, Zone2No, Zone3No;
    TextView BassNo, MiddleNo, TrebleNo, BalanceNo, FaderNo;
    /**
     * Read once in onCreate from the zone 3 toggle's translation X.
     */
    float Posx_ZoneButton3;
    /**
     * Upper clamp for the front and zone volume up handlers. It stays 0 for Model_list 2 and is
     * set to 12 for the other layouts, where it is also made the maximum of the three zone bars.
     */
    int ZoneContrlMaxValue = 0;
    /**
     * The progress dialog most recently opened by showProgressDlg; both the timer fallback and
     * killProgressDlg dismiss whichever dialog this field holds at the moment they run.
     */
    Dialog mProgress;
    /**
     * One-request-at-a-time gate: a gated handler acts only while this is false and sets it true
     * before sending, and killProgressDlg or the SetTimer fallback sets it false again. Being
     * public, it is reachable from outside the activity.
     */
    public Boolean touch_flag = false;
    /**
     * Timer that fires the five-second fallback; SetTimer replaces it on each call and
     * killProgressDlg cancels it.
     */
    private Timer mTimer;
    private TimerTask mTaskTimer;

    /**
     * Builds the screen in a fixed order: choose the layout and Model_list, look up views, set
     * initial visibility and limits, attach handlers, and finally reset the zone controls to
     * disabled. Model_list has to be stored before any later branch reads it, and each view has to
     * be looked up before a handler is attached to it, because setOnClickListener on a view
     * missing from the chosen layout would throw.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 모델별 레이아웃 결정 (Model_list: 0 = MGH36BT, 1 = MGH37BT, 2 = AXV5000SR)
        if(Comm.getInstance().NS_MODEL_NO.equals("MGH37BT") && !Comm.getInstance().NS_FEATURE_2ZONE){
            // Model_list 1 is chosen only when the model string matches and the two-zone feature
            // is off. The same model string with the feature on falls through to the Model_list 0
            // layout, as does any model string that matches neither test.
            setContentView(R.layout.speaker_setting);
            Comm.getInstance().Model_list = 1;
        }else if (Comm.getInstance().NS_MODEL_NO.equals("AXV5000SR")) {
            setContentView(R.layout.speaker_setting_unified); // AXV5000SR 모델 추가한 LAYOUT
            Comm.getInstance().Model_list = 2;
        }else{
            setContentView(R.layout.speaker_setting36);
            Comm.getInstance().Model_list = 0;
        }
        // Publishes this activity in the shared Comm singleton so other objects can reach its
        // refresh methods; onDestroy sets it back to null.
        Comm.getInstance().speaker_scr = SpeakerSet.this;

        // MGH37BT 모델과 AXV5000SR 모델은 Front ZONE 사용함..
        if( Comm.getInstance().Model_list == 1 ||
                Comm.getInstance().Model_list == 2)
        {
            // The front toggle exists only in the Model_list 1 and 2 layouts; for Model_list 0
            // btn_frontzone stays null, and Zone_Sector checks for that.
            btn_frontzone = (ImageButton) findViewById(R.id.zone_front);

            // 먼저 숨기고 시작함.
            // ** MGH37BT 모델은 별도 layout으로 자동 적용
            btn_frontzone.setVisibility(View.GONE);

            // front zone 관련 GUI setting 코드 : mgh37bt
            if( Comm.getInstance().Model_list == 1 )
            {
                // The front volume row is found, disabled, given a fixed background colour and
                // made invisible. Its bar, number and buttons are still looked up because the
                // front up and down handlers, displayVolume and InitialSpeakerVolume use them for
                // Model_list 1.
                front_layout = (LinearLayout) findViewById(R.id.zone_volume_zone_front);
                front_layout.setEnabled(false);  // 갯수 조절은 비활성화 시킴
                front_layout.setBackgroundColor(0x95000000);
                front_layout.setVisibility(View.INVISIBLE);

                my_progBarFront = (ProgressBar) findViewById(R.id.FrontProgress);
                FrontNo = (TextView) findViewById(R.id.FrontNo);

                btn_front_up = (ImageButton) findViewById(R.id.front_button_up);
                btn_front_down = (ImageButton) findViewById(R.id.front_button_down);
            }
        }

        // zone 1,2,3 관련 GUI setting code
        if( Comm.getInstance().Model_list != 2 )
        {
            // Zone row layouts and titles are looked up only outside Model_list 2. For Model_list
            // 2 these fields stay null, so hiddenSomeZone, which uses them, is only reached for
            // Model_list 0.
            zone1_layout = (LinearLayout) findViewById(R.id.zone_volume_zone1);
            zone1_layout.setEnabled(false);  // 갯수 조절은 비활성화 시킴

            zone2_layout = (LinearLayout) findViewById(R.id.zone_volume_zone2);
            zone2_layout.setEnabled(false);  // 갯수 조절은 비활성화 시킴

            zone3_layout = (LinearLayout) findViewById(R.id.zone_volume_zone3);
            zone3_layout.setEnabled(false);  // 갯수 조절은 비활성화 시킴

            tvZone1 = (TextView) findViewById(R.id.text_zone1);
            tvZone2 = (TextView) findViewById(R.id.text_zone2);
            tvZone3 = (TextView) findViewById(R.id.text_zone3);
        }

        // Looked up for every layout. displaySpeakerVolume does no null check, so these bars and
        // the number views below have to exist in whichever layout is set whenever the volume
        // display methods run.
        my_progBarZone1 = (ProgressBar)findViewById(R.id.Zone1Progress);
        my_progBarZone2 = (ProgressBar)findViewById(R.id.Zone2Progress);
        my_progBarZone3 = (ProgressBar)findViewById(R.id.Zone3Progress);
        Zone3No = (TextView)findViewById(R.id.Zone3No);

        btn_zone3_up = (ImageButton)findViewById(R.id.zone3_button_up);
        btn_zone3_down = (ImageButton)findViewById(R.id.zone3_button_down);

        my_progBarBassLeft = (ProgressBar)findViewById(R.id.BassProgressLeft);
        my_progBarBassRight = (ProgressBar)findViewById(R.id.BassProgressRight);

        my_progBarMiddleLeft = (ProgressBar)findViewById(R.id.MiddleProgressLeft);
        my_progBarMiddleRight = (ProgressBar)findViewById(R.id.MiddleProgressRight);

        my_progBarTrebleLeft = (ProgressBar)findViewById(R.id.TrebleProgressLeft);
        my_progBarTrebleRight = (ProgressBar)findViewById(R.id.TrebleProgressRight);

        my_progBarBalanceLeft = (ProgressBar)findViewById(R.id.BalanceProgressLeft);
        my_progBarBalanceRight = (ProgressBar)findViewById(R.id.BalanceProgressRight);

        my_progBarFaderLeft = (ProgressBar)findViewById(R.id.FaderProgressLeft);
        my_progBarFaderRight = (ProgressBar)findViewById(R.id.FaderProgressRight);

        // Zone control and zone volume areas; hiddenZoneControlArea hides them for Model_list 1.
        zone_vol = (LinearLayout)findViewById(R.id.zone_volume);
        zone_ctrl = (LinearLayout)findViewById(R.id.zone_control);

        Zone1No= (TextView)findViewById(R.id.Zone1No);
        Zone2No= (TextView)findViewById(R.id.Zone2No);

        BassNo= (TextView)findViewById(R.id.BassNo);
        MiddleNo= (TextView)findViewById(R.id.MiddleNo);
        TrebleNo= (TextView)findViewById(R.id.TrebleNo);
        BalanceNo= (TextView)findViewById(R.id.BalanceNo);
        FaderNo= (TextView)findViewById(R.id.FaderNo);

        // The speaker and EQ frames are switched by SelectSpeakerEQ, one visible at a time.
        layout_speaker_frame = (FrameLayout)findViewById(R.id.speaker_frame);
        layout_eq_frame = (FrameLayout)findViewById(R.id.eq_frame);
        layout_main_frame = (FrameLayout)findViewById(R.id.speaker_main_frame);

        layout_eq_frame37 = (FrameLayout)findViewById(R.id.eq_frame37);

        btn_sel_speaker = (ImageButton)findViewById(R.id.select_speaker);
        btn_sel_eq = (ImageButton)findViewById(R.id.select_eq);
        btn_sel_eq2 = (ImageButton)findViewById(R.id.select_eq2);

        btn_cancel = (Button)findViewById(R.id.cancel_button);

        // Zone 1 is marked selected right after lookup; Zone_Sector later overwrites every
        // toggle's selection from the Comm zone flags.
        btn_firstzone = (ImageButton)findViewById(R.id.zone_1);
        btn_seczone = (ImageButton)findViewById(R.id.zone_2);
        btn_thizone = (ImageButton)findViewById(R.id.zone_3);
        // zone 1 버튼은 처음에 선택됨
        btn_firstzone.setSelected(true);

        // translation X
        Posx_ZoneButton3 = btn_thizone.getTranslationX();

        btn_zone1_up = (ImageButton)findViewById(R.id.zone1_button_up);
        btn_zone1_down = (ImageButton)findViewById(R.id.zone1_button_down);
        btn_zone2_up = (ImageButton)findViewById(R.id.zone2_button_up);
        btn_zone2_down = (ImageButton)findViewById(R.id.zone2_button_down);

        btn_loud_high = (ImageButton)findViewById(R.id.LoudHigh);
        btn_loud_low = (ImageButton)findViewById(R.id.LoudLow);
        btn_loud_off = (ImageButton)findViewById(R.id.LoudOff);
        btn_beep_onoff = (ImageButton)findViewById(R.id.BeepOnOff);

        btn_eq_down = (ImageButton)findViewById(R.id.eq_button_down);
        btn_eq_up = (ImageButton)findViewById(R.id.eq_button_up);

        btn_bassup = (ImageButton)findViewById(R.id.bass_button_plus);
        btn_bassdown = (ImageButton)findViewById(R.id.bass_button_minus);
        btn_middleup = (ImageButton)findViewById(R.id.middle_button_plus);
        btn_middledown = (ImageButton)findViewById(R.id.middle_button_minus);
        btn_trebleup = (ImageButton)findViewById(R.id.treble_button_plus);
        btn_trebledown = (ImageButton)findViewById(R.id.treble_button_minus);

        // Balance up moves to the right and down to the left; fader up moves to the front and down
        // to the rear, matching the R and F suffixes in the display methods.
        btn_balanceup = (ImageButton)findViewById(R.id.balance_button_right);
        btn_balancedown = (ImageButton)findViewById(R.id.balance_button_left);
        btn_faderup = (ImageButton)findViewById(R.id.fader_button_front);
        btn_faderdown = (ImageButton)findViewById(R.id.fader_button_rear);

        btn_mute_onoff = (ImageButton)findViewById(R.id.muteonoff);
        textEqualizer = (TextView)findViewById(R.id.eq_text);
        // cur_eq_value is 0 here, so the first label is shown until EQSet writes the label for
        // Comm EQ_TypeNo.
        textEqualizer.setText(txt_equalizer[cur_eq_value]);

        // zone value setting 관련 코드
        if(Comm.getInstance().Model_list != 2 )
        {
            // For Model_list 0 and 1 both frames start hidden and SelectSpeakerEQ then shows one
            // of them. The Model_list 2 layout keeps the visibility its layout file gives it.
            layout_speaker_frame.setVisibility(View.INVISIBLE);
            layout_eq_frame.setVisibility(View.INVISIBLE);

            // 36 , 37 통합버전에서 사용 가능한 최대 volume 스텝값
            ZoneContrlMaxValue = 12;

            // The zone bars count whole steps from 0 to 12, matching the clamp in the up handlers.
            // The front bar's maximum is not set here.
            my_progBarZone1.setMax( ZoneContrlMaxValue );
            my_progBarZone2.setMax( ZoneContrlMaxValue );
            my_progBarZone3.setMax( ZoneContrlMaxValue );
        }

        // MGH37 또는 MGH36 과 AXV5000SR 의 사용자 입장에서의 UI 통합
        if( Comm.getInstance().Model_list == 2 )
        {
            // Model_list 2 has a single loudness toggle instead of three loudness buttons, so this
            // lookup and its handler exist only in this branch.
            btn_loud_onoff = (ImageButton)findViewById(R.id.loudonoff);

            // AXV5000SR 은 SPEAKER 와 EQ 선택사용이 없음
            btn_sel_speaker.setSelected(true);
            // Both selector buttons are shown selected and disabled, so neither frame can be
            // switched on this layout.
            btn_sel_eq.setSelected(true);
            btn_sel_speaker.setEnabled(false);
            btn_sel_eq.setEnabled(false);

            // AXV5000SR 모델은 2개 zone 제어 + 1개 front 제어 버튼 1개로 구성
            btn_frontzone.setVisibility(View.VISIBLE);  // visible 시킴
            // This layout uses the front toggle plus zone 1 and zone 2; the zone 3 toggle is
            // removed from the layout flow with GONE.
            btn_thizone.setVisibility(View.GONE);       // gone 시킴

            // SPK MODE 정보보내기
            CommunicationManager.getInstance(this).zone_info_req();
            CommunicationManager.getInstance(this).EQ_info_req();

            btn_loud_onoff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(touch_flag == false) {
                        touch_flag = true;
                        // The toggle only moves between 0 and 2: any nonzero level counts as on
                        // and turns off to 0, while off turns on at level 2 with EQ_Loudness true,
                        // the same pair the high loudness button sets on the other layouts.
                        if(Comm.getInstance().EQ_MyLoud == 0){
                            Comm.getInstance().EQ_Loudness = true;
                            Comm.getInstance().EQ_MyLoud = 2;
                        }else{
                            Comm.getInstance().EQ_Loudness = false;
                            Comm.getInstance().EQ_MyLoud = 0;
                        }
                        // The new loudness state exists only in Comm when ToneFuncReq is called;
                        // the toggle's look is not changed here but in Loud_Sector.
                        CommunicationManager.getInstance(SpeakerSet.this).ToneFuncReq();
                        showProgressDlg();
                    }
                }
            });
        }else if( Comm.getInstance().Model_list == 1 )
        {
            // For Model_list 1 the EQ frame opens first and only btn_sel_eq2 is shown, so the
            // speaker frame is not offered.
            if(!Comm.getInstance().NS_FEATURE_2ZONE)
            {
                // 기본 EQ 화면 보여줌
                SelectSpeakerEQ(1);
                btn_sel_speaker.setVisibility(View.INVISIBLE);
                btn_sel_eq.setVisibility(View.INVISIBLE);
                btn_sel_eq2.setVisibility(View.VISIBLE);
            }
            else
            {
                SelectSpeakerEQ(0);
                btn_sel_speaker.setVisibility(View.VISIBLE);
                btn_sel_eq.setVisibility(View.VISIBLE);
                btn_sel_eq2.setVisibility(View.INVISIBLE);
            }
        }
        else {
            SelectSpeakerEQ(0);
            btn_sel_speaker.setVisibility(View.VISIBLE);
            btn_sel_eq.setVisibility(View.VISIBLE);
            btn_sel_eq2.setVisibility(View.INVISIBLE);
        }

        // Opens the equalizer popup activity. touch_flag is set without opening a progress dialog
        // or starting the timer, so the other gated buttons stay inactive until killProgressDlg or
        // a SetTimer fallback clears the flag.
        textEqualizer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(touch_flag == false) {
                    touch_flag = true;

                    Intent equalizer_pop = new Intent(v.getContext(), EqualizerPopup.class);
                    startActivity(equalizer_pop);
                }
            }
        });

        // Cancel is not gated by touch_flag and simply runs the back action; onDestroy then does
        // the cleanup.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Both selector handlers set touch_flag before SelectSpeakerEQ, which opens the progress
        // dialog and starts the fallback timer that clears the flag again.
        btn_sel_speaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(touch_flag == false) {
                    touch_flag = true;
                    SelectSpeakerEQ(0); // select speaker
                }
            }
        });

        btn_sel_eq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(touch_flag == false) {
                    touch_flag = true;
                    SelectSpeakerEQ(1); // select equalizer
                }
            }
        });

        // MGH37BT 모델과 AXV5000SR 모델만 해당되는 지역
        if( Comm.getInstance().Model_list == 1 ||
                Comm.getInstance().Model_list == 2)
        {
            // Zone toggles share one pattern: flip the button's selection and the matching Comm
            // flag together, send set_Speaker_Status and open the dialog. Zone_Sector later
            // redraws the selection from Comm, so the Comm flag is what later redraws use.
            btn_frontzone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(touch_flag == false) {
                        touch_flag = true;
                        if (btn_frontzone.isSelected()) {
                            btn_frontzone.setSelected(false);
                            Comm.getInstance().front_flag = false;
                        } else {
                            btn_frontzone.setSelected(true);
                            Comm.getInstance().front_flag = true;
                        }
                        CommunicationManager.getInstance(SpeakerSet.this).set_Speaker_Status();
                        showProgressDlg();
                    }
                }
            });
        }

        // Attached for every layout, since btn_firstzone, btn_seczone and btn_thizone are looked
        // up unconditionally.
        btn_firstzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(touch_flag == false) {
                    touch_flag = true;
                    if (btn_firstzone.isSelected()) {
                        btn_firstzone.setSelected(false);
                        Comm.getInstance().zone1_flag = false;
                    } else {
                        btn_firstzone.setSelected(true);
                        Comm.getInstance().zone1_flag = true;
                    }
                    CommunicationManager.getInstance(SpeakerSet.this).set_Speaker_Status();
                    showProgressDlg();
                }
            }
        });

        btn_seczone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(touch_flag == false) {
                    touch_flag = true;
                    if (btn_seczone.isSelected()) {
                        btn_seczone.setSelected(false);
                        Comm.getInstance().zone2_flag = false;
                    } else {
                        btn_seczone.setSelected(true);
                        Comm.getInstance().zone2_flag = true;
                    }
                    CommunicationManager.getInstance(SpeakerSet.this).set_Speaker_Status();
                    showProgressDlg();
                }
            }
        });

        // Zone 3 uses the same toggle pattern as zones 1 and 2. Its button is gone for Model_list
        // 2 and for Model_list 0 with the two-zone feature, though the handler stays attached.
        btn_thizone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(touch_flag == false) {
                    touch_flag = true;
                    if (btn_thizone.isSelected()) {
                        btn_thizone.setSelected(false);
                        Comm.getInstance().zone3_flag = false;
                    } else {
                        btn_thizone.setSelected(true);
                        Comm.getInstance().zone3_flag = true;
                    }

                    if (Comm.getInstance().NS_ANI == true) {
                    }

                    CommunicationManager.getInstance(SpeakerSet.this).set_Speaker_Status();
                    showProgressDlg();
                }
            }
        });

        // MGH37BT 모델만 해당되는 코드지역
        if( Comm.getInstance().Model_list == 1 ){
            // Front volume buttons exist only for Model_list 1. The level is read back from the
            // front bar, so what the bar shows is what the next step starts from.
            btn_front_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(touch_flag == false) {
                        touch_flag = true;
                        int rcv = my_progBarFront.getProgress();

                        rcv++;
                        // Clamped to ZoneContrlMaxValue, 12 for this model: with the bar at 12, a
                        // tap computes 13, stores 12 and still sends the request.
                        if( rcv > ZoneContrlMaxValue ){
                            rcv = ZoneContrlMaxValue;
                        }

                        displaySpeakerVolume(my_progBarFront, FrontNo, rcv);
                        // The byte selects the channel: 1 for front here and 2, 3, 4 for zones 1,
                        // 2, 3 below, the same order in which displayVolume reads zone_volume
                        // indices 0 to 3.
                        CommunicationManager.getInstance(SpeakerSet.this).set_Volume((byte) 1,rcv);
                        showProgressDlg();
                    }
                }
            });

            // Down mirrors up with a floor of 0: at 0 the value stays 0 and the request is still
            // sent.
            btn_front_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(touch_flag == false) {
                        touch_flag = true;
                        int rcv = my_progBarFront.getProgress();

                        rcv--;
                        if(rcv < 0){
                            rcv = 0;
                        }

                        displaySpeakerVolume(my_progBarFront, FrontNo, rcv);
                        CommunicationManager.getInstance(SpeakerSet.this).set_Volume((byte) 1,rcv);
                        showProgressDlg();
                    }
                }
            });
        }

        // AXV5000SR 이외 모델의 zone 1,2,3 볼륨 제어
        if( Comm.getInstance().Model_list != 2)
        {
            // Zone volume handlers are attached only outside Model_list 2. Each one draws the new
            // level before sending, and displayVolume rewrites the bars from Comm zone_volume when
            // it is called.
            btn_zone1_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(touch_flag == false) {
                        touch_flag = true;
                        int rcv = my_progBarZone1.getProgress();

                        rcv++;
                        if( rcv > ZoneContrlMaxValue ){
                            rcv = ZoneContrlMaxValue;
                        }

                        displaySpeakerVolume(my_progBarZone1, Zone1No, rcv);
                        // Channel 2 is zone 1; zone 2 uses 3 and zone 3 uses 4.
                        CommunicationManager.getInstance(SpeakerSet.this).set_Volume((byte) 2,rcv);
                        showProgressDlg();
                    }
                }
            });

            btn_zone1_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(touch_flag == false) {
                        touch_flag = true;
                        int rcv = my_progBarZone1.getProgress();

                        rcv--;
                        if(rcv < 0){
                            rcv = 0;
                        }

                        displaySpeakerVolume(my_progBarZone1, Zone1No, rcv);
                        CommunicationManager.getInstance(SpeakerSet.this).set_Volume((byte) 2,rcv);
                        showProgressDlg();
                    }
                }
            });

            btn_zone2_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(touch_flag == false) {
                        touch_flag = true;
                        int rcv = my_progBarZone2.getProgress();
                        rcv++;

                        if( rcv > ZoneContrlMaxValue ){
                            rcv = ZoneContrlMaxValue;
                        }

                        displaySpeakerVolume(my_progBarZone2, Zone2No, rcv);
                        CommunicationManager.getInstance(SpeakerSet.this).set_Volume((byte) 3,rcv);
                        showProgressDlg();
                    }
                }
            });

            btn_zone2_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(touch_flag == false) {
                        touch_flag = true;
                        int rcv = my_progBarZone2.getProgress();
                        rcv--;

                        if(rcv < 0){
                            rcv = 0;
                        }

                        displaySpeakerVolume(my_progBarZone2, Zone2No, rcv);
                        CommunicationManager.getInstance(SpeakerSet.this).set_Volume((byte) 3,rcv);
                        showProgressDlg();
                    }
                }
            });

            btn_zone3_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(touch_flag == false) {
                        touch_flag = true;
                        int rcv = my_progBarZone3.getProgress();
                        rcv++;

                        if( rcv > ZoneContrlMaxValue ){
                            rcv = ZoneContrlMaxValue;
                        }

                        displaySpeakerVolume(my_progBarZone3, Zone3No, rcv);
                        CommunicationManager.getInstance(SpeakerSet.this).set_Volume((byte) 4,rcv);
                        showProgressDlg();
                    }
                }
            });

            btn_zone3_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(touch_flag == false) {
                        touch_flag = true;
                        int rcv = my_progBarZone3.getProgress();
                        rcv--;

                        if(rcv < 0){
                            rcv = 0;
                        }

                        displaySpeakerVolume(my_progBarZone3, Zone3No, rcv);
                        CommunicationManager.getInstance(SpeakerSet.this).set_Volume((byte) 4,rcv);
                        showProgressDlg();
                    }
                }
            });
        }

        // Preset changes edit Comm EQ_TypeNo and send Band3_EQ_req; the preset label is not
        // changed here but by EQSet.
        btn_eq_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(touch_flag == false) {
                    touch_flag = true;
                    Comm.getInstance().EQ_TypeNo--;
                    if(Comm.getInstance().EQ_TypeNo < 0){
                        // Steps wrap within 0..6, the seven entries of txt_equalizer: from 0 a
                        // down tap gives -1, which becomes 6.
                        Comm.getInstance().EQ_TypeNo = 6;
                    }
                    CommunicationManager.getInstance(SpeakerSet.this).Band3_EQ_req();
                    showProgressDlg();
                }
            }
        });

        btn_eq_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(touch_flag == false) {
                    touch_flag = true;
                    Comm.getInstance().EQ_TypeNo++;
                    if(Comm.getInstance().EQ_TypeNo > 6){
                        // Up wraps the other way: 6 plus one becomes 0, the first preset.
                        Comm.getInstance().EQ_TypeNo = 0;
                    }
                    CommunicationManager.getInstance(SpeakerSet.this).Band3_EQ_req();
                    showProgressDlg();
                }
            }
        });

        // Bass, middle and treble each step by one and clamp to -6..6, the range the two-bar
        // displays are drawn for; bass at 6 stays 6 after another up tap, and the request is still
        // sent.
        btn_bassup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(touch_flag == false) {
                    touch_flag = true;
                    Comm.getInstance().EQ_Bass++;
                    if(Comm.getInstance().EQ_Bass > 6 ){
                        Comm.getInstance().EQ_Bass = 6;
                    }
                    // UserEQ sets the preset index to 0 and opens the progress dialog, so these
                    // six handlers do not call showProgressDlg themselves.
                    UserEQ();
                }
            }
        });

        btn_bassdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(touch_flag == false) {
                    touch_flag = true;
                    Comm.getInstance().EQ_Bass--;
                    // Floor of -6 keeps value+6 in displayBass at 0 or more.
                    if(Comm.getInstance().EQ_Bass < -6 ){
                        Comm.getInstance().EQ_Bass = -6;
                    }
                    UserEQ();
                }
            }
        });

        btn_middleup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(touch_flag == false) {
                    touch_flag = true;
                    Comm.getInstance().EQ_Middle++;
                    if(Comm.getInstance().EQ_Middle > 6 ){
                        Comm.getInstance().EQ_Middle = 6;
                    }
                    UserEQ();
                }
            }
        });

        btn_middledown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(touch_flag == false) {
                    touch_flag = true;
                    Comm.getInstance().EQ_Middle--;
                    if(Comm.getInstance().EQ_Middle < -6 ){
                        Comm.getInstance().EQ_Middle = -6;
                    }
                    UserEQ();
                }
            }
        });

        btn_trebleup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(touch_flag == false) {
                    touch_flag = true;
                    Comm.getInstance().EQ_Treble++;
                    if(Comm.getInstance().EQ_Treble > 6 ){
                        Comm.getInstance().EQ_Treble = 6;
                    }
                    UserEQ();
                }
            }
        });

        btn_trebledown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(touch_flag == false) {
                    touch_flag = true;
                    Comm.getInstance().EQ_Treble--;
                    if(Comm.getInstance().EQ_Treble < -6 ){
                        Comm.getInstance().EQ_Treble = -6;
                    }
                    UserEQ();
                }
            }
        });

        // Balance runs from 0 to twice EQ_BalanceOffset with the offset as centre, as
        // displayBalance shows; with an offset of 10, a tap at 20 leaves it at 20.
        btn_balanceup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(touch_flag == false) {
                    touch_flag = true;
                    Comm.getInstance().EQ_Balance++;
                    if( Comm.getInstance().EQ_Balance > (Comm.getInstance().EQ_BalanceOffset*2) ){
                        Comm.getInstance().EQ_Balance = (Comm.getInstance().EQ_BalanceOffset*2);
                    }
                    CommunicationManager.getInstance(SpeakerSet.this).ToneFuncReq();
                    showProgressDlg();
                }
            }
        });

        // The floor of 0 is full left: displayBalance turns it into i equal to minus the offset,
        // an empty left bar and the offset followed by L.
        btn_balancedown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(touch_flag == false) {
                    touch_flag = true;
                    Comm.getInstance().EQ_Balance--;
                    if( Comm.getInstance().EQ_Balance < 0 ){
                        Comm.getInstance().EQ_Balance = 0;
                    }
                    CommunicationManager.getInstance(SpeakerSet.this).ToneFuncReq();
                    showProgressDlg();
                }
            }
        });

        // AXV5000SR 이외 모델에서만 사용되는 부분
        if( Comm.getInstance().Model_list != 2 )
        {
            // Fader, beep and the three loudness buttons are wired only outside Model_list 2. The
            // fader has the same 0 to twice EQ_FaderOffset range as balance, with the offset as
            // centre.
            btn_faderup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(touch_flag == false) {
                        touch_flag = true;
                        Comm.getInstance().EQ_Fader++;
                        if( Comm.getInstance().EQ_Fader > (Comm.getInstance().EQ_FaderOffset*2) ){
                            Comm.getInstance().EQ_Fader = (Comm.getInstance().EQ_FaderOffset*2);
                        }

                        CommunicationManager.getInstance(SpeakerSet.this).ToneFuncReq();
                        showProgressDlg();
                    }
                }
            });

            btn_faderdown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if(touch_flag == false) {
                        touch_flag = true;
                        Comm.getInstance().EQ_Fader--;
                        if( Comm.getInstance().EQ_Fader < 0 ){
                            Comm.getInstance().EQ_Fader = 0;
                        }

                        CommunicationManager.getInstance(SpeakerSet.this).ToneFuncReq();
                        showProgressDlg();
                    }
                }
            });

            // Beep is a 0 and 1 toggle; any value other than 1 is turned into 1.
            btn_beep_onoff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(touch_flag == false) {
                        touch_flag = true;
                        if (Comm.getInstance().EQ_MyBeep == 1) {
                            Comm.getInstance().EQ_MyBeep = 0;
                        } else {
                            Comm.getInstance().EQ_MyBeep = 1;
                        }
                        CommunicationManager.getInstance(SpeakerSet.this).ToneFuncReq();
                        showProgressDlg();
                    }
                }
            });

            // Each loudness button selects itself and clears the other two at once, then writes
            // level 2, 1 or 0 to EQ_MyLoud; only level 2 sets EQ_Loudness true. Loud_Sector uses
            // the same three levels when it redraws.
            btn_loud_high.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(touch_flag == false) {
                        touch_flag = true;
                        btn_loud_off.setSelected(false);
                        btn_loud_low.setSelected(false);
                        btn_loud_high.setSelected(true);
                        Comm.getInstance().EQ_Loudness = true;
                        Comm.getInstance().EQ_MyLoud = 2;
                        CommunicationManager.getInstance(SpeakerSet.this).ToneFuncReq();
                        showProgressDlg();
                    }
                }
            });

            btn_loud_low.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(touch_flag == false) {
                        touch_flag = true;
                        btn_loud_off.setSelected(false);
                        btn_loud_high.setSelected(false);
                        btn_loud_low.setSelected(true);
                        Comm.getInstance().EQ_MyLoud = 1;
                        Comm.getInstance().EQ_Loudness = false;
                        CommunicationManager.getInstance(SpeakerSet.this).ToneFuncReq();
                        showProgressDlg();
                    }
                }
            });

            btn_loud_off.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(touch_flag == false) {
                        touch_flag = true;
                        btn_loud_off.setSelected(true);
                        btn_loud_high.setSelected(false);
                        btn_loud_low.setSelected(false);
                        Comm.getInstance().EQ_MyLoud = 0;
                        Comm.getInstance().EQ_Loudness = false;
                        CommunicationManager.getInstance(SpeakerSet.this).ToneFuncReq();
                        showProgressDlg();
                    }
                }
            });
        }

        // MUTE ON/OFF 공통으로의 사용을 위해 MUTE 부분에 대한 구성
        btn_mute_onoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mute is wired for every layout. The flag in Comm is flipped before mute() is
                // sent, and Mute_Sector shows it on the button when called.
                if(touch_flag == false) {
                    touch_flag = true;

                    if(Comm.getInstance().Volume_Mute == true){
                        Comm.getInstance().Volume_Mute = false;
                    }else{
                        Comm.getInstance().Volume_Mute = true;
                    }

                    CommunicationManager.getInstance(SpeakerSet.this).mute();
                    showProgressDlg();
                }
            }
        });

        // 초기화
        zone1_Enabled(false);
        // All three zones start disabled here; Zone_Sector enables those whose Comm flags are set.
        zone2_Enabled(false);
        zone3_Enabled(false);

        // 모델 MGH37BT 만 해당되는 부분
        if( Comm.getInstance().Model_list == 1 )
        {
            // Front ZONE 초기화
            front_Enabled( false );

            // 혹시라도 있을 number 표시 영역에 대한 감추기
            hiddenZoneControlArea();
        }
        else if( Comm.getInstance().Model_list == 0 )
        {
            // MGH36 모델에서 zone 컨트롤 영역을
            // 마치 zone 가 1 또는 2개만 사용하는 모델처럼 동작하게 만듬
            if( Comm.getInstance().NS_FEATURE_2ZONE )
            {
                // zone1 / zone2 만 사용하도록 해서 zone3 영역 감추기 관련
                hiddenSomeZone();
            }
        }
    }

    /**
     * Opens a new dialog in the PrgDlg style that holds only a spinner and restarts the
     * five-second fallback. Each call creates a fresh Dialog and stores it in mProgress, so later
     * dismiss calls act on that newest one.
     */
    public void showProgressDlg(){
        mProgress = new Dialog(this, R.style.PrgDlg);
        // Not cancelable, so the back key does not close it; only killProgressDlg or the timer
        // fallback dismisses it.
        mProgress.setCancelable(false);
        // Wrap-content size keeps the dialog content just large enough for the spinner.
        mProgress.addContentView(new ProgressBar(this),new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
        mProgress.show();
        // Restarting the timer makes the dialog close itself after 5000 ms even if killProgressDlg
        // is never called.
        SetTimer();
    }

    /**
     * Safe to call from a background thread because the work is posted with runOnUiThread. It
     * cancels the fallback timer so it cannot fire later, dismisses the dialog and reopens the
     * touch_flag gate; if no dialog was ever shown, mProgress is null and nothing happens.
     */
    public void killProgressDlg(){
        SpeakerSet.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mProgress != null){
                    mTimer.cancel();
                    mProgress.dismiss();
                    touch_flag = false;
                }
            }
        });
    }

    /**
     * Builds a task that, 5000 ms after scheduling, dismisses the current dialog and clears
     * touch_flag. Timer runs its tasks on its own background thread, so the task posts to the main
     * looper before touching the dialog or the flag.
     */
    public void SetTimer(){
        mTaskTimer = new TimerTask() {
            @Override
            public void run() {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.dismiss();
                        touch_flag = false;
                    }
                });
            }
        };

        // Each call cancels the Timer before it and creates a new one, so only the latest can fire.
        if (mTimer != null)
            mTimer.cancel();
        // A cancelled Timer cannot schedule again, so a new Timer is created on each call.
        mTimer = new Timer();
        mTimer.schedule(mTaskTimer, 5000);
    }

    /**
     * Sets enabled and selected together on both front buttons, so a disabled button also shows
     * its unselected look; the null checks cover layouts that have no front buttons.
     */
    public void front_Enabled(boolean value){

        if( value == false )
        {
            if((btn_front_down != null)){
                btn_front_down.setEnabled(false);
                btn_front_down.setSelected(false);
            }

            if( btn_front_up != null ){
                btn_front_up.setEnabled(false);
                btn_front_up.setSelected(false);
            }

        }
        else
        {
            if((btn_front_down != null)){
                btn_front_down.setEnabled(true);
                btn_front_down.setSelected(true);
            }

            if( btn_front_up != null ){
                btn_front_up.setEnabled(true);
                btn_front_up.setSelected(true);
            }
        }
    }

    /**
     * Enables or disables zone 1's buttons and bar as a unit, setting selected and clickable on
     * the buttons along with enabled.
     */
    public void zone1_Enabled(boolean value){
        // null check 를 해서 방어적으로 코딩함.
        if( value == false )
        {
            if((btn_zone1_down != null)){
                btn_zone1_down.setEnabled(false);
                btn_zone1_down.setSelected(false);
                btn_zone1_down.setClickable(false);
            }

            if( btn_zone1_up != null ){
                btn_zone1_up.setEnabled(false);
                btn_zone1_up.setSelected(false);
                btn_zone1_up.setClickable(false);
            }

            if( my_progBarZone1 != null ){
                my_progBarZone1.setEnabled(false);
            }
        }
        else
        {
            if((btn_zone1_down != null)){
                btn_zone1_down.setEnabled(true);
                btn_zone1_down.setSelected(true);
                btn_zone1_down.setClickable(true);
            }

            if( btn_zone1_up != null ){
                btn_zone1_up.setEnabled(true);
                btn_zone1_up.setSelected(true);
                btn_zone1_up.setClickable(true);
            }

            if( my_progBarZone1 != null ){
                my_progBarZone1.setEnabled(true);
            }
        }
    }

    /**
     * Zone 2 follows the zone 1 pattern but leaves the buttons' selected state unchanged.
     */
    public void zone2_Enabled(boolean value){
        if( value == false )
        {
            if((btn_zone2_down != null)){
                btn_zone2_down.setEnabled(false);
                btn_zone2_down.setClickable(false);
            }

            if( btn_zone2_up != null ){
                btn_zone2_up.setEnabled(false);
                btn_zone2_up.setClickable(false);
            }

            if( my_progBarZone2 != null ){
                my_progBarZone2.setEnabled(false);
            }
        }
        else
        {
            if((btn_zone2_down != null)){
                btn_zone2_down.setEnabled(true);
                btn_zone2_down.setClickable(true);
            }

            if( btn_zone2_up != null ){
                btn_zone2_up.setEnabled(true);
                btn_zone2_up.setClickable(true);
            }

            if( my_progBarZone2 != null ){
                my_progBarZone2.setEnabled(true);
            }
        }
    }

    /**
     * Zone 3 follows the zone 1 pattern, selected state included.
     */
    public void zone3_Enabled(boolean value){
        if( value == false )
        {
            if((btn_zone3_down != null)){
                btn_zone3_down.setEnabled(false);
                btn_zone3_down.setSelected(false);
                btn_zone3_down.setClickable(false);
            }

            if( btn_zone3_up != null ){
                btn_zone3_up.setEnabled(false);
                btn_zone3_up.setSelected(false);
                btn_zone3_up.setClickable(false);
            }

            if( my_progBarZone3 != null ){
                my_progBarZone3.setEnabled(false);
            }
        }
        else
        {
            if((btn_zone3_down != null)){
                btn_zone3_down.setEnabled(true);
                btn_zone3_down.setSelected(true);
                btn_zone3_down.setClickable(true);
            }

            if( btn_zone3_up != null ){
                btn_zone3_up.setEnabled(true);
                btn_zone3_up.setSelected(true);
                btn_zone3_up.setClickable(true);
            }

            if( my_progBarZone3 != null ){
                my_progBarZone3.setEnabled(true);
            }
        }
    }

    /**
     * Applies the given preset index and sends Band3_EQ_req with the progress dialog. The index
     * has to be 0..6 for EQSet's label lookup to stay in bounds, and touch_flag is not touched
     * here.
     */
    public void callPopup(int type){
        Comm.getInstance().EQ_TypeNo = type;
        CommunicationManager.getInstance(SpeakerSet.this).Band3_EQ_req();
        showProgressDlg();
    }

    /**
     * Sets the preset index to 0 before sending User_EQ_req, so after a manual bass, middle or
     * treble step the label shown by EQSet is the first entry of txt_equalizer.
     */
    public void UserEQ(){
        Comm.getInstance().EQ_TypeNo = 0;
        CommunicationManager.getInstance(SpeakerSet.this).User_EQ_req();
        showProgressDlg();
    }

    /**
     * Redraws the front and zone toggles from the Comm flags and enables or disables each
     * channel's volume controls to match. For Model_list 0 with the two-zone feature, zones 1 and
     * 2 get selected while their volume controls stay disabled, the state hiddenSomeZone set up.
     * Zone 3 and front have no such exception, and the front part is skipped when the layout has
     * no front toggle.
     */
    public void Zone_Sector(){
        if(btn_frontzone != null){
            if(Comm.getInstance().front_flag == false){
                btn_frontzone.setSelected(false);
                front_Enabled(false);
            }else{
                btn_frontzone.setSelected(true);
                front_Enabled(true);
            }
        }

        if(btn_firstzone != null){
            if(Comm.getInstance().zone1_flag == false){
                btn_firstzone.setSelected(false);
                zone1_Enabled(false);
            }else{
                btn_firstzone.setSelected(true);

                // MGH36 모델만 해당되며 hidden 관련 코드 추가
                if( Comm.getInstance().Model_list == 0 &&
                        Comm.getInstance().NS_FEATURE_2ZONE )
                {
                    // hidden inside
                }
                else
                {
                    // Reached for every case other than Model_list 0 with the two-zone feature.
                    zone1_Enabled(true);
                }
            }
        }

        if(btn_seczone != null) {
            if(Comm.getInstance().zone2_flag == false){
                btn_seczone.setSelected(false);
                zone2_Enabled(false);
            }else{
                btn_seczone.setSelected(true);

                // MGH36 모델만 해당되며 hidden 관련 코드 추가
                if( Comm.getInstance().Model_list == 0 &&
                        Comm.getInstance().NS_FEATURE_2ZONE )
                {
                    // hidden inside
                }
                else
                {
                    zone2_Enabled(true);
                }
            }
        }

        if(btn_thizone != null) {
            if(Comm.getInstance().zone3_flag == false){
                btn_thizone.setSelected(false);
                zone3_Enabled(false);
            }else{
                btn_thizone.setSelected(true);
                zone3_Enabled(true);
            }
        }
    }

    /**
     * Copies Comm zone_volume into the bars and numbers: index 0 goes to front only for Model_list
     * 1, indices 1 to 3 to zones 1 to 3, so the array has to hold at least four entries. Nothing
     * is drawn for Model_list 2.
     */
    public void displayVolume(){

        // AXV5000SR 모델일 경우에는 해당 코드 동작하지 않음
        if( Comm.getInstance().Model_list != 2 )
        {
            if( Comm.getInstance().Model_list == 1 )
            {
                displaySpeakerVolume(my_progBarFront, FrontNo, Comm.getInstance().zone_volume[0]);
            }
            displaySpeakerVolume(my_progBarZone1, Zone1No, Comm.getInstance().zone_volume[1]);
            displaySpeakerVolume(my_progBarZone2, Zone2No, Comm.getInstance().zone_volume[2]);
            displaySpeakerVolume(my_progBarZone3, Zone3No, Comm.getInstance().zone_volume[3]);
        }
    }

    // 볼륨 mute 와 unmute 처리
    public void Mute_Sector(){
        // 선택 바뀜..
        if( Comm.getInstance().Volume_Mute == false ){
            // The button's selected state mirrors Volume_Mute directly: muted shows selected.
            btn_mute_onoff.setSelected(false);
        }else{
            btn_mute_onoff.setSelected(true);
        }
    }

    /**
     * Model_list 2 shows only on and off, with any level other than 0 selecting the toggle. Other
     * layouts select exactly one of the three buttons: 0 off, 1 low, any other value high.
     */
    public void Loud_Sector(){
        if(Comm.getInstance().Model_list == 2){
            if(Comm.getInstance().EQ_MyLoud == 0){
                btn_loud_onoff.setSelected(false);
            }else{
                btn_loud_onoff.setSelected(true);
            }
        }else{
            if(Comm.getInstance().EQ_MyLoud == 0){
                btn_loud_off.setSelected(true);
                btn_loud_low.setSelected(false);
                btn_loud_high.setSelected(false);
            }else if(Comm.getInstance().EQ_MyLoud == 1){
                btn_loud_off.setSelected(false);
                btn_loud_low.setSelected(true);
                btn_loud_high.setSelected(false);
            }else{
                btn_loud_off.setSelected(false);
                btn_loud_low.setSelected(false);
                btn_loud_high.setSelected(true);
            }
        }
    }

    /**
     * Any nonzero beep value shows as selected; the null check covers a layout without the beep
     * button.
     */
    public void Beep_Sector(){
        if( btn_beep_onoff != null ){
            if(Comm.getInstance().EQ_MyBeep == 0){
                btn_beep_onoff.setSelected(false);
            }else{
                btn_beep_onoff.setSelected(true);
            }
        }
    }

    /**
     * Refreshes the preset label and the three tone displays from Comm; EQ_TypeNo must lie in 0..6
     * or the label lookup goes past txt_equalizer.
     */
    public void EQSet(){
            textEqualizer.setText(txt_equalizer[Comm.getInstance().EQ_TypeNo]);
            displayBass(Comm.getInstance().EQ_Bass);
            displayMiddle(Comm.getInstance().EQ_Middle);
            displayTreble(Comm.getInstance().EQ_Treble);
    }

    /**
     * Refreshes the speaker-side settings from Comm: balance and fader bars, then the loudness and
     * beep buttons.
     */
    public void EQSpeakerSet(){
        displayBalance(Comm.getInstance().EQ_Balance);
        displayFader(Comm.getInstance().EQ_Fader);
        Loud_Sector();
        Beep_Sector();
    }

    /**
     * Used for Model_list 0 with the two-zone feature: removes the zone 3 toggle, hides its row
     * and the zone 1 and 2 numbers, disables both zones' controls and greys their titles. It needs
     * the zone layout and title fields, which are looked up only outside Model_list 2.
     */
    public void hiddenSomeZone(){
        // 해당 모델에서 사용되는 부분
        btn_thizone.setVisibility(View.GONE);
        zone3_layout.setVisibility(View.INVISIBLE);
        Zone1No.setVisibility(View.GONE);
        Zone2No.setVisibility(View.GONE);
        zone1_Enabled(false);
        zone2_Enabled(false);
        tvZone1.setTextColor(this.getResources().getColor(android.R.color.darker_gray));
        tvZone2.setTextColor(this.getResources().getColor(android.R.color.darker_gray));
    }

    /**
     * Hides the zone control and zone volume areas except on Model_list 2; onCreate calls it only
     * for Model_list 1.
     */
    public void hiddenZoneControlArea(){
        // 37 통합버전에서 zone 숫자를 누르면 zone 관련 제어가 되는 부분에 대해서 사용
        if( Comm.getInstance().Model_list != 2 ) {
            zone_ctrl.setVisibility(View.INVISIBLE);
            zone_vol.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Draws a value in -6..6 on two bars meeting at zero. The left bar covers the negative side
     * and stays at 6 for zero or above; the right bar covers the positive side. Example: -4 gives
     * a left bar of 2, a right bar of 0 and text -4; 3 gives 6, 3 and +3.
     */
    public void displayBass(int value){
        String stringValue = String.valueOf(value);
        String sign = "";

        if( value < 0 ){
            my_progBarBassRight.setProgress(0);
            my_progBarBassLeft.setProgress(value+6);
        }else if( value > 0 ){
            my_progBarBassLeft.setProgress(6);
            my_progBarBassRight.setProgress(value);
            sign = "+";
        }else{
            my_progBarBassRight.setProgress(0);
            my_progBarBassLeft.setProgress(6);
        }

        // String.valueOf already carries the minus, so only a plus is added; zero shows as 0.
        BassNo.setText(sign+stringValue);
    }

    /**
     * Same two-bar mapping as displayBass, for the middle band.
     */
    public void displayMiddle(int value){
        String stringValue = String.valueOf(value);
        String sign = "";

        if( value < 0 ){
            my_progBarMiddleRight.setProgress(0);
            my_progBarMiddleLeft.setProgress(value+6);
        }else if( value > 0 ){
            my_progBarMiddleLeft.setProgress(6);
            my_progBarMiddleRight.setProgress(value);
            sign = "+";
        }else{
            my_progBarMiddleRight.setProgress(0);
            my_progBarMiddleLeft.setProgress(6);
        }

        MiddleNo.setText(sign + stringValue);
    }

    /**
     * Same two-bar mapping as displayBass, for the treble band.
     */
    public void displayTreble(int value){
        String stringValue = String.valueOf(value);
        String sign = "";

        if( value < 0 ){
            my_progBarTrebleRight.setProgress(0);
            my_progBarTrebleLeft.setProgress(value+6);
        }else if( value > 0 ){
            my_progBarTrebleLeft.setProgress(6);
            my_progBarTrebleRight.setProgress(value);
            sign = "+";
        }else{
            my_progBarTrebleRight.setProgress(0);
            my_progBarTrebleLeft.setProgress(6);
        }

        TrebleNo.setText(sign + stringValue);
    }

    /**
     * Turns a balance value in 0..2*offset into a signed distance i from the centre and draws it
     * on two bars of 0..100. A negative i shrinks the left bar, a positive i fills the right bar,
     * and the centre shows a full left bar, an empty right bar and the text 0.
     */
    public void displayBalance(int value){
        int i;
        i = value - Comm.getInstance().EQ_BalanceOffset;
        // coff is 100 divided by EQ_BalanceOffset in float arithmetic, so full left empties the
        // left bar and full right fills the right one. With an offset of 10, coff is 10, and value
        // 7 gives i = -3, a left bar of 70 and the text "3L".
        float coff = 100f/Comm.getInstance().EQ_BalanceOffset;
        if( i < 0 ){
            if(my_progBarBalanceRight != null){
                my_progBarBalanceRight.setProgress(0);
            }
            if(my_progBarBalanceLeft != null){
                my_progBarBalanceLeft.setProgress((int) (i * coff) + 100);
            }
            if(BalanceNo != null) {
                // Negating i makes the left distance positive, so the number is followed by L
                // instead of a minus sign.
                BalanceNo.setText(-i + "L");
            }
        }else if( i > 0 ){
            if(my_progBarBalanceLeft != null) {
                my_progBarBalanceLeft.setProgress(100);
            }
            if(my_progBarBalanceRight != null) {
                my_progBarBalanceRight.setProgress((int) (i * coff));
            }
            if(BalanceNo != null) {
                BalanceNo.setText(i + "R");
            }
        }else{
            if(my_progBarBalanceRight != null) {
                my_progBarBalanceRight.setProgress(0);
            }
            if(my_progBarBalanceLeft != null) {
                my_progBarBalanceLeft.setProgress(100);
            }
            if(BalanceNo != null) {
                BalanceNo.setText("" + i);
            }
        }
    }

    /**
     * Uses the same centre-offset mapping as displayBalance with EQ_FaderOffset. Example: offset
     * 10 and value 14 give i = 4, a full left bar, a right bar of 40 and the text 4F; value 6
     * gives i = -4, a left bar of 60 and the text 4R.
     */
    public void displayFader(int value){
        int i;
        i = value - Comm.getInstance().EQ_FaderOffset;
        // The fader uses the same float division as the balance.
        float coff = 100f/Comm.getInstance().EQ_FaderOffset;
        if( i < 0 ){
            if(my_progBarFaderRight != null) {
                my_progBarFaderRight.setProgress(0);
            }
            if(my_progBarFaderLeft != null) {
                my_progBarFaderLeft.setProgress((int) (i * coff) + 100);
            }
            if(FaderNo != null) {
                FaderNo.setText(-i + "R");
            }
        }else if( i > 0 ){
            if(my_progBarFaderLeft != null) {
                my_progBarFaderLeft.setProgress(100);
            }
            if(my_progBarFaderRight != null) {
                my_progBarFaderRight.setProgress((int) (i * coff));
            }
            if(FaderNo != null) {
                FaderNo.setText(i + "F");
            }
        }else{
            if(my_progBarFaderRight != null) {
                my_progBarFaderRight.setProgress(0);
            }
            if(my_progBarFaderLeft != null) {
                my_progBarFaderLeft.setProgress(100);
            }
            if(FaderNo != null) {
                FaderNo.setText("" + i);
            }
        }
    }

    /**
     * The bar and the number are always written, also for a disabled zone, because the up and
     * down handlers read the current level back from the bar's progress.
     */
    public void displaySpeakerVolume(ProgressBar pb, TextView tv, int value){
        pb.setProgress(value);
        tv.setText( ""+value );
    }

    /**
     * Writes the selected_* fields into the front display (Model_list 1 only) and the three zone
     * displays; SelectSpeakerEQ calls it right before it requests zone info.
     */
    public void InitialSpeakerVolume(){
        if( Comm.getInstance().Model_list == 1 )
        {
            displaySpeakerVolume(my_progBarFront, FrontNo, selected_Front_Volume);
        }

        displaySpeakerVolume(my_progBarZone1, Zone1No, selected_Zone1_Volume);
        displaySpeakerVolume(my_progBarZone2,Zone2No, selected_Zone2_Volume);
        displaySpeakerVolume(my_progBarZone3, Zone3No, selected_Zone3_Volume);
    }

    /**
     * A value of 0 shows the speaker frame, redraws the volumes from the selected_* fields and
     * sends zone_info_req; any other value shows the EQ frame and sends EQ_info_req. Both paths
     * open the progress dialog, which also starts the fallback timer.
     */
    public void SelectSpeakerEQ(int value)
    {
        if( value==0 )
        {
            layout_speaker_frame.setVisibility(View.VISIBLE);
            layout_eq_frame.setVisibility(View.INVISIBLE);

            btn_sel_speaker.setSelected(true);
            btn_sel_eq.setSelected(false);

            InitialSpeakerVolume();
            CommunicationManager.getInstance(SpeakerSet.this).zone_info_req();
            showProgressDlg();
        }
        else
        {
            layout_speaker_frame.setVisibility(View.INVISIBLE);
            layout_eq_frame.setVisibility(View.VISIBLE);

            btn_sel_speaker.setSelected(false);
            btn_sel_eq.setSelected(true);
            // btn_sel_eq2 is visible only in the Model_list 1 layout; it is marked selected here
            // as well.
            btn_sel_eq2.setSelected(true);

            CommunicationManager.getInstance(SpeakerSet.this).EQ_info_req();
            showProgressDlg();
        }
    }

    /**
     * Closes any open dialog and its timer, withdraws this activity from Comm, and clears
     * touch_flag on the other screens Comm holds, so those screens accept taps again after this
     * one closes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onDestroy runs on the UI thread, so runOnUiThread performs the dismiss and timer cancel
        // right away.
        killProgressDlg();
        Comm.getInstance().speaker_scr = null;

        // 초기화
        if( Comm.getInstance().pop_RadioChannel != null ){
            // Each screen held in Comm carries its own touch_flag; resetting the ones that are
            // present lets them take taps again.
            Comm.getInstance().pop_RadioChannel.touch_flag = false;
        }
        if( Comm.getInstance().btMode != null ){
            Comm.getInstance().btMode.touch_flag = false;
        }
        if( Comm.getInstance().ipod_scr != null ){
            Comm.getInstance().ipod_scr.touch_flag = false;
        }
        if( Comm.getInstance().music_scr != null ){
            Comm.getInstance().music_scr.touch_flag = false;
        }
        if( Comm.getInstance().aux_scr != null ){
            Comm.getInstance().aux_scr.touch_flag = false;
        }
    }
}

/*
 * Shows the music browser and player for a connected unit: a list of root, parent, folder, music
 * and file rows, the current track's title, times and progress, and volume and transport buttons.
 * State is shared through the Comm singleton, and requests go out through CommunicationManager;
 * the activity puts itself in Comm.music_scr on create and clears it on back or destroy. Rows are
 * added one at a time by AddMediaFileList into h_info_list, the list behind workingAdapter, and
 * ChangePlayMode, ShowClearandPlayList and ShowCurrentPlayList swap rows to move the animated
 * playing marker. Most buttons set touch_flag and call showProgressDlg, which also blocks list
 * taps; killProgressDlg or a 5-second timeout lifts both.
 */
package com.obdetia.dualiplug;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetia.dualiplug.common.Comm;
import com.obdetia.dualiplug.common.CommunicationManager;
import com.obdetia.dualiplug.utils.DLog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MusicList extends BaseActivity {
    /**
     * Set by each guarded button before it sends a request or opens a screen; while it is true
     * those buttons ignore presses. Within this class it is cleared only in killProgressDlg (when
     * a dialog is still showing) and in the SetTimer task.
     */
    public Boolean touch_flag = false;

    TextView music_title, music_artist, music_playing_time, music_rest_time, music_file_count;
    ImageButton mlist_home_btn, speaker_btn, power_btn;
    public ImageButton control_play_btn, control_next_btn, control_prev_btn;
    ImageButton vol_down, vol_up;
    SeekBar vol_ctrl;
    ProgressBar musicPlayPercent;

    Dialog mProgress;
    private Timer mpTimer;
    private TimerTask mPlayTimer;

    ListView list;
    workingInfo myWork1, myWork2, myWork3;

    /**
     * The root row last built by AddMediaFileList; ClearListViewContentWithoutRoot renames it ".."
     * and keeps it as the only row.
     */
    workingInfo rootInfo = null;
    Button option_btn_1, option_btn_2, option_btn_3;
    Button folder_tmp;
    /**
     * Backing list of myadapter, changed in place and followed by notifyDataSetChanged. Each row's
     * fileType holds the type number as a decimal string, "0" to "4".
     */
    ArrayList<workingInfo> h_info_list;

    /**
     * Visible window and scroll state, written by the list's scroll listener.
     */
    public int currentFirstVisibleItem;
    public int currentVisibleItemCount;
    public int currenttotalItemCount;
    public int currentScrollState;
    /**
     * mTimer and mTaskTimer hold the 5-second dialog timeout made by SetTimer.
     */
    private Timer mTimer, mTimer2;
    private TimerTask mTaskTimer, mTaskTimer2;

    /**
     * Row indices of the playing row and the row marked before it. Values below 0 mean no row: -1
     * and -2 after a clear, -3 after the 0xffff case. The "> 0" checks in the Show methods skip
     * them, so no old row is restored.
     */
    public int current_position = -1;
    public int previous_position = -2;
    workingAdapter myadapter;
    /**
     * 0 after a clear or on create. While it is 0, ShowClearandPlayList redraws even when the
     * position has not changed. ShowCurrentPlayList sets it to 1 once it has drawn a row.
     */
    int cr_check = 0;

    /**
     * True while a progress dialog is pending; list taps are ignored until killProgressDlg or the
     * timeout clears it.
     */
    Boolean isPreventItemClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_listview);

        // Puts this activity in the shared Comm instance until onBackPressed or onDestroy sets it
        // back to null.
        Comm.getInstance().music_scr = this;
        Comm.getInstance().music_count = 0;
        cr_check = 0;

        music_title = (TextView) findViewById(R.id.song_name);
        music_artist = (TextView) findViewById(R.id.album_artist_name);
        music_playing_time = (TextView) findViewById(R.id.playing_time);
        music_rest_time = (TextView) findViewById(R.id.remain_time);
        music_file_count = (TextView) findViewById(R.id.file_count);
        mlist_home_btn = (ImageButton) findViewById(R.id.musiclist_home_button);
        speaker_btn = (ImageButton) findViewById(R.id.control_speaker);
        power_btn = (ImageButton) findViewById(R.id.control_power_button);
        control_play_btn = (ImageButton) findViewById(R.id.control_play);
        control_next_btn = (ImageButton) findViewById(R.id.control_next_button);
        control_prev_btn = (ImageButton) findViewById(R.id.control_prev_button);

        //Capture Button Control
        ImageButton btn_camera = (ImageButton) findViewById(R.id.camera_button);
        // Opens the camera view unless a guarded request is in flight; this button does not set
        // touch_flag itself.
        btn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                if (!touch_flag)
                    CommunicationManager.getInstance(MusicList.this).openCameraView();
            }
        });

        // INVISIBLE keeps the button's space in the layout, so the other controls do not shift for
        // this model.
        if(Comm.getInstance().NS_MODEL_NO.equals("AXV5000SR")){
            btn_camera.setVisibility(View.INVISIBLE);
        }


        // volume control initial
        vol_ctrl = (SeekBar) findViewById(R.id.VolumnSeekBar);
        vol_down = (ImageButton) findViewById(R.id.volume_button_down);
        vol_up = (ImageButton) findViewById(R.id.volume_button_up);

        vol_ctrl.setThumbOffset(2);
        // The bar starts at the shared level; its maximum is changed only in setVol_ctrl.
        vol_ctrl.setProgress(Comm.getInstance().Volume_Value);

        // The mute icon shows when the level is 0 or mute is on; otherwise the normal down icon
        // shows.
        if (Comm.getInstance().Volume_Value != 0 && !Comm.getInstance().Volume_Mute)
            vol_down.setBackgroundResource(R.drawable.volumn_down1);
        else
            vol_down.setBackgroundResource(R.drawable.volumn_mute1);

        // Asks for the play time and blocks input until the answer closes the dialog or 5 seconds
        // pass.
        CommunicationManager.getInstance(MusicList.this).media_playtime_req(0);
        showProgressDlg();

        vol_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                // Each press lowers the level by one and sends it at once, clamped at 0.
                // setProgress also runs onProgressChanged, which writes the same value back and
                // updates the icon.
                Comm.getInstance().Volume_Value--;

                if (Comm.getInstance().Volume_Value < 0) {
                    Comm.getInstance().Volume_Value = 0;
                }

                vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
                CommunicationManager.getInstance(MusicList.this).set_Volume((byte) 0, Comm.getInstance().Volume_Value);
            }
        });

        // Flips the local mute flag, then sends the mute request. The icon is not redrawn here;
        // setMute_ctrl does that. Returning true keeps the short-press handler from also running.
        vol_down.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!Comm.getInstance().Volume_Mute)
                    Comm.getInstance().Volume_Mute = true;
                else
                    Comm.getInstance().Volume_Mute = false;

                CommunicationManager.getInstance(MusicList.this).mute();
                return true;
            }
        });


        // For example, with Volume_Max 40 and the level at 40, a press makes 41, clamps it back to
        // 40 and sends 40 again.
        vol_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                Comm.getInstance().Volume_Value++;
                // The button's upper limit is the unit's Volume_Max, as for the seek bar in
                // setVol_ctrl.
                if (Comm.getInstance().Volume_Value > Comm.getInstance().Volume_Max) {
                    Comm.getInstance().Volume_Value = Comm.getInstance().Volume_Max;
                }
                vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
                CommunicationManager.getInstance(MusicList.this).set_Volume((byte) 0, Comm.getInstance().Volume_Value);
            }
        });

        // Each change is stored in Volume_Value, including changes made by setProgress. The level
        // goes out only when a drag ends, so dragging from 5 to 30 sends a single request for 30.
        vol_ctrl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only a progress of 0 picks the mute icon; Volume_Mute is not checked here,
                // unlike in setMute_ctrl.
                if (progress < 1)
                    vol_down.setBackgroundResource(R.drawable.volumn_mute1);
                else
                    vol_down.setBackgroundResource(R.drawable.volumn_down1);

                Comm.getInstance().Volume_Value = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                CommunicationManager.getInstance(MusicList.this).set_Volume((byte) 0, Comm.getInstance().Volume_Value);
            }
        });
        CommunicationManager.getInstance(this).main_volume_info_req();

        // FF/REW option 1 or 2 means fast-forward or rewind is running. A press then ends it and
        // resets the option to 0 instead of toggling playback. Otherwise it pauses when playing or
        // when not in USB parallel mode, and plays only when stopped in USB parallel mode. For
        // example, play flag false with parallel false still sends pause.
        control_play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                if (!touch_flag) {
                    touch_flag = true;

                    if (Comm.getInstance().NS_Play_FFREW_Option == 1 || Comm.getInstance().NS_Play_FFREW_Option == 2) {
                        Comm.getInstance().NS_Play_FFREW_Option = 0;
                        CommunicationManager.getInstance(MusicList.this).media_fastend_req();
                    } else if (Comm.getInstance().NS_Music_Play_Flag || !Comm.getInstance().NS_USB_Parallel)
                        CommunicationManager.getInstance(MusicList.this).media_pause_req();
                    else
                        CommunicationManager.getInstance(MusicList.this).media_play_req();
                    showProgressDlg();

                }
            }
        });

        // Short press: a next-track request, or the end of fast-forward/rewind if one is running.
        control_next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                if (!touch_flag) {
                    touch_flag = true;
                    if (Comm.getInstance().NS_Play_FFREW_Option == 1 || Comm.getInstance().NS_Play_FFREW_Option == 2) {
                        Comm.getInstance().NS_Play_FFREW_Option = 0;
                        CommunicationManager.getInstance(MusicList.this).media_fastend_req();
                    } else {
                        CommunicationManager.getInstance(MusicList.this).media_next_req();
                    }
                    showProgressDlg();
                }
            }
        });

        // Long press starts fast-forward. Returning true consumes the event, so the short-press
        // handler does not also send next.
        control_next_btn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!touch_flag) {
                    touch_flag = true;
                    if (Comm.getInstance().NS_Play_FFREW_Option == 1 || Comm.getInstance().NS_Play_FFREW_Option == 2) {
                        Comm.getInstance().NS_Play_FFREW_Option = 0;
                        CommunicationManager.getInstance(MusicList.this).media_fastend_req();
                    } else {
                        CommunicationManager.getInstance(MusicList.this).media_ff_req();
                    }
                    showProgressDlg();
                }
                return true;
            }
        });

        // Mirror of the next button: previous track, or the end of fast-forward/rewind.
        control_prev_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                if (!touch_flag) {
                    touch_flag = true;
                    if (Comm.getInstance().NS_Play_FFREW_Option == 1 || Comm.getInstance().NS_Play_FFREW_Option == 2) {
                        CommunicationManager.getInstance(MusicList.this).media_fastend_req();
                        Comm.getInstance().NS_Play_FFREW_Option = 0;
                    } else
                        CommunicationManager.getInstance(MusicList.this).media_prev_req();
                    showProgressDlg();
                }
            }
        });

        // Long press starts rewind, with the same FF/REW check and return value as the next
        // button.
        control_prev_btn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!touch_flag) {
                    touch_flag = true;
                    if (Comm.getInstance().NS_Play_FFREW_Option == 1 || Comm.getInstance().NS_Play_FFREW_Option == 2) {
                        Comm.getInstance().NS_Play_FFREW_Option = 0;
                        CommunicationManager.getInstance(MusicList.this).media_fastend_req();
                    } else {
                        CommunicationManager.getInstance(MusicList.this).media_rew_req();
                    }
                    showProgressDlg();
                }
                return true;
            }
        });

        folder_tmp = (Button) findViewById(R.id.folder_button);

        control_play_btn.setSelected(true);

        option_btn_1 = (Button) findViewById(R.id.option_button_1);
        option_btn_2 = (Button) findViewById(R.id.option_button_2);
        option_btn_3 = (Button) findViewById(R.id.option_button_3);

        // No dialog is shown here. touch_flag stays set until killProgressDlg or a SetTimer task
        // clears it; RepeatPlay and RandomPlay start one through showProgressDlg.
        option_btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                if (!touch_flag) {
                    touch_flag = true;
                    Intent rpt = new Intent(vv.getContext(), RepeatOption.class);
                    startActivity(rpt);
                }
            }
        });

        option_btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                if (!touch_flag) {
                    touch_flag = true;
                    Intent rad = new Intent(vv.getContext(), RandomOption.class);
                    startActivity(rad);
                }
            }
        });

        option_btn_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                // Flips the local intro flag first, then sends the new state: 1 turns intro on, 0
                // turns it off. Like the other option buttons, it waits while touch_flag is set.
                if (!touch_flag) {
                    touch_flag = true;
                    int pType = 0;
                    if (!Comm.getInstance().NS_MEDIA_INTRO) {
                        Comm.getInstance().NS_MEDIA_INTRO = true;
                        pType = 1;
                    } else {
                        Comm.getInstance().NS_MEDIA_INTRO = false;
                        pType = 0;
                    }
                    CommunicationManager.getInstance(MusicList.this).media_intro_req(2, pType);
                    showProgressDlg();
                }
            }
        });

        musicPlayPercent = (ProgressBar) findViewById(R.id.media_progressBar);

        // The adapter holds h_info_list itself, so changes to the list show after
        // notifyDataSetChanged.
        h_info_list = new ArrayList<workingInfo>();
        myadapter = new workingAdapter(getBaseContext(), R.layout.working_info, h_info_list);
        list = (ListView) findViewById(R.id.listView);
        list.setAdapter(myadapter);
        // Single-choice mode lets setItemChecked mark one row; row 0 starts checked.
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setItemsCanFocus(true);
        list.setItemChecked(0, true);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                currentFirstVisibleItem = firstVisibleItem;
                currentVisibleItemCount = visibleItemCount;
                currenttotalItemCount = totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                currentScrollState = scrollState;
                isScrollCompleted();

            }

            private void isScrollCompleted() {
                // The bottom is reached when the first visible index plus the visible count equals
                // the total, for example 10 + 8 with 18 rows; an empty list does not count.
                if ((currentFirstVisibleItem + currentVisibleItemCount == currenttotalItemCount)
                        && currenttotalItemCount != 0) {
                    if (Comm.getInstance().media_total_counts > current_position) {
                        /*** In order to call yourself webservice when scroll to bottom, you can add related codes here ***/
                    }
                }
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DLog.v("setOnItemClickListener : " + isPreventItemClick);
                // Taps are dropped while a request's dialog is pending, so one tap cannot send two
                // play requests.
                if (isPreventItemClick) {
                    DLog.v("prevent item click!!!");
                } else {
                    previous_position = current_position;
                    current_position = position;
                    workingInfo wrk = (workingInfo) myadapter.getItem(current_position);

                    // The row's type string is parsed back to a number; rows built by
                    // AddMediaFileList always hold a decimal string.
                    Comm.getInstance().NS_MEDIA_TYPE = Integer.parseInt(wrk.fileType);
                    // In USB parallel mode, tapping the root row empties the list. Tapping a
                    // folder row empties it but keeps the root as "..". Setting previous_position
                    // to -2 stops the Show methods from restoring a row from the old listing.
                    if (Comm.getInstance().NS_USB_Parallel) {
                        if (Comm.getInstance().NS_MEDIA_TYPE == 0) {
                            ClearListViewContent();
                            previous_position = -2;
                        } else if (Comm.getInstance().NS_MEDIA_TYPE == 2) {
                            previous_position = -2;
                            ClearListViewContentWithoutRoot();
                        }
                    }
                    // Sends the tapped row's type and file index, then blocks input until the
                    // reply or the timeout.
                    CommunicationManager.getInstance(MusicList.this).sendPlayInformation(Integer.parseInt(wrk.fileType), wrk.fileIndex);
                    showProgressDlg();
                }
            }
        });

        // Clears every row. The button is disabled right after this, so the handler runs only if
        // something enables it again.
        folder_tmp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                h_info_list.clear();
                myadapter.notifyDataSetChanged();
                Toast.makeText(MusicList.this, "clear all data!", Toast.LENGTH_SHORT).show();
            }
        });
        folder_tmp.setEnabled(false);

        mlist_home_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                // Goes through onBackPressed so the shared playback and folder fields are reset
                // before the activity finishes.
                onBackPressed();
            }
        });
        mlist_home_btn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!touch_flag)
                    CommunicationManager.getInstance(MusicList.this).openCameraView();
                return true;
            }
        });


        // The speaker and power buttons open their screens under the same touch_flag guard.
        speaker_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                if (!touch_flag) {
                    touch_flag = true;
                    Intent spkIntent = new Intent(vv.getContext(), SpeakerSet.class);
                    startActivity(spkIntent);
                }
            }
        });

        power_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View vv) {
                if (!touch_flag) {
                    touch_flag = true;
                    Intent pOptIntent = new Intent(vv.getContext(), PowerOptionPopup.class);
                    startActivity(pOptIntent);
                }
            }
        });
    }

    /*****************  Live Play Timer **************************/
    public void PlayTimer() {
        // Cancels any earlier timer first, so two tasks never tick the times together.
        KillPlayTimer();
        mPlayTimer = new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the timer's own thread, so the view updates are posted to the
                // main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        int media_play_per = 0;
                        String str;
                        // Elapsed time counts up until it equals the total, and remaining time
                        // counts down until 0.
                        if (Comm.getInstance().NS_Total_PlayTimeSec != Comm.getInstance().NS_Current_PlayTimeSec) {
                            Comm.getInstance().NS_Current_PlayTimeSec++;
                        }
                        // Seconds become hh:mm:ss; for example, 3725 s gives 3725/3600=1,
                        // 3725%3600/60=2 and 3725%60=5, so "01:02:05".
                        str = String.format("%02d:%02d:%02d", (Comm.getInstance().NS_Current_PlayTimeSec / 3600),
                                (Comm.getInstance().NS_Current_PlayTimeSec % 3600 / 60),
                                (Comm.getInstance().NS_Current_PlayTimeSec % 60));
                        music_playing_time.setText(str);

                        if (Comm.getInstance().NS_Rest_PlayTimeSec != 0)
                            Comm.getInstance().NS_Rest_PlayTimeSec--;

                        str = String.format("%02d:%02d:%02d", (Comm.getInstance().NS_Rest_PlayTimeSec / 3600),
                                (Comm.getInstance().NS_Rest_PlayTimeSec % 3600 / 60),
                                (Comm.getInstance().NS_Rest_PlayTimeSec % 60));
                        music_rest_time.setText(str);

                        // Skipped when the total is 0 to avoid dividing by zero; for example, 90 s
                        // of 180 s gives 50 percent.
                        if (Comm.getInstance().NS_Total_PlayTimeSec != 0) {
                            media_play_per =
                                    (Comm.getInstance().NS_Current_PlayTimeSec * 100) / Comm.getInstance().NS_Total_PlayTimeSec;
                            musicPlayPercent.setProgress(media_play_per);
                        }

                    }
                });
            }
        };
        mpTimer = new Timer();
        // First tick after 1 s, then one each second. A cancelled Timer cannot schedule again, so
        // each call makes a new one.
        mpTimer.schedule(mPlayTimer, 1000, 1000);
    }

    public void KillPlayTimer() {
        // Timer.cancel may be called again; the reference is kept, and PlayTimer replaces it.
        if (mpTimer != null)
            mpTimer.cancel();
    }

    /**
     * Redraws the down button: the mute icon when mute is on or the level is 0, the normal icon
     * otherwise.
     */
    public void setMute_ctrl() {
        if (Comm.getInstance().Volume_Mute || Comm.getInstance().Volume_Value == 0)
            vol_down.setBackgroundResource(R.drawable.volumn_mute1);
        else
            vol_down.setBackgroundResource(R.drawable.volumn_down1);
    }

    public void setVol_ctrl() {
        // The maximum comes from Comm.Volume_Max. A new maximum reports the bar's old progress to
        // the listener, which stores it in Volume_Value, so the reported level is kept first.
        int vol = Comm.getInstance().Volume_Value;
        vol_ctrl.setMax(Comm.getInstance().Volume_Max);
        vol_ctrl.setProgress(vol);

        if (Comm.getInstance().Volume_Value != 0 && !Comm.getInstance().Volume_Mute)
            vol_down.setBackgroundResource(R.drawable.volumn_down1);
        else
            vol_down.setBackgroundResource(R.drawable.volumn_mute1);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the shared folder and playback fields go back to their
        // start values. Option 99 is neither 1 nor 2, so the transport buttons do not send the
        // FF/REW end request. onDestroy sets most of them again.
        super.onBackPressed();
        Comm.getInstance().music_scr = null;
        Comm.getInstance().NS_MODECHANGE_USB = false;
        Comm.getInstance().NS_Current_Folder_Index = 0;
        Comm.getInstance().NS_Current_PlayingFileIndex = 0;
        Comm.getInstance().NS_Current_Folder_ItemCount = 0;
        Comm.getInstance().NS_Current_SubFolder_Count = 0;
        Comm.getInstance().NS_Current_Total_Music_Count = 0;
        Comm.getInstance().NS_Current_ListFileIndex = 0;
        Comm.getInstance().NS_Play_FFREW_Option = 99;

        // Asks the main activity to rebuild its menu for the current mode before this screen
        // finishes.
        Comm.getInstance().mainActivity.ReloadMenuStatus(Comm.getInstance().NS_Current_Mode);
        finish();
    }

    public void PlayPauseDraw() {
        // Pause icon while playing, play icon otherwise.
        if (Comm.getInstance().NS_Music_Play_Flag) {
            control_play_btn.setBackgroundResource(R.drawable.control_icon_pause_normal);
        } else {
            control_play_btn.setBackgroundResource(R.drawable.control_icon_play_normal);
        }
    }

    public void prev_receive_data() {
        // Post-decrement: previous_position takes the old position and current_position moves up
        // one row to look at it; the step is undone either way. If that row is music,
        // ChangePlayMode moves the playing row from the old one to the unit's list index.
        // current_position must be at least 1 here, or getItem receives -1.
        previous_position = current_position--;
        workingInfo wrk = (workingInfo) myadapter.getItem(current_position);

        Comm.getInstance().NS_MEDIA_TYPE = Integer.parseInt(wrk.fileType);
        if (Comm.getInstance().NS_MEDIA_TYPE == 3) {
            current_position++;
            ChangePlayMode();
        } else {
            current_position++;
        }
    }

    /**
     * Does nothing when the playing row is the last row; with an empty list, the last index -1
     * equals a cleared position of -1. Otherwise it looks at the next row and keeps the advanced
     * position only if that row is music. For example, with 5 rows and position 2, a music row 3
     * gives position 3 and previous 2; a folder row 3 leaves position 2, but previous is still set
     * to 2.
     */
    public void next_receive_data() {
        int cnt = list.getCount() - 1;
        if (cnt != current_position) {
            previous_position = current_position++;
            workingInfo wrk = (workingInfo) myadapter.getItem(current_position);
            Comm.getInstance().NS_MEDIA_TYPE = Integer.parseInt(wrk.fileType);
            if (Comm.getInstance().NS_MEDIA_TYPE != 3)
                current_position--;
        }
    }

    /**
     * Codes outside the listed cases leave a button's text as it was.
     */
    public void DisplayOptionInfo() {
        switch (Comm.getInstance().NS_Media_Repeat_Option) {
            case 0:
                option_btn_1.setText("Repeat Track");
                break;
            case 1:
                option_btn_1.setText("Repeat Folder");
                break;
            case 2:
                option_btn_1.setText("Repeat All");
                break;
        }

        switch (Comm.getInstance().NS_Media_Random_Option) {
            case 0:
                option_btn_2.setText("Random Off");
                break;
            case 1:
                option_btn_2.setText("Random Folder");
                break;
            case 2:
                option_btn_2.setText("Random All");
                break;
        }

        // The intro case also syncs NS_MEDIA_INTRO, so the next toggle of option button 3 starts
        // from the unit's state.
        switch (Comm.getInstance().NS_Media_Intro_Option) {
            case 0:
                Comm.getInstance().NS_MEDIA_INTRO = false;
                option_btn_3.setText("Intro Off");
                break;
            case 1:
                Comm.getInstance().NS_MEDIA_INTRO = true;
                option_btn_3.setText("Intro All");
                break;
        }
    }

    /**
     * A non-zero type relabels the intro button as off; NS_MEDIA_INTRO is not changed here.
     */
    public void RandomPlay(int type) {
        CommunicationManager.getInstance(this).media_random_req(1, type);
        if (type != 0)
            option_btn_3.setText("Intro Off");
        showProgressDlg();
    }

    /**
     * Sends the repeat type and blocks input until the reply or the timeout.
     */
    public void RepeatPlay(int type) {
        CommunicationManager.getInstance(this).media_repeat_req(0, type);
        showProgressDlg();
    }

    /**
     * Uses the unit's list index as the new playing row. Any type but music (3) empties the list.
     * For music, the new row gets the animated icon and selected background, and the old row, when
     * valid and not the new one, goes back to the plain music icon.
     */
    public void ChangePlayMode() {
        previous_position = current_position;
        current_position = Comm.getInstance().NS_Current_ListFileIndex;
        if (Comm.getInstance().NS_MEDIA_TYPE != 3) {
            DLog.v("ChangePlayMode - h_info_list.clear");
            h_info_list.clear();
            myadapter.notifyDataSetChanged();
            current_position = -1;
            previous_position = -2;
        } else {
            if (current_position >= 0) {
                workingInfo wrk = (workingInfo) myadapter.getItem(current_position);
                // The row object is replaced with a new one that keeps the title, type and index
                // and carries the animated icon, the selected background and the true flag.
                workingInfo m_work =
                        new workingInfo(wrk.musicTitle, wrk.fileType, wrk.fileIndex, R.drawable.play_anim, R.color.list_view_select_bg, true);
                h_info_list.set(current_position, m_work);
                myadapter.notifyDataSetChanged();

                if (previous_position >= 0 && previous_position != current_position) {
                    wrk = (workingInfo) myadapter.getItem(previous_position);
                    workingInfo m_work2 =
                            new workingInfo(wrk.musicTitle, wrk.fileType, wrk.fileIndex, R.drawable.media_icon_music, R.drawable.transparent, false);
                    h_info_list.set(previous_position, m_work2);
                    myadapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Returns the first row whose type string equals type, or -1 if none does.
     */
    private int findObjectByType(String type) {
        for (int i = 0; i < h_info_list.size(); i++) {
            if (type.equals(h_info_list.get(i).fileType)) {
                //match found
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first row with that file index, or -1. When rows of different types share an
     * index, the earlier row wins. ShowCurrentPlayList uses it to find the playing row in USB
     * parallel mode.
     */
    private int findObjectByIndex(int index) {
        for (int i = 0; i < h_info_list.size(); i++) {
            if (h_info_list.get(i).fileIndex == index) {
                //match found
                return i;
            }
        }
        return -1;
    }

    /**
     * Called for an entry the unit changed (3/28): the row with that type and index takes the new
     * title.
     */
    public void ModifyMediaFileList(int type, int index, String text) {
        // The type is formatted the same way rows store it, so 3 matches "3". Every matching row
        // is renamed, not just the first.
        String tmp_type = String.format("%d", type);
        for (workingInfo row : h_info_list) {
            if (row.fileIndex == index && row.fileType.equals(tmp_type)) {
                row.musicTitle = text;
            }
        }
        myadapter.notifyDataSetChanged();
    }

    public void AddMediaFileList(int type, int index, String text) {
        String tmp_type = String.format("%d", type);

        //   type    :   Root=0;     Parent=1;   SubFolder=2;    Music=3;    File=4;

        switch (type) {
            // A root entry clears the list and begins a new listing, with the root as row 0 and
            // kept in rootInfo.
            case 0:
                workingInfo m_work = new workingInfo(text, tmp_type, index, R.drawable.button_icon_root_normal, R.drawable.transparent, false);
                int ret = findObjectByType(tmp_type);
                h_info_list.clear();
                h_info_list.add(m_work);
                rootInfo = m_work;
                break;
            // Parent rows get the return icon; subfolders use the same folder icon as root, and
            // music and file rows share the music icon. Any other type adds no row but still runs
            // the count check below.
            case 1:
                m_work = new workingInfo(text, tmp_type, index, R.drawable.button_icon_return_normal, R.drawable.transparent, false);
                h_info_list.add(m_work);
                break;
            case 2:
                m_work = new workingInfo(text, tmp_type, index, R.drawable.button_icon_root_normal, R.drawable.transparent, false);
                h_info_list.add(m_work);
                break;
            case 3:
                m_work = new workingInfo(text, tmp_type, index, R.drawable.media_icon_music, R.drawable.transparent, false);
                h_info_list.add(m_work);
                break;
            case 4:
                m_work = new workingInfo(text, tmp_type, index, R.drawable.media_icon_music, R.drawable.transparent, false);
                h_info_list.add(m_work);
                break;
        }

        // The listing is done when the rows other than root and parent entries match the count
        // reported for this folder (its files plus its subfolders). For example, root, 2
        // subfolders and 5 music files give 8 rows and 7 counted, so a reported 7 closes the dialog.
        if (Comm.getInstance().NS_Folder_Information.containsKey(Comm.getInstance().NS_Displaying_Folder_Index)) {
            // The expected count is looked up by the folder being displayed; with no entry for it,
            // no check runs and the dialog closes only on its timeout.
            int itemCount = Comm.getInstance().NS_Folder_Information.get(Comm.getInstance().NS_Displaying_Folder_Index);
            int addedCount = h_info_list.size();
            for (int j = 0; j < h_info_list.size(); j++) {
                if (h_info_list.get(j).fileType.equals("0") || h_info_list.get(j).fileType.equals("1")) {
                    addedCount--;
                }
            }
            DLog.v("add media file : itemCount : " +itemCount + ", addedCount : " + addedCount );
            if(itemCount == addedCount) {
                killProgressDlg();
            } else if(mTimer != null && mTaskTimer != null) {
                mTimer.cancel();
                SetTimer();
            }
        }

        myadapter.notifyDataSetChanged();
    }

    public void ShowCurrentPlayInformation() {
        // An empty title keeps the previous text; the artist line changes only when both artist
        // and album are present, as "Artist / Album".
        if (Comm.getInstance().NS_Current_Media_Title.length() > 0)
            music_title.setText(Comm.getInstance().NS_Current_Media_Title);

        if (Comm.getInstance().NS_Current_Media_Artist.length() > 0 && Comm.getInstance().NS_Current_Media_Album.length() > 0) {
            String str = String.format("%s / %s", Comm.getInstance().NS_Current_Media_Artist, Comm.getInstance().NS_Current_Media_Album);
            music_artist.setText(str);
        }
        music_playing_time.setText(Comm.getInstance().NS_Current_PlayTime);
        music_rest_time.setText(Comm.getInstance().NS_Rest_PlayTime);

        // Shown as playing index over total, for example "4/12".
        String str = String.format("%d/%d", Comm.getInstance().NS_Current_PlayingFileIndex, Comm.getInstance().NS_Current_Total_Music_Count);
        music_file_count.setText(str);

        if (Comm.getInstance().NS_Total_PlayTimeSec != 0) {
            int media_play_per = (Comm.getInstance().NS_Current_PlayTimeSec * 100) / Comm.getInstance().NS_Total_PlayTimeSec;
            musicPlayPercent.setProgress(media_play_per);
        }
    }

    public void ShowClearandPlayList() {
        // Any type but music empties the list and resets both positions to their no-row values.
        if (Comm.getInstance().NS_MEDIA_TYPE != 3) {
            DLog.v("ShowClearandPlayList - h_info_list.clear");
            h_info_list.clear();
            myadapter.notifyDataSetChanged();
            current_position = -1;
            previous_position = -2;
        } else {

            // The position comes straight from the unit's list index. Nothing is drawn if the list
            // is empty or the index lies past the last row (but for 0xffff, below).
            current_position = Comm.getInstance().NS_Current_ListFileIndex;
            // Redraws when the index has moved, or after a clear when cr_check is 0.
            if (previous_position != current_position || cr_check == 0) {
                int cnt = list.getCount() - 1;
                // && binds tighter than ||, so this returns when the list is empty, or when the
                // index is past the last row and is not 0xffff. For example, with 6 rows (last 5),
                // index 8 returns, but 0xffff goes on.
                if (cnt < 0 || cnt < current_position && current_position != 0xffff)
                    return;

                // For 0xffff only the old row is put back to the plain music icon.
                // previous_position becomes -3, so a repeat of 0xffff finds no row to restore.
                if (current_position == 0xffff) {
                    if (previous_position <= cnt && previous_position > 0) {
                        workingInfo wrk = (workingInfo) myadapter.getItem(previous_position);
                        workingInfo m_work1 =
                                new workingInfo(wrk.musicTitle, wrk.fileType, wrk.fileIndex, R.drawable.media_icon_music, R.drawable.transparent, false);

                        h_info_list.set(previous_position, m_work1);
                        myadapter.notifyDataSetChanged();
                        previous_position = -3;
                    }

                    return;
                }

                // Focuses the list in touch mode, scrolls to the row and checks it in the
                // single-choice list before the icons are swapped.
                list.requestFocusFromTouch();

                myadapter.notifyDataSetChanged();
                list.setItemsCanFocus(true);
                list.setSelection(Comm.getInstance().NS_Current_ListFileIndex);
                list.setItemChecked(Comm.getInstance().NS_Current_ListFileIndex, true);
                // The current row is read before the old row is replaced.
                workingInfo wrk = (workingInfo) myadapter.getItem(current_position);

                // The old row is restored only when its index is from 1 up to the last row.
                if (previous_position <= cnt && previous_position > 0) {
                    workingInfo prev = (workingInfo) myadapter.getItem(previous_position);
                    workingInfo m_work1 =
                            new workingInfo(prev.musicTitle, prev.fileType, prev.fileIndex, R.drawable.media_icon_music, R.drawable.transparent, false);

                    h_info_list.set(previous_position, m_work1);
                    myadapter.notifyDataSetChanged();
                }

                if (current_position <= cnt) {
                    workingInfo m_work =
                            new workingInfo(wrk.musicTitle, wrk.fileType, wrk.fileIndex, R.drawable.play_anim, R.color.list_view_select_bg, true);

                    h_info_list.set(current_position, m_work);
                    myadapter.notifyDataSetChanged();
                }
                // Remembering the drawn row makes a later call with the same index do nothing
                // unless cr_check is 0.
                previous_position = current_position;
            }
        }
    }

    public void ShowCurrentPlayList() {
        // In USB parallel mode the row is found by the playing file's index, and -1 when no row
        // has it. Otherwise the unit's list index is used directly.
        if (Comm.getInstance().NS_USB_Parallel) {
            int currentFileIndex = Comm.getInstance().NS_Current_PlayingFileIndex;
            current_position = findObjectByIndex(currentFileIndex);
        } else
            current_position = Comm.getInstance().NS_Current_ListFileIndex;

        // Skipped only when the position is unchanged and a row has already been drawn since the
        // last clear.
        if (!(previous_position == current_position && cr_check != 0)) {
            // A position of -1, or one past the list's end, draws nothing and leaves
            // previous_position as it was.
            if (current_position < 0 || h_info_list.size() <= current_position)
                return;

            int cnt = list.getCount() - 1;
            if (cnt < 0)
                return;
            // For example, previous 2 and current 5: row 2 goes back to the plain icon, row 5 gets
            // the animation, the list scrolls to 5 and previous becomes 5.
            if (previous_position <= cnt && previous_position > 0) {
                workingInfo wrk = (workingInfo) myadapter.getItem(previous_position);

                workingInfo m_work1 =
                        new workingInfo(wrk.musicTitle, wrk.fileType, wrk.fileIndex, R.drawable.media_icon_music, R.drawable.transparent, false);

                h_info_list.set(previous_position, m_work1);

                myadapter.notifyDataSetChanged();
                cr_check = 1;
            }

            if (current_position <= cnt) {
                workingInfo wrk = (workingInfo) myadapter.getItem(current_position);

                workingInfo m_work =
                        new workingInfo(wrk.musicTitle, wrk.fileType, wrk.fileIndex, R.drawable.play_anim, R.color.list_view_select_bg, true);

                h_info_list.set(current_position, m_work);
                list.smoothScrollToPosition(current_position);
                myadapter.notifyDataSetChanged();
                cr_check = 1;
            }
            previous_position = current_position;
        }
    }

    public void showProgressDlg() {
        DLog.v("showProgressDlg");
        // List taps are blocked first. A new non-cancelable dialog with a spinner is created on
        // each call, and mProgress and mTimer refer only to the latest dialog and timer.
        isPreventItemClick = true;
        mProgress = new Dialog(this, R.style.PrgDlg);
        mProgress.setCancelable(false);
        mProgress.addContentView(new ProgressBar(this), new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT));
        mProgress.show();
        SetTimer();
    }

    public void killProgressDlg() {
        DLog.v("killProgressDlg");
        isPreventItemClick = false;
        // The timer is cancelled and set to null, so AddMediaFileList no longer restarts it once
        // the listing is complete.
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // touch_flag is cleared here only when a dialog is still showing; if the timeout already
        // dismissed it, the timer task has cleared the flag.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
            touch_flag = false;
        }
    }

    public void SetTimer() {
        // A one-shot task, 5000 ms after scheduling, that dismisses the dialog and clears both
        // input locks on the main thread. mTimer is not set to null when it fires, and an earlier
        // mTimer is not cancelled here.
        mTaskTimer = new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgress != null && mProgress.isShowing())
                            mProgress.dismiss();
                        isPreventItemClick = false;
                        touch_flag = false;
                    }
                });

            }
        };
        mTimer = new Timer();
        mTimer.schedule(mTaskTimer, 5000);
    }

    public void ChangePlayIcon() {
        // Sets the pause icon whatever the play flag is; PlayPauseDraw chooses by the flag.
        control_play_btn.setBackgroundResource(R.drawable.control_icon_pause_normal);
    }


    public void ClearListViewContent() {
        // Resetting cr_check makes the next ShowClearandPlayList or ShowCurrentPlayList draw the
        // playing row even at the same position.
        cr_check = 0;
        DLog.v("ClearListViewContent - h_info_list.clear");
        h_info_list.clear();
        myadapter.notifyDataSetChanged();
    }

    private void ClearListViewContentWithoutRoot() {
        cr_check = 0;
        DLog.v("ClearListViewContentWithoutRoot - h_info_list.clear");
        h_info_list.clear();

        // The same rootInfo object is renamed "..", so that title stays on it. If no root has been
        // listed yet, the list is left empty.
        if (rootInfo != null) {
            rootInfo.musicTitle = "..";
            h_info_list.add(rootInfo);
        }
        myadapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog timeout and play timer are cancelled so no more ticks are scheduled after
        // destruction.
        killProgressDlg();
        KillPlayTimer();
        isPreventItemClick = false;
        // The same shared resets as onBackPressed run again with the same values, plus the music
        // count. The unit is then sent a mode change with arguments 2 and 0.
        Comm.getInstance().music_scr = null;
        Comm.getInstance().NS_MODECHANGE_USB = false;
        Comm.getInstance().NS_Current_Folder_Index = 0;
        Comm.getInstance().NS_Current_PlayingFileIndex = 0;
        Comm.getInstance().NS_Current_Folder_ItemCount = 0;
        Comm.getInstance().NS_Current_SubFolder_Count = 0;
        Comm.getInstance().NS_Current_Total_Music_Count = 0;
        Comm.getInstance().NS_Current_ListFileIndex = 0;
        Comm.getInstance().NS_Play_FFREW_Option = 99;
        Comm.getInstance().music_count = 0;
        CommunicationManager.getInstance(this).modeChange(2, 0);
        cr_check = 0;
    }

}

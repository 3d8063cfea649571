/*
 * Keeps one process-wide Comm, reached through getInstance, whose public fields other classes read
 * and write directly, with no accessors or locking. Its fields fall into three kinds: references
 * to the screens that are open, values the head unit last reported (versions, model, features,
 * mode, radio, volume, tone and media), and fixed codes such as feature bit masks, band numbers
 * and preset numbers. getModelList maps a model name to a list index by searching the two model
 * lists in BuildConfig.
 */
package com.obdetia.dualiplug.common;

import com.obdetia.dualiplug.AboutApp;
import com.obdetia.dualiplug.AuxControl;
import com.obdetia.dualiplug.BTModeScr;
import com.obdetia.dualiplug.BandOptionPopup;
import com.obdetia.dualiplug.BuildConfig;
import com.obdetia.dualiplug.EqualizerPopup;
import com.obdetia.dualiplug.IPodScreen;
import com.obdetia.dualiplug.MainActivity;
import com.obdetia.dualiplug.MusicList;
import com.obdetia.dualiplug.OnewayRemote;
import com.obdetia.dualiplug.PowerOptionPopup;
import com.obdetia.dualiplug.PowerScreen;
import com.obdetia.dualiplug.RadioChannel;
import com.obdetia.dualiplug.RandomOption;
import com.obdetia.dualiplug.RepeatOption;
import com.obdetia.dualiplug.SpeakerSet;
import com.obdetia.dualiplug.VolumeControl;
import com.obdetia.dualiplug.waitAnimation;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared state of the app: what the head unit last reported, and the open screens, which register
 * themselves here so that the parser can reach them.
 */
public class Comm {
	/**
	 * Stays null until the first getInstance call; ConnectedTest sets it back to null by
	 * reflection after each test, so that no state carries over into the next test.
	 */
	private static Comm instance;

	/**
	 * Creates the object on the first call and returns that same object afterwards, so a value one
	 * caller sets is seen by every other caller.
	 */
	public static Comm getInstance() {
		if (instance == null) {
			instance = new Comm();
		}
		return instance;
	}

	// Open screens
	public MainActivity mainActivity;
	/**
	 * Each screen field is null while its screen is not registered; the tests expect aux_scr and
	 * vol_scr to be null again once their screen is destroyed, so check for null before use.
	 */
	public RadioChannel pop_RadioChannel;
	public BandOptionPopup band_optscr;
	public PowerOptionPopup power_optscr;
	public PowerScreen power_scr;
	public VolumeControl vol_scr;
	public SpeakerSet speaker_scr;
	public EqualizerPopup eqPop;
	public MusicList music_scr;
	public AuxControl aux_scr;
	public BTModeScr btMode;
	public RepeatOption rpt_optscr;
	public RandomOption rnd_optscr;
	public IPodScreen ipod_scr;
	public AboutApp appInfo;
	public OnewayRemote oneWay;
	public waitAnimation wAni;

	// Device information
	public int Model_list = -1;
	public String NS_FIRMWARE_VER = "";
	public String NS_HARDWARE_VER = "";
	public String NS_MODEL_NO = "";
	public String NS_MAKER = "";
	public boolean NS_DEBUG_MODE = false;

	// Bits of the 24-bit feature word (1/4)
	public int NS_INT_RADIO = 0x000001;
	public int NS_INT_DISC = 0x000002;
	public int NS_INT_USB = 0x000004;
	public int NS_INT_USB2 = 0x000008;
	public int NS_INT_SD = 0x000010;
	public int NS_INT_BLUETOOTH = 0x000020;
	public int NS_INT_IPOD = 0x000040;
	public int NS_INT_PANDORA = 0x000080;
	public int NS_INT_AUX = 0x000100;
	public int NS_INT_AUX2 = 0x000200;
	public int NS_INT_VIDEOIN = 0x000400;
	public int NS_INT_SIRIUSXM = 0x000800;
	public int NS_INT_WEATHER = 0x001000;
	public int NS_INT_2ZONE = 0x002000;

	public boolean NS_FEATURE_RADIO, NS_FEATURE_DISC, NS_FEATURE_USB, NS_FEATURE_USB2, NS_FEATURE_SD,
			NS_FEATURE_BLUETOOTH, NS_FEATURE_IPOD, NS_FEATURE_PANDORA, NS_FEATURE_AUXIN, NS_FEATURE_AUXIN2,
			NS_FEATURE_VIDEOIN, NS_FEATURE_SIRIUSXM, NS_FEATURE_WEATHER, NS_FEATURE_2ZONE;

	// Mode
	public int NS_Current_Mode = 0;
	/**
	 * There are thirteen mode-change flags, one for each feature except 2ZONE; AuxVolumeTest
	 * expects NS_MODECHANGE_AUXIN to be false once the AUX screen is left.
	 */
	public boolean NS_MODECHANGE_RADIO, NS_MODECHANGE_DISC, NS_MODECHANGE_USB, NS_MODECHANGE_USB2,
			NS_MODECHANGE_SD, NS_MODECHANGE_BLUETOOTH, NS_MODECHANGE_IPOD, NS_MODECHANGE_PANDORA,
			NS_MODECHANGE_AUXIN, NS_MODECHANGE_AUXIN2, NS_MODECHANGE_VIDEOIN, NS_MODECHANGE_SIRIUSXM,
			NS_MODECHANGE_WEATHER;

	// Radio
	public byte NS_BAND_CHANGE_FM1 = 1;
	public byte NS_BAND_CHANGE_FM2 = 2;
	public byte NS_BAND_CHANGE_FM3 = 3;
	public byte NS_BAND_CHANGE_AM1 = 4;
	public byte NS_BAND_CHANGE_AM2 = 5;
	public byte NS_BAND_CHANGE_RDS1 = 6;
	public byte NS_BAND_CHANGE_RDS2 = 7;
	public byte NS_BAND_CHANGE_WB = 8;
	public byte NS_PRESET_NO1 = 1;
	public byte NS_PRESET_NO2 = 2;
	public byte NS_PRESET_NO3 = 3;
	public byte NS_PRESET_NO4 = 4;
	public byte NS_PRESET_NO5 = 5;
	public byte NS_PRESET_NO6 = 6;
	public byte NS_PRESET_NO7 = 7;
	public int NS_Freq_Current_Mode = 0;
	public int NS_Freq_Current_Band = 0;
	public int NS_Freq_Current_Freq = 0;
	public int NS_Freq_Cureent_PresetNo = 0;
	/**
	 * Seven entries each, the same count as the preset numbers 1 to 7 defined above.
	 */
	public float[] NS_FM_FREQ = new float[7];
	public int[] NS_AM_FREQ = new int[7];
	public boolean NS_RADIO_PRESET = false;
	public boolean NS_WeatherBand_Flag = false;

	// Volume, zones and tone
	public int Volume_Value = 0;
	/**
	 * Matches the maximum of 46 that the tests' volume reports carry.
	 */
	public int Volume_Max = 46;
	public boolean Volume_Mute = false;
	public boolean front_flag, zone1_flag, zone2_flag, zone3_flag;
	/**
	 * Four entries, as many as the four zone flags on the line above.
	 */
	public int[] zone_volume = new int[4];
	public int EQ_TypeNo = 0;
	public int EQ_Bass = 0;
	public int EQ_Middle = 0;
	public int EQ_Treble = 0;
	public int EQ_Balance = 0;
	public int EQ_Fader = 0;
	public int EQ_BalanceOffset = 12;
	public int EQ_FaderOffset = 12;
	public boolean EQ_Loudness = false;
	public boolean EQ_Beep = false;
	public int EQ_MyLoud = 0;
	public int EQ_MyBeep = 0;

	// Media
	public int NS_MEDIA_TYPE = 0;
	public boolean NS_MEDIA_INTRO = false;
	public boolean NS_Music_Play_Flag = false;
	public boolean NS_USB_Parallel = false;
	public boolean NS_ANI = false;
	public int NS_Music_IndexNo = 0;
	public int NS_Music_IndexType = 0;
	public int NS_Media_Repeat_Option = 0;
	public int NS_Media_Random_Option = 0;
	public int NS_Media_Intro_Option = 0;
	public int NS_Play_FFREW_Option = 0;
	public String NS_Current_Media_Title = "";
	public String NS_Current_Media_Artist = "";
	public String NS_Current_Media_Album = "";
	public String NS_Current_PlayTime = "";
	public String NS_Rest_PlayTime = "";
	public String NS_Total_PlayTime = "";
	public int NS_Current_PlayTimeSec = 0;
	public int NS_Rest_PlayTimeSec = 0;
	public int NS_Total_PlayTimeSec = 0;
	public int NS_Current_Folder_Index = 0;
	public int NS_Displaying_Folder_Index = 0;
	public int NS_Current_Folder_ItemCount = 0;
	public int NS_Current_SubFolder_Count = 0;
	public int NS_Current_ListFileIndex = 0;
	public int NS_Current_PlayingFileIndex = 0;
	public int NS_Current_Total_Index_Count = 0;
	public int NS_Current_Total_Music_Count = 0;
	public Map<Integer, Integer> NS_Folder_Information = new HashMap<>();
	public int music_count = 0;
	public int media_total_counts = 0;

	/**
	 * -1 for a name in neither model list, the index in twowayModelList for a two-way model and 2
	 * for a one-way model.
	 */
	public int getModelList(String name) {
		// The two-way list is searched first, so a name that appears in both lists gets its
		// two-way index.
		for (int i = 0; i < BuildConfig.twowayModelList.length; i++) {
			if (BuildConfig.twowayModelList[i].equals(name)) {
				return i;
			}
		}
		for (String model : BuildConfig.onewayModelList) {
			if (model.equals(name)) {
				// Every one-way model maps to 2, whatever its position in the list.
				return 2;
			}
		}
		return -1;
	}
}

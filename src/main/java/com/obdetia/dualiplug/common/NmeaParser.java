/*
 * Reassembles framed binary messages one byte at a time and acts on each frame whose XOR checksum
 * matches. seqRcvByte moves a position counter through the header, the length, the payload and the
 * checksum. The partial frame is kept partly in static fields that every instance shares, so one
 * stream's bytes must reach one instance, in order, from one caller. A complete frame goes to
 * seqProcessCommand, which branches on group and command code and copies the decoded values into
 * fields of the Comm singleton. It then posts Runnables to the main looper that refresh whichever
 * screens Comm holds at that moment, and a few general-group replies also call
 * CommunicationManager to send the next device-information request or to mark the link connected.
 */
package com.obdetia.dualiplug.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.obdetia.dualiplug.utils.DLog;

public class NmeaParser {
	public static int receiveLogData = 0;
	/**
	 * Capacity of rcvBuf. The length check in seqRcvByte caps a payload at 122 bytes, and with the
	 * checksum stored after it, writes reach at most index 122.
	 */
	private static int rcvBufSize = 512;
	
	/**
	 * Payload length taken from header byte 4 and accepted only in the range 0 to 122. It is
	 * static, so it is shared by all instances together with rcvBuf.
	 */
	private static byte rcvLen = 0; // real received data length
	/**
	 * Holds the payload at indexes 0 to rcvLen-1 and the received checksum byte at index rcvLen.
	 * seqProcessCommand receives this same array, not a copy, so its contents change as soon as
	 * the next frame's payload bytes arrive.
	 */
	private static byte[] rcvBuf = new byte[rcvBufSize];
	
	/**
	 * Position in the current frame of the next byte: 0 waits for the start byte, 1 to 4 are
	 * header bytes, and 5 onward are payload and then checksum. The 122 cap on the length keeps
	 * the last position at 127 or below, so this byte never wraps.
	 */
	public byte rcvIdx = 0;
	int mu_cnt = 0;
	/**
	 * Group and command of the frame being assembled, latched from header bytes 2 and 3 and passed
	 * to seqProcessCommand when the checksum matches.
	 */
	public byte group_code = 0;
	public byte command_code =0;
	/**
	 * Needed for CommunicationManager.getInstance and for the Toasts shown from posted Runnables.
	 */
	private Context mContext;
	
	boolean firm_flag = false;
	/**
	 * When true, the next hardware-version reply clears it and skips sending device-information
	 * request 4; when false, that reply sends the request.
	 */
	boolean hw_flag = false;
	boolean model_flag = false;
	boolean maker_flag = false; 
	
	public NmeaParser(Context context, float precision) {
		this.mContext = context;

	}

	public NmeaParser(Context context) {
		this(context, 5.0f);
	}
	
	// Frame: 0xAA, 0x18, group, command, length, payload..., checksum
	public void seqRcvByte(final byte readBuf) {
		// Each call consumes exactly one byte and advances rcvIdx by one unless a branch returns
		// first; a bad second byte, a bad length or a finished frame resets rcvIdx to 0 and
		// returns before the increment. Example with group 1, command 2 and no payload: AA 18 01
		// 02 00 03 walks rcvIdx from 0 to 5, and at 5 the byte 03 equals 1^2^0, so the frame is
		// dispatched.
		switch (rcvIdx) {
		case 0:
			// Bytes before a start byte are discarded without moving rcvIdx, which is how the
			// parser finds the next frame after stray data.
			if( readBuf != (byte)0xaa) {
				return;
			}
			break;
		case 1:
			// A wrong second byte drops the partial frame, and that byte is not tested again as a
			// start byte. So AA AA 18 is not accepted as a header: the second AA resets the
			// counter and the 18 is then skipped at position 0.
			if(readBuf != (byte)0x18) {
				rcvIdx = 0;
				return;
			}
			break;
		case 2:
			group_code = readBuf;
			break;
		case 3:
			command_code = readBuf;
			break;
		case 4:
			// Rejects a length that is negative as a signed byte or larger than 122, so the
			// checksum position rcvLen + 5 stays within a byte's 127. For example, 0x80 (-128) and
			// 123 both send the parser back to searching for a start byte.
			if(readBuf < 0 || readBuf + 5 > Byte.MAX_VALUE) {
				rcvIdx = 0;
				return;
			}
			rcvLen = readBuf;
			break;
		default :
			// Stores payload bytes here and, at the final position, the checksum byte as well, so
			// rcvBuf[rcvLen] holds the received checksum.
			rcvBuf[rcvIdx - 5] = readBuf;
			// The frame ends at position rcvLen + 5, so a zero length makes byte 5 the checksum.
			// The byte at that position is compared with the computed value, not included in it.
			if (rcvIdx == rcvLen + 5) { 
				byte cs = calc_checksum(group_code, command_code, rcvLen, rcvBuf);
				// A mismatched checksum drops the frame without notice. In both outcomes rcvIdx
				// returns to 0 so that the next start byte begins a new frame.
				if(readBuf == cs) {
					seqProcessCommand(group_code, command_code, rcvBuf, rcvLen);
				}
				rcvIdx = 0;
				return;
			} else {
				if(rcvIdx > rcvBufSize) {
					rcvIdx =0;
				}
			}
			break;
		}
		rcvIdx++;
	}
	
	/**
	 * XOR of group, command, length and the first length payload bytes, so the order of the bytes
	 * does not change the result and a zero length gives group ^ command. Example: group 0x0B,
	 * command 0x04, length 2 and payload 00 0A give 0x0B^0x04 = 0x0F, then ^0x02 = 0x0D, ^0x00 =
	 * 0x0D and ^0x0A = 0x07.
	 */
	public byte calc_checksum(byte groupID, byte cmdID, byte length, byte[] data) {
		byte cs = 0;
		cs = (byte) (cs ^ groupID);
		cs = (byte)(cs ^ cmdID);
		cs = (byte)(cs ^ length);
		for(int i=0;i<length;i++) {
			cs = (byte)(cs ^ data[i]);
		}
		return cs;
	}
	
	/**
	 * Uses independent if blocks per group, then an if chain per command; an unknown pair has no
	 * effect. Handlers read data at fixed offsets without comparing against dataLen, so each
	 * expects the payload layout of its command. Comm fields are written at once on the calling
	 * thread, while screen work is posted to the main looper, reads Comm again when it runs, and
	 * runs in the order it was posted.
	 */
	public void seqProcessCommand(byte groupcode, byte cmd, byte[] data, byte dataLen) {
		// NS_GROUP_GENERAL
		if(groupcode == 1) {		
			// The startup reply sends device-information request 1, the feature reply below sends
			// 2 and the firmware reply sends 4, so the exchange advances one reply at a time.
			if(cmd == 2) {
				DLog.d("NS_GEN_STARTUP_RES");
				CommunicationManager.getInstance(mContext).sendDeviceInformation(1);
			} else if(cmd == 4) {
				DLog.d("NS_GEN_FEATURE_RES");
				// Three payload bytes form a 24-bit big-endian mask, and each & removes the sign
				// extension of a negative byte. Example: 01 80 03 gives 0x018003 = 98307, where
				// 0x80 contributes 0x8000 rather than a negative value.
				int FeatureData = (data[0] << 16) & 0xff0000;
				FeatureData |= (data[1] << 8) & 0xff00;
				FeatureData |= data[2] & 0xff;

				// Begin Check Feature data
				if((Comm.getInstance().NS_INT_RADIO & FeatureData) == Comm.getInstance().NS_INT_RADIO) { 
					// A feature counts only when every bit of its NS_INT_ mask is present. This
					// method only ever sets the NS_FEATURE_ flags to true, so a later reply that
					// lacks a bit does not clear it.
					Comm.getInstance().NS_FEATURE_RADIO = true;
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							String strdata = String.format("[Group : NS_GROUP_GENERAL, Status : Radio ON");
							DLog.d(strdata);
						}
					});
				}
				if((Comm.getInstance().NS_INT_DISC & FeatureData) == Comm.getInstance().NS_INT_DISC) { 
					Comm.getInstance().NS_FEATURE_DISC = true;
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							String strdata = String.format("[Group : NS_GROUP_GENERAL, Status : Disc ON");
							DLog.d(strdata);
						}
					});
				}
				if((Comm.getInstance().NS_INT_USB & FeatureData) == Comm.getInstance().NS_INT_USB ) { 
					Comm.getInstance().NS_FEATURE_USB = true;
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							String strdata = String.format("[Group : NS_GROUP_GENERAL, Status : USB ON");
							DLog.d(strdata);
						}
					});
				}
				if((Comm.getInstance().NS_INT_USB2 & FeatureData) == Comm.getInstance().NS_INT_USB2) { 
					Comm.getInstance().NS_FEATURE_USB2 = true;								
				}
				if((Comm.getInstance().NS_INT_SD & FeatureData) == Comm.getInstance().NS_INT_SD) { 
					Comm.getInstance().NS_FEATURE_SD = true;								
				}
				if((Comm.getInstance().NS_INT_BLUETOOTH & FeatureData) == Comm.getInstance().NS_INT_BLUETOOTH) { 
					Comm.getInstance().NS_FEATURE_BLUETOOTH = true;
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							String strdata = String.format("[Group : NS_GROUP_GENERAL, Status : Bluetooth ON");
							DLog.d(strdata);
						}
					});
				}
				if((Comm.getInstance().NS_INT_IPOD & FeatureData) == Comm.getInstance().NS_INT_IPOD) { 
					Comm.getInstance().NS_FEATURE_IPOD = true;
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							String strdata = String.format("[Group : NS_GROUP_GENERAL, Status : IPOD ON");
							DLog.d(strdata);
						}
					});
				}
				if((Comm.getInstance().NS_INT_PANDORA & FeatureData) == Comm.getInstance().NS_INT_PANDORA) { 
					Comm.getInstance().NS_FEATURE_PANDORA = true;								
				}
				if((Comm.getInstance().NS_INT_AUX & FeatureData) == Comm.getInstance().NS_INT_AUX) { 
					Comm.getInstance().NS_FEATURE_AUXIN = true;
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							String strdata = String.format("[Group : NS_GROUP_GENERAL, Status : Aux ON");
							DLog.d(strdata);
						}
					});
				}
				if((Comm.getInstance().NS_INT_AUX2 & FeatureData) == Comm.getInstance().NS_INT_AUX2) { 
					Comm.getInstance().NS_FEATURE_AUXIN2 = true;								
				}
				if((Comm.getInstance().NS_INT_VIDEOIN & FeatureData) == Comm.getInstance().NS_INT_VIDEOIN) { 
					Comm.getInstance().NS_FEATURE_VIDEOIN = true;								
				}
				if((Comm.getInstance().NS_INT_SIRIUSXM & FeatureData) == Comm.getInstance().NS_INT_SIRIUSXM) { 
					Comm.getInstance().NS_FEATURE_SIRIUSXM = true;								
				}
				if((Comm.getInstance().NS_INT_WEATHER & FeatureData) == Comm.getInstance().NS_INT_WEATHER) { 
					Comm.getInstance().NS_FEATURE_WEATHER = true;								
				}
				if((Comm.getInstance().NS_INT_2ZONE & FeatureData) == Comm.getInstance().NS_INT_2ZONE) { 
					Comm.getInstance().NS_FEATURE_2ZONE = true; 					
				}
				// End Check Feature data

				CommunicationManager.getInstance(mContext).sendDeviceInformation(2);
			} else if (cmd == 6) {
				DLog.d("NS_GEN_FWVER_RES");
				// The version is three unsigned bytes joined with dots, for example 01 0A FF gives
				// "1.10.255".
				int firm01 = data[0] & 0xff;
				int firm02 = data[1] & 0xff;
				int firm03 = data[2] & 0xff;
				Comm.getInstance().NS_FIRMWARE_VER = String.format("%d.%d.%d", firm01, firm02, firm03);			
				// Marks the link connected and then requests device information 4. The model and
				// maker replies also call connected.
				CommunicationManager.getInstance(mContext).connected();
				CommunicationManager.getInstance(mContext).sendDeviceInformation(4);			
				DLog.d(String.format("[Group : NS_GROUP_GENERAL, Status : Firmware] ver : %s", Comm.getInstance().NS_FIRMWARE_VER)); 
			} else if (cmd == 8) {
				DLog.d("NS_GEN_HWVER_RES");
				int hd01 = data[0] & 0xff;
				int hd02 = data[1] & 0xff;
				int hd03 = data[2] & 0xff;
				// hw_flag suppresses the request for a single reply: false sends request 4, while
				// true is cleared and sends nothing. The version string is stored in both cases.
				if(hw_flag == false) {  
					CommunicationManager.getInstance(mContext).sendDeviceInformation(4);
				} 
				else { 
					hw_flag = false;
				}
				Comm.getInstance().NS_HARDWARE_VER = String.format("%d.%d.%d", hd01, hd02, hd03);
				if(Comm.getInstance().NS_DEBUG_MODE) DLog.d(String.format("[Group : NS_GROUP_GENERAL, Status : Hardware] ver : %s", Comm.getInstance().NS_HARDWARE_VER)); 
			} else if (cmd == 10) {
				// Only the first non-empty model number is kept, and TextUtils.isEmpty treats null
				// as empty, so the first reply is stored even when no value exists yet. The bytes
				// are decoded with the platform default charset, which is UTF-8 on Android.
				if(TextUtils.isEmpty(Comm.getInstance().NS_MODEL_NO) == false) {
					return;
				}

				Comm.getInstance().NS_MODEL_NO = new String(data, 0, dataLen);
				CommunicationManager.getInstance(mContext).connected();
				DLog.d("NS_GEN_MODELNUM_RES "+ Comm.getInstance().NS_MODEL_NO); 
			} else if (cmd == 12) {
				// Unlike the model number, the maker name is replaced by every reply of this kind.
				Comm.getInstance().NS_MAKER = new String(data, 0, dataLen);
				CommunicationManager.getInstance(mContext).connected();
				DLog.d("NS_GEN_MAKER_RES "+ Comm.getInstance().NS_MAKER); 
			}
		}

		// NS_GROUP_MODE_CHANGE
		if(groupcode == 4) {		
			if(cmd == 18 ) { 
				// Payload byte 0 sets the weather band flag only when it is 0 or 1; any other
				// value leaves the flag as it was.
				switch(data[0]) {
				case 0x00: Comm.getInstance().NS_WeatherBand_Flag = false;break;
				case 0x01: Comm.getInstance().NS_WeatherBand_Flag = true;break;
				}					

				// The mode becomes 0 before any UI work is posted, so code that reads
				// NS_Current_Mode sees the new mode even when no screen changes.
				Comm.getInstance().NS_Current_Mode = 0;

				// When NS_MODECHANGE_RADIO is set, the posted task switches to radio mode only if
				// pop_RadioChannel is null at the moment it runs. When the flag is not set,
				// mainActivity.changeNormal(0) is called instead.
				if(Comm.getInstance().NS_MODECHANGE_RADIO == true) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if(Comm.getInstance().mainActivity != null) {
								if(Comm.getInstance().pop_RadioChannel == null) {
									Comm.getInstance().mainActivity.killProgressDlg();
									Comm.getInstance().mainActivity.changeRadioMode();
								}
							}

						}
					}); 
					DLog.d(String.format("[Group : NS_GROUP_MODE_CHANGE, Command : NS_MODE_RADIO_RES]")); 
				}
				else {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if(Comm.getInstance().mainActivity != null) {
								Comm.getInstance().mainActivity.changeNormal(0);
							}
						}
					});					
				}

				DLog.d("NS_MODE_RADIO_RES " + Comm.getInstance().NS_MODECHANGE_RADIO); 
			} else if(cmd == 20 ) { 
				if(Comm.getInstance().NS_MODECHANGE_DISC == true) {
					postChangeRadioMode(); 
				}
			} else if(cmd == 22 ) { 
				// previousMode is captured before NS_Current_Mode is set to 1, so that the
				// no-device branch can restore it. The Runnable reads this effectively final
				// local.
				int previousMode = Comm.getInstance().NS_Current_Mode;

				Comm.getInstance().NS_Current_Mode = 1;
				if(Comm.getInstance().NS_MODECHANGE_USB == true) {
					// All of the following runs only while music_scr is null; when that screen is
					// open, the frame only records mode 1.
					if(Comm.getInstance().music_scr == null) { 
						// The low nibble of byte 0 decides the outcome: 0 shows the no-device
						// toast and restores the previous mode, 1 selects the USB button and opens
						// USB mode, and other values post nothing. Example: 0x11 opens USB mode
						// and, through its high nibble, also sets NS_USB_Parallel.
						switch(data[0] & 0x0f) {
						case 0x00:  
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									if(Comm.getInstance().mainActivity != null) {
										Comm.getInstance().mainActivity.killProgressDlg();
										Comm.getInstance().NS_MODECHANGE_USB = false;
										Toast.makeText(mContext, "There is no USB Device, insert USB.",  Toast.LENGTH_SHORT).show();
										Comm.getInstance().mainActivity.changeNormal(previousMode);
										Comm.getInstance().NS_Current_Mode = previousMode;
									}
								}
							});
							break;
						case 0x01:
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									if(Comm.getInstance().mainActivity != null) {
										Comm.getInstance().mainActivity.killProgressDlg();
										Comm.getInstance().NS_Current_Mode = 1;
										Comm.getInstance().mainActivity.btn_usb.setSelected(true); 
										Comm.getInstance().mainActivity.changeUSBMode();
									}
								}
							}); 
							break;
						}	
						// NS_USB_Parallel is only set here, never cleared, whenever any bit of the
						// high nibble is present.
						if((data[0] & 0xf0) != 0x00)
							Comm.getInstance().NS_USB_Parallel = true;
					} 
				} 
				else { 
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if(Comm.getInstance().mainActivity != null) {
								Comm.getInstance().mainActivity.changeNormal(1);
							}
						}
					});	
				}
				DLog.d("NS_MODE_USB_RES " + String.format("%02x", data[0]));
			} else if(cmd == 24 ) { 
				if(Comm.getInstance().NS_MODECHANGE_USB2 == true) {
				} 
			} else if(cmd == 36) {
				// Follows the same pattern as the USB reply but with mode 3, and compares the
				// whole of byte 0, so a value of 0x11 matches neither case.
				int previousMode = Comm.getInstance().NS_Current_Mode;

				Comm.getInstance().NS_Current_Mode = 3;
				if(Comm.getInstance().NS_MODECHANGE_IPOD == true) {
					if(Comm.getInstance().ipod_scr == null) {
						switch(data[0]) {
						case 0x00: 
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									if(Comm.getInstance().mainActivity != null) { 
										Comm.getInstance().mainActivity.killProgressDlg(); 
										Comm.getInstance().NS_MODECHANGE_IPOD = false;
										Toast.makeText(mContext, "There is no IPOD, please connect IPOD.",  Toast.LENGTH_SHORT).show(); 
										Comm.getInstance().mainActivity.changeNormal(previousMode);
										Comm.getInstance().NS_Current_Mode = previousMode;
									}
								}
							});
							break;
						case 0x01:  

							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									if(Comm.getInstance().mainActivity != null) { 
										// changeNormal receives NS_Current_Mode as read when the
										// task runs, which is 3 unless another frame changed it in
										// between.
										Comm.getInstance().mainActivity.changeNormal(Comm.getInstance().NS_Current_Mode);
										Comm.getInstance().mainActivity.killProgressDlg();
										Comm.getInstance().mainActivity.changeIPodMode();
									}
								}
							}); 
							break;
						}
					} 
				} else { 
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if(Comm.getInstance().mainActivity != null) { 
								Comm.getInstance().mainActivity.changeNormal(3);
							}
						}
					});	
				}
			} else if(cmd == 38) {
				// Commands 20, 26 and 38 reopen the radio screen while their mode-change flag is
				// set, and they leave that flag set. Commands 42, 50, 52 and 54 clear their flag
				// before doing the same.
				if(Comm.getInstance().NS_MODECHANGE_PANDORA == true) {
					postChangeRadioMode();
				}
			} else if(cmd == 26) {
				if(Comm.getInstance().NS_MODECHANGE_SD == true) {
					postChangeRadioMode();
				}
			} else if(cmd == 34 ) { 

				if(Comm.getInstance().NS_MODECHANGE_BLUETOOTH == true) {
					if(Comm.getInstance().btMode == null) {
						// An empty payload counts as success. Mode 2 is recorded, the dialog
						// dismissal is posted, and changeBluetoothMode is then called on the
						// caller's thread before that posted dismissal runs. The method returns
						// before the log at the end of the branch.
						if( dataLen ==0) {
							Comm.getInstance().NS_Current_Mode = 2;
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									if(Comm.getInstance().mainActivity != null) { 
										Comm.getInstance().mainActivity.killProgressDlg();
									}
								}
							});  
							DLog.d(String.format("[Group : NS_GROUP_MODE_CHANGE, Command : NS_MODE_BLUETOOTH_RES]"));
							if(Comm.getInstance().mainActivity != null) { 
								Comm.getInstance().mainActivity.changeBluetoothMode(); 
							}
							return;
						}
						// With a payload, low nibble 0 posts cannotUseBluetooth and clears the
						// request flag, while 1 records mode 2 and opens the mode. Here
						// NS_Current_Mode is set only inside the Runnable.
						switch(data[0] & 0x0f) {
						case 0x00:
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									if(Comm.getInstance().mainActivity != null) { 
										Comm.getInstance().mainActivity.killProgressDlg();
										Comm.getInstance().NS_MODECHANGE_BLUETOOTH = false;
										Comm.getInstance().mainActivity.cannotUseBluetooth();
									}
								}
							});
							break;
						case 0x01: 
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									if(Comm.getInstance().mainActivity != null) { 
										Comm.getInstance().mainActivity.killProgressDlg();
										Comm.getInstance().NS_Current_Mode = 2;
										Comm.getInstance().mainActivity.btn_blutooth.setSelected(true); 
										Comm.getInstance().mainActivity.changeBluetoothMode();
									}
								}
							}); 
							break;
						}	
					} 
				} else  { 
					// Without a pending request, the mode is still recorded as 2 and the main
					// screen is told to show mode 2.
					Comm.getInstance().NS_Current_Mode = 2;
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if(Comm.getInstance().mainActivity != null) { 
								Comm.getInstance().mainActivity.changeNormal(2);
							}
						}
					});					
				}
				DLog.d("NS_MODE_BLUETOOTH_RES " + Comm.getInstance().NS_MODECHANGE_BLUETOOTH); 
			} else if(cmd == 40) {
				// The AUX screen is opened only if aux_scr is null when the task runs, so repeated
				// replies do not open it a second time.
				if(Comm.getInstance().NS_MODECHANGE_AUXIN == true) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if(Comm.getInstance().mainActivity != null) { 
								if( Comm.getInstance().aux_scr == null) {
									Comm.getInstance().mainActivity.killProgressDlg();
									Comm.getInstance().mainActivity.changeAuxMode();
								}
							}
						}
					});  
					DLog.d(String.format("[Group : NS_GROUP_MODE_CHANGE, Command : NS_MODE_AUXIN_RES]")); 
				} else {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if(Comm.getInstance().mainActivity != null) { 
								Comm.getInstance().mainActivity.changeNormal(4);
							}
						}
					});		
				}
				// Mode 4 is recorded after the posts in both branches; the posted tasks run later
				// on the main looper.
				Comm.getInstance().NS_Current_Mode = 4;
			}  else if(cmd == 42) {
				if(Comm.getInstance().NS_MODECHANGE_AUXIN2 == true) {
					Comm.getInstance().NS_MODECHANGE_AUXIN2 = false;
					postChangeRadioMode();
				}
			} else if(cmd == 50) {
				if(Comm.getInstance().NS_MODECHANGE_VIDEOIN == true) {
					Comm.getInstance().NS_MODECHANGE_VIDEOIN = false;
					postChangeRadioMode(); 
				}
			} else if(cmd == 52)	{
				if(Comm.getInstance().NS_MODECHANGE_SIRIUSXM == true) {
					Comm.getInstance().NS_MODECHANGE_SIRIUSXM = false;
					postChangeRadioMode(); 
				}
			} else if(cmd == 54) {
				if(Comm.getInstance().NS_MODECHANGE_WEATHER == true) {
					Comm.getInstance().NS_MODECHANGE_WEATHER = false;
					postChangeRadioMode(); 
				}
			}
		} 

		// NS_GROUP_RADIO
		if(groupcode == 2) {		
			if(cmd == 2) { 
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().pop_RadioChannel != null) {     
							Comm.getInstance().pop_RadioChannel.killProgressDlg(); 
						}
					}
				});	
				DLog.d(String.format("[Group : NS_GROUP_RADIO, Command : NS_RAD_BAND_CHANGE_RES]")); 
			} else if(cmd == 36) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().pop_RadioChannel != null) {     
							Comm.getInstance().pop_RadioChannel.killProgressDlg(); 
						}
					}
				});	
			} else if(cmd == 34 ) { 

				// Band codes 1 to 8 map onto mode and band as follows: 1-3 give mode 0 with bands
				// 0-2, 4-5 give mode 1 with bands 3-4, 6-7 give mode 2 with bands 5-6, and 8 gives
				// mode 3 with band 7. Any other code returns before anything else is stored.
				switch(data[0]) {
				case 1:
					Comm.getInstance().NS_Freq_Current_Mode = 0;
					Comm.getInstance().NS_Freq_Current_Band = 0;
					break;
				case 2:
					Comm.getInstance().NS_Freq_Current_Mode = 0;
					Comm.getInstance().NS_Freq_Current_Band = 1;
					break;
				case 3:
					Comm.getInstance().NS_Freq_Current_Mode = 0;
					Comm.getInstance().NS_Freq_Current_Band = 2;
					break;
				case 4:
					Comm.getInstance().NS_Freq_Current_Mode = 1;
					Comm.getInstance().NS_Freq_Current_Band = 3;
					break;
				case 5:
					Comm.getInstance().NS_Freq_Current_Mode = 1;
					Comm.getInstance().NS_Freq_Current_Band = 4;
					break;
				case 6:
					Comm.getInstance().NS_Freq_Current_Mode = 2;
					Comm.getInstance().NS_Freq_Current_Band = 5;
					break;
				case 7:
					Comm.getInstance().NS_Freq_Current_Mode = 2;
					Comm.getInstance().NS_Freq_Current_Band = 6;
					break;
				case 8:
					Comm.getInstance().NS_Freq_Current_Mode = 3;
					Comm.getInstance().NS_Freq_Current_Band = 7;
					break;
				default:
					return;
				}
				// Band 7 sets NS_MODECHANGE_WEATHER, which stops this frame further down once the
				// frequency and preset number are stored, and clears the flag again. Every other
				// band clears the flag, which also cancels a pending command-54 switch.
				if(Comm.getInstance().NS_Freq_Current_Band  == 7) {
					Comm.getInstance().NS_MODECHANGE_WEATHER = true;
				} else { 
					Comm.getInstance().NS_MODECHANGE_WEATHER = false;
				}

				// The frequency is a big-endian 16-bit value built from bytes 1 and 2, so 03 D9
				// gives 985. The preset number is byte 3, read unsigned.
				int Value =  (data[1] << 8) & 0xff00; 
				Value |= data[2] & 0xff; 
				// Current Freq 					
				Comm.getInstance().NS_Freq_Current_Freq = 0;
				Comm.getInstance().NS_Freq_Current_Freq  = Value;

				// Current Freq Preset No 	
				Value = data[3] & 0xff;
				Comm.getInstance().NS_Freq_Cureent_PresetNo  = Value; 


				if(Comm.getInstance().NS_MODECHANGE_WEATHER) {
					Comm.getInstance().NS_MODECHANGE_WEATHER = false;
					return;
				}

				if(Comm.getInstance().NS_Freq_Current_Mode  == 3) {
					return;
				}

				// The preset-scan button mirrors NS_RADIO_PRESET. The popup is checked both before
				// posting and inside the task, because it may close in between.
				if(Comm.getInstance().NS_RADIO_PRESET) {
					if(Comm.getInstance().pop_RadioChannel != null) {  
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if(Comm.getInstance().pop_RadioChannel != null) { 
									Comm.getInstance().pop_RadioChannel.bPresetScan.setSelected(true);
								}
							}
						});	 
					}
				} else {
					if(Comm.getInstance().pop_RadioChannel != null) {  
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if(Comm.getInstance().pop_RadioChannel != null) { 
									Comm.getInstance().pop_RadioChannel.bPresetScan.setSelected(false);
								}
							}
						});	
					}
				}


				// Preset list
				Value = data[4] & 0xff;
				// The preset count is byte 4, and entry n occupies bytes 5 + 2n and 6 + 2n. The
				// loop also stops at the end of the data array, and each store stops at the length
				// of its target table, so a count larger than either is cut short without notice.
				int preset_count = Value;

				for( int cnt=0;cnt<preset_count && 2+cnt*2+4 < data.length;cnt++) {
					Value =  (data[2+cnt*2+3] << 8) & 0xff00; 
					Value |= data[2+cnt*2+4] & 0xff; 
					// FM entries are stored as tenths converted to float, so 0x041A = 1050 becomes
					// 105.0. AM entries keep the raw integer, and mode 2 entries are read but not
					// stored.
					float radioTune =  (float)Value / 10.0f;

					if(Comm.getInstance().NS_Freq_Current_Mode == 0) {
						if(cnt < Comm.getInstance().NS_FM_FREQ.length)
							Comm.getInstance().NS_FM_FREQ[cnt] =radioTune;
					}
					else if(Comm.getInstance().NS_Freq_Current_Mode == 1) {
						if(cnt < Comm.getInstance().NS_AM_FREQ.length)
							Comm.getInstance().NS_AM_FREQ[cnt]  = Value;
					}  
				}

				// If the radio popup is not open yet, a single retry is scheduled after 200 ms. If
				// the popup is still closed at that point, the update is dropped.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().pop_RadioChannel != null) {
							Comm.getInstance().pop_RadioChannel.SettingRadioBT(); 
							Comm.getInstance().pop_RadioChannel.killProgressDlg();
						} else {
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								@Override
								public void run() {
									if(Comm.getInstance().pop_RadioChannel != null) {
										Comm.getInstance().pop_RadioChannel.SettingRadioBT(); 
										Comm.getInstance().pop_RadioChannel.killProgressDlg();
									}
								}
							}, 200);
						}
					}
				});	
			} else if(cmd == 27) {
				// Uses the same band table as command 34, but leaves the weather flag set for band
				// 7 instead of clearing it, and reads no preset list.
				switch(data[0]) {
				case 1:
					Comm.getInstance().NS_Freq_Current_Mode = 0;
					Comm.getInstance().NS_Freq_Current_Band = 0;
					break;
				case 2:
					Comm.getInstance().NS_Freq_Current_Mode = 0;
					Comm.getInstance().NS_Freq_Current_Band = 1;
					break;
				case 3:
					Comm.getInstance().NS_Freq_Current_Mode = 0;
					Comm.getInstance().NS_Freq_Current_Band = 2;
					break;
				case 4:
					Comm.getInstance().NS_Freq_Current_Mode = 1;
					Comm.getInstance().NS_Freq_Current_Band = 3;
					break;
				case 5:
					Comm.getInstance().NS_Freq_Current_Mode = 1;
					Comm.getInstance().NS_Freq_Current_Band = 4;
					break;
				case 6:
					Comm.getInstance().NS_Freq_Current_Mode = 2;
					Comm.getInstance().NS_Freq_Current_Band = 5;
					break;
				case 7:
					Comm.getInstance().NS_Freq_Current_Mode = 2;
					Comm.getInstance().NS_Freq_Current_Band = 6;
					break;
				case 8:
					Comm.getInstance().NS_Freq_Current_Mode = 3;
					Comm.getInstance().NS_Freq_Current_Band = 7;
					break;
				default:
					return;
				}
				if(Comm.getInstance().NS_Freq_Current_Band == 7) {
					Comm.getInstance().NS_MODECHANGE_WEATHER = true;
				}
				else {
					Comm.getInstance().NS_MODECHANGE_WEATHER = false;
				}
				int Value =  (data[1] << 8) & 0xff00; 
				Value |= data[2] & 0xff; 
				// Current Freq 					
				Comm.getInstance().NS_Freq_Current_Freq = 0;
				Comm.getInstance().NS_Freq_Current_Freq  = Value ;
				// Current Freq Preset No 	
				Value = data[3] & 0xff;
				Comm.getInstance().NS_Freq_Cureent_PresetNo  = Value; 

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().pop_RadioChannel != null) { 
							Comm.getInstance().pop_RadioChannel.SettingRadioBT();
							Comm.getInstance().pop_RadioChannel.killProgressDlg();
						}
					}
				});
			} else if(cmd == 4) {
				// A pending weather flag consumes this reply: the flag is cleared, byte 0 of the
				// shared receive buffer is zeroed, and nothing else is stored.
				if(Comm.getInstance().NS_MODECHANGE_WEATHER) {
					Comm.getInstance().NS_MODECHANGE_WEATHER = false;
					data[0] = 0;
					return;
				}
				// Uses the same band table, but an unknown code keeps the previous mode and band
				// instead of returning.
				switch(data[0]) {
				case 1:
					Comm.getInstance().NS_Freq_Current_Mode = 0;
					Comm.getInstance().NS_Freq_Current_Band = 0;
					break;
				case 2:
					Comm.getInstance().NS_Freq_Current_Mode = 0;
					Comm.getInstance().NS_Freq_Current_Band = 1;
					break;
				case 3:
					Comm.getInstance().NS_Freq_Current_Mode = 0;
					Comm.getInstance().NS_Freq_Current_Band = 2;
					break;
				case 4:
					Comm.getInstance().NS_Freq_Current_Mode = 1;
					Comm.getInstance().NS_Freq_Current_Band = 3;
					break;
				case 5:
					Comm.getInstance().NS_Freq_Current_Mode = 1;
					Comm.getInstance().NS_Freq_Current_Band = 4;
					break;
				case 6:
					Comm.getInstance().NS_Freq_Current_Mode = 2;
					Comm.getInstance().NS_Freq_Current_Band = 5;
					break;
				case 7:
					Comm.getInstance().NS_Freq_Current_Mode = 2;
					Comm.getInstance().NS_Freq_Current_Band = 6;
					break;
				case 8:
					Comm.getInstance().NS_Freq_Current_Mode = 3;
					Comm.getInstance().NS_Freq_Current_Band = 7;
					break;
				}

				if(Comm.getInstance().NS_Freq_Current_Mode  == 3) {
					return;
				}

				if(Comm.getInstance().NS_RADIO_PRESET) {
					if(Comm.getInstance().pop_RadioChannel != null) {  
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if(Comm.getInstance().pop_RadioChannel != null) { 
									Comm.getInstance().pop_RadioChannel.bPresetScan.setSelected(true);
								}
							}
						});	 
					}
				} else {
					if(Comm.getInstance().pop_RadioChannel != null) {  
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if(Comm.getInstance().pop_RadioChannel != null) { 
									Comm.getInstance().pop_RadioChannel.bPresetScan.setSelected(false);
								}
							}
						});	
					}
				}

				// Preset list
				int preset_count = data[1] & 0xff;

				// Here the count is byte 1 and entry n sits at bytes 2 + 2n and 3 + 2n, which is
				// three bytes earlier than in command 34. Example: a count of 2 with entries 03 D9
				// 04 1A in FM mode stores 98.5 and 105.0 into the first two NS_FM_FREQ slots.
				for( int cnt=0;cnt<preset_count && cnt*2+3 < data.length;cnt++) {
					int Value =  (data[cnt*2+2] << 8) & 0xff00; 
					Value |= data[cnt*2+3] & 0xff; 
					float radioTune =  (float)Value / 10.0f;

					if(Comm.getInstance().NS_Freq_Current_Mode == 0) {
						if(cnt < Comm.getInstance().NS_FM_FREQ.length)
							Comm.getInstance().NS_FM_FREQ[cnt] =radioTune;
					}
					else if(Comm.getInstance().NS_Freq_Current_Mode == 1) {
						if(cnt < Comm.getInstance().NS_AM_FREQ.length)
							Comm.getInstance().NS_AM_FREQ[cnt]  = Value;
					}  
				}

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().pop_RadioChannel != null) {
							Comm.getInstance().pop_RadioChannel.SettingRadioBT(); 
						}
					}
				});
			} else if(cmd == 6) {
				// While preset scan is on, the progress dialog stays up and only presetPlay runs;
				// when scan is off, the dialog is dismissed first.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(!Comm.getInstance().NS_RADIO_PRESET) {
							if(Comm.getInstance().pop_RadioChannel != null) {  
								Comm.getInstance().pop_RadioChannel.killProgressDlg();
							}
						}

						if(Comm.getInstance().pop_RadioChannel != null) {   
							Comm.getInstance().pop_RadioChannel.presetPlay();
						}
					}
				});	 
			} else if(cmd == 38) {
				// data[0] == Current AutoStore On/Off
				// data[1] == Current Preset Scan On/Off
				if(data[0] == 0x00)	{
					// Byte 0 equal to zero deselects the auto-store button, and any other value
					// selects it.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if(Comm.getInstance().pop_RadioChannel != null) {   
								Comm.getInstance().pop_RadioChannel.killProgressDlg();
								Comm.getInstance().pop_RadioChannel.bAutoStore.setSelected(false);
							}
						}
					}); 								
				}
				else {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if(Comm.getInstance().pop_RadioChannel != null) {   
								Comm.getInstance().pop_RadioChannel.killProgressDlg();
								Comm.getInstance().pop_RadioChannel.bAutoStore.setSelected(true); 
							}
						}
					}); 			
				}						

				// NS_RADIO_PRESET changes only inside the posted task and only while the radio
				// popup is open, so without a popup the stored scan state stays as it was.
				if(data[1] == 0x00)	{
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if(Comm.getInstance().pop_RadioChannel != null) {   
								Comm.getInstance().pop_RadioChannel.killProgressDlg();
								Comm.getInstance().pop_RadioChannel.bPresetScan.setSelected(false);
								Comm.getInstance().NS_RADIO_PRESET = false;
							}
						}
					});  
				}
				else {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if(Comm.getInstance().pop_RadioChannel != null) {   
								Comm.getInstance().pop_RadioChannel.killProgressDlg();
								Comm.getInstance().pop_RadioChannel.bPresetScan.setSelected(true);
								Comm.getInstance().NS_RADIO_PRESET = true;
							}
						}
					});
				}
				if(data[2] == 0x00)	{
				}
			} else if(cmd == 22) {
				switch(data[0])
				{
				case 0x00:
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if(Comm.getInstance().pop_RadioChannel != null) {   
								Comm.getInstance().pop_RadioChannel.killProgressDlg();
								Comm.getInstance().pop_RadioChannel.bAutoStore.setSelected(false);
							}
						}
					});  
					break;
				case 0x01: 
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if(Comm.getInstance().pop_RadioChannel != null) {   
								Comm.getInstance().pop_RadioChannel.killProgressDlg();
								Comm.getInstance().pop_RadioChannel.bAutoStore.setSelected(true);
							}
						}
					}); 							
					break;
				}

			} else if(cmd == 24) {
				// Any value other than 0 and 1 is handled like 0: scan is shown off and
				// NS_RADIO_PRESET is cleared.
				switch(data[0])
				{
				case 0x00:
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if(Comm.getInstance().pop_RadioChannel != null) {   
								Comm.getInstance().pop_RadioChannel.killProgressDlg();
								Comm.getInstance().pop_RadioChannel.bPresetScan.setSelected(false);
								Comm.getInstance().NS_RADIO_PRESET = false;
							}
						}
					});  
					break;
				case 0x01: 
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if(Comm.getInstance().pop_RadioChannel != null) {   
								Comm.getInstance().pop_RadioChannel.killProgressDlg();
								Comm.getInstance().pop_RadioChannel.bPresetScan.setSelected(true);
								Comm.getInstance().NS_RADIO_PRESET = true;
							}
						}
					}); 							
					break;
				default:
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if(Comm.getInstance().pop_RadioChannel != null) {   
								Comm.getInstance().pop_RadioChannel.killProgressDlg();
								Comm.getInstance().pop_RadioChannel.bPresetScan.setSelected(false);
								Comm.getInstance().NS_RADIO_PRESET = false;
							}
						}
					});  

				}

			} else if(cmd == 10 || cmd == 8 || cmd == 18 || cmd == 20) {
				// Tune / seek results

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().pop_RadioChannel != null) { 
							Comm.getInstance().pop_RadioChannel.killProgressDlg();
							// cmd is read inside the Runnable, which works because it is
							// effectively final. Commands 8 and 18 press seek button 1, while 10
							// and 20 press button 0.
							if(cmd == 8)
								Comm.getInstance().pop_RadioChannel.radio_tuneseek_button(1);
							else if(cmd == 18)
								Comm.getInstance().pop_RadioChannel.radio_tuneseek_button(1);
							if(cmd == 10)
								Comm.getInstance().pop_RadioChannel.radio_tuneseek_button(0);
							else if(cmd == 20)
								Comm.getInstance().pop_RadioChannel.radio_tuneseek_button(0);
						}
					}
				});

				// Uses the same band table without a default, so an unknown code keeps the
				// previous band and mode.
				switch(data[0])
				{
				case 1:
					Comm.getInstance().NS_Freq_Current_Band = 0;
					Comm.getInstance().NS_Freq_Current_Mode = 0;
					break;
				case 2:
					Comm.getInstance().NS_Freq_Current_Band = 1;
					Comm.getInstance().NS_Freq_Current_Mode = 0;
					break;
				case 3:
					Comm.getInstance().NS_Freq_Current_Band = 2;
					Comm.getInstance().NS_Freq_Current_Mode = 0;
					break;
				case 4:
					Comm.getInstance().NS_Freq_Current_Band = 3;
					Comm.getInstance().NS_Freq_Current_Mode = 1;
					break;
				case 5:
					Comm.getInstance().NS_Freq_Current_Band = 4;
					Comm.getInstance().NS_Freq_Current_Mode = 1;
					break;
				case 6:
					Comm.getInstance().NS_Freq_Current_Band = 5;
					Comm.getInstance().NS_Freq_Current_Mode = 2;
					break;
				case 7:
					Comm.getInstance().NS_Freq_Current_Band = 6;
					Comm.getInstance().NS_Freq_Current_Mode = 2;
					break;
				case 8:
					Comm.getInstance().NS_Freq_Current_Band = 7;
					Comm.getInstance().NS_Freq_Current_Mode = 3;
					break;
				}

				// Preset numbers 0 to 7 are copied as they are; any other value leaves
				// NS_Freq_Cureent_PresetNo unchanged.
				switch(data[1])
				{
				case 0:
					Comm.getInstance().NS_Freq_Cureent_PresetNo = 0;
					break;
				case 1:
					Comm.getInstance().NS_Freq_Cureent_PresetNo = 1;
					break;
				case 2:
					Comm.getInstance().NS_Freq_Cureent_PresetNo = 2;
					break;
				case 3:
					Comm.getInstance().NS_Freq_Cureent_PresetNo = 3;
					break;
				case 4:
					Comm.getInstance().NS_Freq_Cureent_PresetNo = 4;
					break;
				case 5:
					Comm.getInstance().NS_Freq_Cureent_PresetNo = 5;
					break;
				case 6:
					Comm.getInstance().NS_Freq_Cureent_PresetNo = 6;
					break;
				case 7:
					Comm.getInstance().NS_Freq_Cureent_PresetNo = 7;
					break;
				}
				// The frequency comes from bytes 2 and 3 here, big-endian, two bytes later than in
				// commands 27 and 34.
				int freq =  (data[2] << 8) & 0xff00; 
				freq |= data[3] & 0xff; 
				Comm.getInstance().NS_Freq_Current_Freq = freq;	
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().pop_RadioChannel != null) { 
							Comm.getInstance().pop_RadioChannel.SettingRadioBT(); 
						}
					}
				});

			}  



		} 

		// NS_GROUP_AUDIO
		if(groupcode == 11) {
			if(cmd == 4) {
				// Byte 0 sets mute only when it is 0 or 1, and byte 1 is stored as a volume from 0
				// to 255.
				switch(data[0]) {					
				case 0:
					Comm.getInstance().Volume_Mute = false;
					break;
				case 1:
					Comm.getInstance().Volume_Mute = true;
					break;
				}					

				Comm.getInstance().Volume_Value = data[1] & 0xff;
				// Dismissal and control refresh are two separate posts, and they run back to back
				// in that order.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().vol_scr != null) { 
							Comm.getInstance().vol_scr.killProgressDlg(); 
						}
					}
				});
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().vol_scr != null) { 
							Comm.getInstance().vol_scr.setVol_ctrl(); 
						} 
						if(Comm.getInstance().pop_RadioChannel != null) { 
							Comm.getInstance().pop_RadioChannel.setVol_ctrl(); 
						} 
						if(Comm.getInstance().music_scr != null) { 
							Comm.getInstance().music_scr.setVol_ctrl(); 
						} 
						if(Comm.getInstance().ipod_scr != null) { 
							Comm.getInstance().ipod_scr.setVol_ctrl(); 
						} 
						if(Comm.getInstance().aux_scr != null) { 
							Comm.getInstance().aux_scr.setVol_ctrl(); 
						} 
						if(Comm.getInstance().btMode != null) { 
							Comm.getInstance().btMode.setVol_ctrl(); 
						} 
					}
				});				 
			} else if(cmd == 10) {
				switch(data[0]) {					
				case 0:
					Comm.getInstance().Volume_Mute = false;
					break;
				case 1:
					Comm.getInstance().Volume_Mute = true;
					break;
				}					

				Comm.getInstance().Volume_Value = data[1] & 0xff;
				// Command 10 also carries the maximum volume in byte 2, and it does the dismissal
				// and the refresh in a single post.
				Comm.getInstance().Volume_Max = data[2] & 0xff;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().vol_scr != null) { 
							Comm.getInstance().vol_scr.killProgressDlg(); 
							Comm.getInstance().vol_scr.setVol_ctrl(); 
						}
						if(Comm.getInstance().pop_RadioChannel != null) { 
							Comm.getInstance().pop_RadioChannel.setVol_ctrl(); 
						} 
						if(Comm.getInstance().music_scr != null) { 
							Comm.getInstance().music_scr.setVol_ctrl(); 
						} 
						if(Comm.getInstance().ipod_scr != null) { 
							Comm.getInstance().ipod_scr.setVol_ctrl(); 
						} 
						if(Comm.getInstance().aux_scr != null) { 
							Comm.getInstance().aux_scr.setVol_ctrl(); 
						} 
						if(Comm.getInstance().btMode != null) { 
							Comm.getInstance().btMode.setVol_ctrl(); 
						} 
					}
				});				
			} else if(cmd == 8) {
				// err_flag collects any zone flag byte that is neither 0 nor 1. A single bad byte
				// hides the zone control area, while the volumes are still stored.
				boolean err_flag= false;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().speaker_scr != null) { 
							Comm.getInstance().speaker_scr.killProgressDlg();
						}
					}
				});

				if(data[0] == 0x00)
					Comm.getInstance().front_flag= false;
				else if(data[0] == 0x01)
					Comm.getInstance().front_flag= true;
				else
					err_flag = true;	

				// The layout is four pairs of flag and volume, for front and then zones 1 to 3, at
				// bytes 0-1, 2-3, 4-5 and 6-7.
				Comm.getInstance().zone_volume[0] = data[1] & 0xff;

				if(data[2] == 0x00)
					Comm.getInstance().zone1_flag= false;
				else if(data[2] == 0x01)
					Comm.getInstance().zone1_flag= true;
				else
					err_flag = true;	

				Comm.getInstance().zone_volume[1] = data[3] & 0xff;

				if(data[4] == 0x00)
					Comm.getInstance().zone2_flag= false;
				else if(data[4] == 0x01)
					Comm.getInstance().zone2_flag= true;
				else
					err_flag = true;	
				Comm.getInstance().zone_volume[2] = data[5] & 0xff;


				if(data[6] == 0x00)
					Comm.getInstance().zone3_flag= false;
				else if(data[6] == 0x01)
					Comm.getInstance().zone3_flag= true;
				else
					err_flag = true;	
				Comm.getInstance().zone_volume[3] = data[7] & 0xff;


				if(err_flag) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if(Comm.getInstance().speaker_scr != null) { 
								Comm.getInstance().speaker_scr.hiddenZoneControlArea();
							}
						}
					});
				}

				// Posted after the optional hide, so Zone_Sector and displayVolume run after the
				// area has been hidden.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().speaker_scr != null) { 
							Comm.getInstance().speaker_scr.Zone_Sector(); 
							Comm.getInstance().speaker_scr.displayVolume();
						}
					}
				});				 
			} else if(cmd == 6) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().speaker_scr != null) { 
							Comm.getInstance().speaker_scr.killProgressDlg(); 
						}
					}
				});				
				// EQ_TypeNo keeps the signed byte, while the tone levels are read unsigned and
				// shifted down by 6. For example, a raw 0 gives -6, 6 gives 0 and 9 gives 3.
				Comm.getInstance().EQ_TypeNo = data[0];
				Comm.getInstance().EQ_Bass = data[1] & 0xff;
				Comm.getInstance().EQ_Middle = data[2] & 0xff;
				Comm.getInstance().EQ_Treble = data[3] & 0xff;

				Comm.getInstance().EQ_Bass = Comm.getInstance().EQ_Bass - 6;
				Comm.getInstance().EQ_Middle = Comm.getInstance().EQ_Middle - 6;
				Comm.getInstance().EQ_Treble = Comm.getInstance().EQ_Treble - 6;

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().speaker_scr != null) { 
							Comm.getInstance().speaker_scr.EQSet();
						}
					}
				});	
			} 
		}

		// NS_GROUP_SYS
		if(groupcode == 10) {
			// The volume-set reply only refreshes the mute controls of the open screens; no Comm
			// value changes here.
			if(cmd == 44) {
				DLog.d("NS_SYS_SET_VOL_RES ");
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().pop_RadioChannel != null) { 
							Comm.getInstance().pop_RadioChannel.setMute_ctrl();
						}
						if(Comm.getInstance().btMode != null) { 
							Comm.getInstance().btMode.setMute_ctrl();
						}
						if(Comm.getInstance().aux_scr != null) { 
							Comm.getInstance().aux_scr.setMute_ctrl(); 
						}
						if(Comm.getInstance().ipod_scr != null) { 
							Comm.getInstance().ipod_scr.setMute_ctrl(); 
						}
						if(Comm.getInstance().music_scr != null) { 
							Comm.getInstance().music_scr.setMute_ctrl(); 
						}
						if(Comm.getInstance().speaker_scr != null) { 
							Comm.getInstance().speaker_scr.killProgressDlg(); 
						}

						if(Comm.getInstance().vol_scr != null) { 
							Comm.getInstance().vol_scr.killProgressDlg(); 
							Comm.getInstance().vol_scr.setMute_ctrl(); 
						}
					}
				});				 
			} else if(cmd == 46) {
				// Uses the same layout and the same offset of 6 as audio command 6, with the
				// dismissal and EQSet done in one post.
				DLog.d("NS_SYS_3BAND_EQ_RES");
				Comm.getInstance().EQ_TypeNo = data[0];
				Comm.getInstance().EQ_Bass = data[1] & 0xff;
				Comm.getInstance().EQ_Middle = data[2] & 0xff;
				Comm.getInstance().EQ_Treble= data[3] & 0xff;

				Comm.getInstance().EQ_Bass = Comm.getInstance().EQ_Bass - 6;
				Comm.getInstance().EQ_Middle = Comm.getInstance().EQ_Middle - 6;
				Comm.getInstance().EQ_Treble = Comm.getInstance().EQ_Treble - 6;

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().speaker_scr != null) {
							Comm.getInstance().speaker_scr.killProgressDlg();
							Comm.getInstance().speaker_scr.EQSet(); 
						}
					}
				});	
			} else if(cmd == 50) {
				DLog.d("NS_SYS_USER_EQ_RES");
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().speaker_scr != null) {
							Comm.getInstance().speaker_scr.killProgressDlg();
							Comm.getInstance().speaker_scr.EQSet(); 
						}
					}
				});	
			} else if(cmd == 40) {
				DLog.d("NS_SYS_MUTE_RES ");

				// Any nonzero byte counts as muted.
				if(data[0] == 0x00)		Comm.getInstance().Volume_Mute = false;
				else 					Comm.getInstance().Volume_Mute = true;

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().speaker_scr != null) {
							Comm.getInstance().speaker_scr.killProgressDlg();
							Comm.getInstance().speaker_scr.Mute_Sector(); 
						}

						if(Comm.getInstance().ipod_scr != null) {
							Comm.getInstance().ipod_scr.setMute_ctrl();
						}
						if(Comm.getInstance().music_scr != null) {
							Comm.getInstance().music_scr.setMute_ctrl();
						}
						if(Comm.getInstance().pop_RadioChannel != null) { 
							Comm.getInstance().pop_RadioChannel.setMute_ctrl();
						} 
						if(Comm.getInstance().vol_scr != null) { 
							Comm.getInstance().vol_scr.killProgressDlg();
							Comm.getInstance().vol_scr.setMute_ctrl(); 							
						} 
						if(Comm.getInstance().btMode != null) { 
							Comm.getInstance().btMode.setMute_ctrl();
						}
						if(Comm.getInstance().aux_scr != null) { 
							Comm.getInstance().aux_scr.setMute_ctrl(); 
						}


					}
				});	
			} else if(cmd == 54) {

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().speaker_scr != null) { 
							Comm.getInstance().speaker_scr.killProgressDlg();
						}
					}
				});	
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().speaker_scr != null) { 
							Comm.getInstance().speaker_scr.Zone_Sector();
						}
					}
				});
			} else if(cmd == 56) {
				// Balance and fader are stored unsigned from bytes 0 and 1, and EQSpeakerSet reads
				// them later on the main looper.
				Comm.getInstance().EQ_Balance = data[0] & 0xff;
				Comm.getInstance().EQ_Fader = data[1] & 0xff;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().speaker_scr != null) { 
							Comm.getInstance().speaker_scr.killProgressDlg(); 
							Comm.getInstance().speaker_scr.EQSpeakerSet();
						}
					}
				});	
			} else if(cmd == 52) {
				// Loudness byte 0 maps to off/0, 1 maps to on/1, and any other value maps to on/2;
				// beep is off only for 0.
				if(data[0] == 0x00) { // Loudness
					Comm.getInstance().EQ_Loudness = false; Comm.getInstance().EQ_MyLoud= 0;
				} else if (data[0] == 0x01){
					Comm.getInstance().EQ_Loudness = true; Comm.getInstance().EQ_MyLoud= 1;
				} else {
					Comm.getInstance().EQ_Loudness = true; Comm.getInstance().EQ_MyLoud= 2;
				}

				if(data[1] == 0x00) { // Beep
					Comm.getInstance().EQ_Beep = false; Comm.getInstance().EQ_MyBeep = 0;
				} else {
					Comm.getInstance().EQ_Beep = true; Comm.getInstance().EQ_MyBeep = 1;
				} 

				Comm.getInstance().EQ_Balance = data[2] & 0xff;
				Comm.getInstance().EQ_Fader = data[3] & 0xff;

				// Offsets come only with a payload longer than 4 bytes. Each one is the signed
				// byte halved by integer division, so 24 or 25 gives 12 and -5 gives -2, and a
				// zero byte keeps the old offset. A payload of 4 bytes resets both offsets to 12.
				if( dataLen>4) {
					if(data[4]!=0x00)
						Comm.getInstance().EQ_BalanceOffset = data[4]/2;
					if(data[5]!=0x00)
						Comm.getInstance().EQ_FaderOffset  = data[5]/2;
				} else {
					Comm.getInstance().EQ_BalanceOffset = 12;
					Comm.getInstance().EQ_FaderOffset = 12;
				}

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().speaker_scr != null) { 
							Comm.getInstance().speaker_scr.killProgressDlg();
							Comm.getInstance().speaker_scr.EQSpeakerSet();
						}

					}
				});	

			} else if(cmd == 82) {
				// Repeat, random and intro options are unsigned bytes 0, 1 and 2, the same order
				// used at the end of media command 26.
				Comm.getInstance().NS_Media_Repeat_Option  = data[0]&0xff;
				Comm.getInstance().NS_Media_Random_Option  = data[1]&0xff;
				Comm.getInstance().NS_Media_Intro_Option  = data[2]&0xff; 

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() { 
						if(Comm.getInstance().music_scr != null) { 
							Comm.getInstance().music_scr.killProgressDlg();
							Comm.getInstance().music_scr.DisplayOptionInfo();
						}

						if(Comm.getInstance().ipod_scr != null) {
							Comm.getInstance().ipod_scr.killProgressDlg();
							Comm.getInstance().ipod_scr.DisplayOptionInfo();
						} 
					}
				});
			} else if(cmd == 72) {
				// These dismissals are called directly on the thread that delivered the frame,
				// instead of being posted to the main looper as in the other branches.
				if(Comm.getInstance().music_scr != null) {
					Comm.getInstance().music_scr.killProgressDlg();
				}
				if(Comm.getInstance().btMode != null) {
					Comm.getInstance().btMode.killProgressDlg();
				}
				if(Comm.getInstance().ipod_scr != null) {
					Comm.getInstance().ipod_scr.killProgressDlg();
				}
			} else if(cmd == 70) {
				if(Comm.getInstance().music_scr != null) {
					Comm.getInstance().music_scr.killProgressDlg();
				}
				if(Comm.getInstance().btMode != null) {
					Comm.getInstance().btMode.killProgressDlg();
				}
				if(Comm.getInstance().ipod_scr != null) {
					Comm.getInstance().ipod_scr.killProgressDlg();
				}
			} else if(cmd == 68 || cmd == 66) {
				if(Comm.getInstance().music_scr != null) {
					Comm.getInstance().music_scr.killProgressDlg();
				}
				if(Comm.getInstance().btMode != null) {
					Comm.getInstance().btMode.killProgressDlg();
				}
				if(Comm.getInstance().ipod_scr != null) {
					Comm.getInstance().ipod_scr.killProgressDlg();
				}
			} else if(cmd == 84) {
				// Status 0 records playing and 1 records paused, and each redraws play/pause on
				// the open media screens. Status 7 clears the file list and resets the displaying
				// folder index. The debug toasts appear only when NS_DEBUG_MODE is true at the
				// moment they run.
				switch(data[0]) {
				case 0:
					Comm.getInstance().NS_Music_Play_Flag = true;
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if(Comm.getInstance().music_scr != null) {
								Comm.getInstance().music_scr.PlayPauseDraw();
							}
							if(Comm.getInstance().btMode != null) {
								Comm.getInstance().btMode.PlayPauseDraw();
							}
							if(Comm.getInstance().ipod_scr != null) {
								Comm.getInstance().ipod_scr.PlayPauseDraw();
							}
						}
					});
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							String strdata = String.format("[Group : NS_MEDIA, Mode : NS_SYS_CONTROL_STATUS_RES ] play..");
							if(Comm.getInstance().NS_DEBUG_MODE)
								Toast.makeText(mContext, strdata, Toast.LENGTH_SHORT).show();
						}
					});
					break;					
				case 1:
					Comm.getInstance().NS_Music_Play_Flag = false;
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if(Comm.getInstance().music_scr != null) {
								Comm.getInstance().music_scr.PlayPauseDraw();
							}
							if(Comm.getInstance().btMode != null) {
								Comm.getInstance().btMode.PlayPauseDraw();
							}
							if(Comm.getInstance().ipod_scr != null) {
								Comm.getInstance().ipod_scr.PlayPauseDraw();
							}						
						}
					});
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							String strdata = String.format("[Group : NS_MEDIA, Mode : NS_SYS_CONTROL_STATUS_RES ] pause ..");
							if(Comm.getInstance().NS_DEBUG_MODE)
								Toast.makeText(mContext, strdata, Toast.LENGTH_SHORT).show();
						}
					});
					break;
				case 7:
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {

							if(Comm.getInstance().music_scr != null) {
								Comm.getInstance().music_scr.ClearListViewContent();
							}
							// Reset inside the task, so frames processed before it runs still see
							// the old folder index.
							Comm.getInstance().NS_Displaying_Folder_Index = 0;
						}
					});	
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							String strdata = String.format("[Group : NS_MEDIA, Mode : NS_SYS_CONTROL_STATUS_RES ] data clear ..");
							if(Comm.getInstance().NS_DEBUG_MODE)
								Toast.makeText(mContext, strdata, Toast.LENGTH_SHORT).show();
						}
					});
					break;
				}
			} else if(cmd == 34) {
				DLog.d("NS_SYS_POWER_RES " + String.format("%02x", data[0])  );
				// A zero byte finishes the open secondary screens listed in the task, dismissing
				// the power option screen's dialog first, and then calls Call_PowerScrInNull, all
				// only while mainActivity is set. Any other value passes the reply to the power
				// screen.
				if(data[0] == 0x00) { 
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if(Comm.getInstance().mainActivity != null) { 
								if(Comm.getInstance().speaker_scr != null) { 
									Comm.getInstance().speaker_scr.finish();
								}
								if(Comm.getInstance().vol_scr != null) { 
									Comm.getInstance().vol_scr.finish();
								}
								if(Comm.getInstance().power_optscr != null) { 
									Comm.getInstance().power_optscr.killProgressDlg();
									Comm.getInstance().power_optscr.finish();
								}
								if(Comm.getInstance().pop_RadioChannel != null) { 
									Comm.getInstance().pop_RadioChannel.finish();
								}
								if(Comm.getInstance().aux_scr != null) { 
									Comm.getInstance().aux_scr.finish();
								}
								if(Comm.getInstance().btMode != null) { 
									Comm.getInstance().btMode.finish();
								}
								if(Comm.getInstance().music_scr != null) { 
									Comm.getInstance().music_scr.finish();
								}

								if(Comm.getInstance().ipod_scr  != null) { 
									Comm.getInstance().ipod_scr.finish();
								}

								if(Comm.getInstance().appInfo != null) { 
									Comm.getInstance().appInfo.finish();
								}

								if(Comm.getInstance().band_optscr != null) { 
									Comm.getInstance().band_optscr.finish();
								}
								if(Comm.getInstance().eqPop != null) { 
									Comm.getInstance().eqPop.finish();
								}
								Comm.getInstance().mainActivity.Call_PowerScrInNull();
							}
						}
					});					
				} else { 					
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() { 							 
							if(Comm.getInstance().power_scr != null) {
								Comm.getInstance().power_scr.killProgressDlg();
								Comm.getInstance().power_scr.PowerRes();
							}							 
						}
					});	 
				}  
			} else if(cmd == 74) {
				// Commands 74, 76 and 78 set the FF/REW option to 2, 1 and 0. Media command 12
				// redraws play information only while the option is 1 or 2.
				Comm.getInstance().NS_Play_FFREW_Option  = 2;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().music_scr != null) {
							Comm.getInstance().music_scr.killProgressDlg();
						}
						if(Comm.getInstance().btMode != null) {
							Comm.getInstance().btMode.killProgressDlg();
						}
						if(Comm.getInstance().ipod_scr != null) {
							Comm.getInstance().ipod_scr.killProgressDlg();
						}
					}
				});
			} else if(cmd == 76) {
				Comm.getInstance().NS_Play_FFREW_Option  = 1;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().music_scr != null) {
							Comm.getInstance().music_scr.killProgressDlg();
						}
						if(Comm.getInstance().btMode != null) {
							Comm.getInstance().btMode.killProgressDlg();
						}
						if(Comm.getInstance().ipod_scr != null) {
							Comm.getInstance().ipod_scr.killProgressDlg();
						}
					}
				});
			} else if(cmd == 78) {
				Comm.getInstance().NS_Play_FFREW_Option  = 0;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().music_scr != null) {
							Comm.getInstance().music_scr.killProgressDlg();
						}
						if(Comm.getInstance().btMode != null) {
							Comm.getInstance().btMode.killProgressDlg();
						}
						if(Comm.getInstance().ipod_scr != null) {
							Comm.getInstance().ipod_scr.killProgressDlg();
						}
					}
				});
			} 
		} 

		// NS_GROUP_MEDIA
		if(groupcode == 3) { 
			if(cmd == 22) {

				// The total index count is big-endian from bytes 0-1, followed by the three option
				// bytes at 2-4.
				Comm.getInstance().NS_Current_Total_Index_Count = ((data[0] << 8) & 0xff00);	
				Comm.getInstance().NS_Current_Total_Index_Count |= (data[1] &0xff);	

				Comm.getInstance().NS_Media_Repeat_Option  = data[2]&0xff;
				Comm.getInstance().NS_Media_Random_Option  = data[3]&0xff;
				Comm.getInstance().NS_Media_Intro_Option  = data[4]&0xff; 
				// postAtFrontOfQueue makes this refresh run ahead of any tasks still queued on the
				// main looper, such as list additions posted by earlier command-2 frames.
				new Handler(Looper.getMainLooper()).postAtFrontOfQueue(new Runnable() {
					@Override
					public void run() { 
						if(Comm.getInstance().music_scr != null) {
							Comm.getInstance().music_scr.DisplayOptionInfo();
							Comm.getInstance().music_scr.killProgressDlg();
						}
					}
				});
			} else if(cmd == 2) {
				// Entry layout: type in byte 0, index in bytes 1-2 big-endian, title in bytes 3 to
				// dataLen-1. Math.max turns a payload shorter than 3 into an empty title, so
				// dataLen 8 gives a 5-byte title and dataLen 2 gives an empty one.
				int type = data[0] & 0xff;
				int mNo =  (data[1] << 8) & 0xff00; 
				mNo |= data[2] & 0xff;
				int indexNo = mNo;
				Comm.getInstance().NS_Music_IndexNo = indexNo;
				Comm.getInstance().NS_Music_IndexType = type;
				// The title String is built before posting, so the task keeps its own text after
				// the receive buffer is overwritten.
				final String mTitle = new String(data, 3, Math.max(0, dataLen-3));

				Comm.getInstance().NS_MEDIA_TYPE = type;
				DLog.i(String.format("type : %d, index : %d, title : %s", type, mNo, mTitle));
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().music_scr != null) {
							Comm.getInstance().music_scr.AddMediaFileList(type, indexNo, mTitle);
						} 						 
					}
				}); 
			} else if(cmd == 28) {
				DLog.d("NS_MEDIA_FIX_PLAYINFO_RES ");
				// Uses the same layout as command 2, but only the open list entry is modified, and
				// NS_Music_IndexNo and the other Comm fields stay as they were.
				int type =  data[0] & 0xff;
				int mNo =  (data[1] << 8) & 0xff00; 
				mNo |= (data[2] & 0xff);
				int indexNo = mNo;
				final String mTitle = new String(data, 3, Math.max(0, dataLen-3));

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().music_scr != null) {
							Comm.getInstance().music_scr.ModifyMediaFileList(type, indexNo, mTitle);
						} 
					}
				});
			} else if(cmd == 24) {
				DLog.d("NS_MEDIA_TEXT_INFO_RES ");
				// Three fixed 32-byte slots are read regardless of dataLen: title at 0-31, artist
				// at 32-63 and album at 64-95. Any padding bytes inside a slot become part of its
				// string.
				Comm.getInstance().NS_Current_Media_Title  =new String(data , 0, 32); 
				Comm.getInstance().NS_Current_Media_Artist  = new String(data , 32, 32); 
				Comm.getInstance().NS_Current_Media_Album  =new String(data , 64, 32); 
				DLog.d(Comm.getInstance().NS_Current_Media_Title);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().btMode != null) {
							Comm.getInstance().btMode.ShowCurrentPlayInformation();
						}
						if(Comm.getInstance().music_scr != null) {
							Comm.getInstance().music_scr.DisplayOptionInfo();
							// Play times are reset to 00:00:00 just before each screen shows the
							// new track.
							Comm.getInstance().NS_Current_PlayTime =String.format("00:00:00");
							Comm.getInstance().NS_Rest_PlayTime =String.format("00:00:00");
							Comm.getInstance().music_scr.ShowCurrentPlayInformation(); 
						}
						if(Comm.getInstance().ipod_scr != null) {
							Comm.getInstance().ipod_scr.DisplayOptionInfo();
							Comm.getInstance().NS_Current_PlayTime =String.format("00:00:00");
							Comm.getInstance().NS_Rest_PlayTime =String.format("00:00:00");
							Comm.getInstance().ipod_scr.ShowCurrentPlayInformation(); 
						}

					}
				});

			} else if(cmd == 26) {
				DLog.d("NS_MEDIA_PLAY_TOTAL_INFO_RES ");
				int temp= 0;

				// Total Time
				int tHour = data[0] &0xff;
				int tMin = data[1] &0xff;
				int tSec = data[2] &0xff;
				// Total and current times are hour, minute and second bytes, converted both to
				// seconds and to hh:mm:ss; for example, 01 02 03 gives 3723 and "01:02:03".
				Comm.getInstance().NS_Total_PlayTimeSec = tHour*3600 + tMin*60 + tSec;
				Comm.getInstance().NS_Total_PlayTime = String.format("%02d:%02d:%02d", tHour,tMin,tSec);

				// Current Time
				tHour = data[3] &0xff;
				tMin = data[4] &0xff;
				tSec = data[5] &0xff;
				Comm.getInstance().NS_Current_PlayTimeSec = tHour*3600 + tMin*60 + tSec;
				Comm.getInstance().NS_Current_PlayTime =String.format("%02d:%02d:%02d", tHour,tMin,tSec);

				// Rest Time
				int rest_time = Comm.getInstance().NS_Total_PlayTimeSec- Comm.getInstance().NS_Current_PlayTimeSec;
				int rest_hour, rest_tmin, rest_min, rest_sec;

				// The remaining time is total minus current, split back into hours, minutes and
				// seconds that recombine to the same second count. Example: 3723 - 600 = 3123
				// gives 52 whole minutes, hence 0 hours, 52 minutes and 3 seconds, "00:52:03". If
				// current exceeds total, the parts come out negative.
				rest_tmin = rest_time/60;	
				rest_hour = rest_tmin /60;

				rest_sec = rest_time%60;
				rest_min= rest_tmin%60;

				Comm.getInstance().NS_Rest_PlayTimeSec = rest_hour*3600 + rest_min*60 + rest_sec;	
				Comm.getInstance().NS_Rest_PlayTime =	String.format("%02d:%02d:%02d",rest_hour, rest_min, rest_sec);


				// Current Folder Index
				Comm.getInstance().NS_Current_Folder_Index = (data[6] << 8) & 0xff00;	
				Comm.getInstance().NS_Current_Folder_Index |= (data[7] &0xff);	

				// Only a displaying folder index of 0 is replaced by the playing folder. Both
				// status-7 branches reset it to 0, so the next frame of this kind sets it again.
				if(Comm.getInstance().NS_Displaying_Folder_Index == 0) {
					Comm.getInstance().NS_Displaying_Folder_Index  = Comm.getInstance().NS_Current_Folder_Index;
				}

				// Playing File Index
				temp = (data[8] << 8) & 0xff00;	
				temp |= (data[9] &0xff);	
				// Held in a final local so that the posted task compares the value from this
				// frame.
				final int playingFile = temp;

				// Total File Index
				Comm.getInstance().NS_Current_Folder_ItemCount = (data[10] << 8) & 0xff00;	
				Comm.getInstance().NS_Current_Folder_ItemCount |= (data[11] &0xff);	

				// Total Folder Index
				Comm.getInstance().NS_Current_SubFolder_Count = (data[12] << 8) & 0xff00;	
				Comm.getInstance().NS_Current_SubFolder_Count |= (data[13] &0xff);	

				Comm.getInstance().NS_Current_Total_Music_Count = (data[14] << 8) & 0xff00;	
				Comm.getInstance().NS_Current_Total_Music_Count |= (data[15] &0xff);	

				// Display PlayingFile Index
				Comm.getInstance().NS_Current_ListFileIndex = (data[16] << 8) & 0xff00;	
				Comm.getInstance().NS_Current_ListFileIndex |= (data[17] &0xff);	

				// NS_Folder_Information receives, under the folder index, its file count plus its
				// subfolder count; 10 files and 2 subfolders store 12. A later frame for the same
				// folder replaces the entry.
				Comm.getInstance().NS_Folder_Information.put(Comm.getInstance().NS_Current_Folder_Index, 
						Comm.getInstance().NS_Current_Folder_ItemCount+Comm.getInstance().NS_Current_SubFolder_Count);

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().music_scr != null) {
							// The dialog is dismissed only when the playing file index changes, so
							// repeated frames for the same file leave it showing.
							if(Comm.getInstance().NS_Current_PlayingFileIndex != playingFile) {
								Comm.getInstance().NS_Current_PlayingFileIndex = playingFile;
								Comm.getInstance().music_scr.killProgressDlg(); 
							}

							// A list index of 65535, with both bytes 0xFF, skips redrawing the
							// play list.
							if(Comm.getInstance().NS_Current_ListFileIndex != 65535) {
								Comm.getInstance().music_scr.ShowCurrentPlayList();
							}
							else {
								Log.i("AAA", "65535");
							}
						}
					}
				});

				// Status  
				switch(data[18])
				{					
				// Status byte 18 uses the same meanings for 0, 1 and 7 as system command 84.
				case 0:
					Comm.getInstance().NS_Music_Play_Flag = true;
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if(Comm.getInstance().music_scr != null) {
								Comm.getInstance().music_scr.PlayPauseDraw();
							}
							if(Comm.getInstance().btMode != null) {
								Comm.getInstance().btMode.PlayPauseDraw();
							} 
							if(Comm.getInstance().ipod_scr != null) {
								Comm.getInstance().ipod_scr.PlayPauseDraw();
							}		
						}
					});			
					break;					
				case 1:
					Comm.getInstance().NS_Music_Play_Flag = false;
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if(Comm.getInstance().music_scr != null) {
								Comm.getInstance().music_scr.PlayPauseDraw();
							}
							if(Comm.getInstance().btMode != null) {
								Comm.getInstance().btMode.PlayPauseDraw();
							}
							if(Comm.getInstance().ipod_scr != null) {
								Comm.getInstance().ipod_scr.PlayPauseDraw();
							}		
						}
					});					
					break;
				case 7:
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if(Comm.getInstance().music_scr != null) {
								Comm.getInstance().music_scr.ClearListViewContent();
							}
							Comm.getInstance().NS_Displaying_Folder_Index = 0;
						}
					});	 
					break;
				}
				// Repeat Mode
				Comm.getInstance().NS_Media_Repeat_Option  = data[19]&0xff;
				// Option bytes 19 to 21 follow the status byte, in the same order as system
				// command 82.
				Comm.getInstance().NS_Media_Random_Option  = data[20]&0xff;
				Comm.getInstance().NS_Media_Intro_Option  = data[21]&0xff; 

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().ipod_scr != null) {
							Comm.getInstance().ipod_scr.killProgressDlg();
							Comm.getInstance().ipod_scr.DisplayOptionInfo();
						} 
					}
				});
				// Shown last, once the frame's fields and the playing file index are stored
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().music_scr != null) {
							Comm.getInstance().music_scr.ShowCurrentPlayInformation();
							Comm.getInstance().music_scr.DisplayOptionInfo();
						}
						if(Comm.getInstance().ipod_scr != null) {
							Comm.getInstance().ipod_scr.ShowCurrentPlayInformation();
							Comm.getInstance().ipod_scr.DisplayOptionInfo();
						} 
					}
				});
			} else if(cmd == 6) {
				DLog.d("NS_MEDIA_TITLE_RES ");
				// Title, artist and album replies each replace one field with the whole payload,
				// unlike command 24, which fills all three from fixed slots.
				Comm.getInstance().NS_Current_Media_Title  = new String(data , 0,  dataLen); 

				// Title
				DLog.d(Comm.getInstance().NS_Current_Media_Title);

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().btMode != null) {
							Comm.getInstance().btMode.ShowCurrentPlayInformation();
						}
						if(Comm.getInstance().music_scr != null) {
							Comm.getInstance().music_scr.DisplayOptionInfo();
							Comm.getInstance().NS_Current_PlayTime =String.format("00:00:00");
							Comm.getInstance().NS_Rest_PlayTime =String.format("00:00:00");
							Comm.getInstance().music_scr.ShowCurrentPlayInformation(); 
						}
						if(Comm.getInstance().ipod_scr != null) {
							Comm.getInstance().ipod_scr.DisplayOptionInfo();
							Comm.getInstance().NS_Current_PlayTime =String.format("00:00:00");
							Comm.getInstance().NS_Rest_PlayTime =String.format("00:00:00");
							Comm.getInstance().ipod_scr.ShowCurrentPlayInformation(); 
						}

					}
				});
			} else if(cmd == 8) {
				DLog.d("NS_MEDIA_ARTIST_RES ");
				Comm.getInstance().NS_Current_Media_Artist  = new String(data , 0,  dataLen);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().btMode != null) {
							Comm.getInstance().btMode.ShowCurrentPlayInformation();
						}
						if(Comm.getInstance().music_scr != null) {
							Comm.getInstance().music_scr.DisplayOptionInfo();
							Comm.getInstance().NS_Current_PlayTime =String.format("00:00:00");
							Comm.getInstance().NS_Rest_PlayTime =String.format("00:00:00");
							Comm.getInstance().music_scr.ShowCurrentPlayInformation(); 
						}
						if(Comm.getInstance().ipod_scr != null) {
							Comm.getInstance().ipod_scr.DisplayOptionInfo();
							Comm.getInstance().NS_Current_PlayTime =String.format("00:00:00");
							Comm.getInstance().NS_Rest_PlayTime =String.format("00:00:00");
							Comm.getInstance().ipod_scr.ShowCurrentPlayInformation(); 
						}

					}
				});
			} else if(cmd == 10) {
				DLog.d("NS_MEDIA_ALBUM_RES ");
				Comm.getInstance().NS_Current_Media_Album  = new String(data , 0,  dataLen);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().btMode != null) {
							Comm.getInstance().btMode.ShowCurrentPlayInformation();
						}
						if(Comm.getInstance().music_scr != null) {
							Comm.getInstance().music_scr.DisplayOptionInfo();
							Comm.getInstance().NS_Current_PlayTime =String.format("00:00:00");
							Comm.getInstance().NS_Rest_PlayTime =String.format("00:00:00");
							Comm.getInstance().music_scr.ShowCurrentPlayInformation(); 
						}
						if(Comm.getInstance().ipod_scr != null) {
							Comm.getInstance().ipod_scr.DisplayOptionInfo();
							Comm.getInstance().NS_Current_PlayTime =String.format("00:00:00");
							Comm.getInstance().NS_Rest_PlayTime =String.format("00:00:00");
							Comm.getInstance().ipod_scr.ShowCurrentPlayInformation(); 
						}


					}
				});
			} else if(cmd == 12) {
				DLog.d("NS_MEDIA_PLAY_TIME_RES ");
				// Total Time
				int tHour = data[0] &0xff;
				int tMin = data[1] &0xff;
				int tSec = data[2] &0xff;
				// Unlike command 26, the remaining time comes from frame bytes 6-8 instead of
				// being computed from the other two.
				Comm.getInstance().NS_Total_PlayTimeSec = tHour*3600 + tMin*60 + tSec;
				Comm.getInstance().NS_Total_PlayTime =String.format("%02d:%02d:%02d", tHour,tMin,tSec);

				// Current Time
				tHour = data[3] &0xff;
				tMin = data[4] &0xff;
				tSec = data[5] &0xff;
				Comm.getInstance().NS_Current_PlayTimeSec = tHour*3600 + tMin*60 + tSec;
				Comm.getInstance().NS_Current_PlayTime =String.format("%02d:%02d:%02d", tHour,tMin,tSec);

				// Rest Time
				tHour = data[6] &0xff;
				tMin  = data[7] &0xff;
				tSec  = data[8] &0xff;
				Comm.getInstance().NS_Rest_PlayTimeSec = tHour*3600 + tMin*60 + tSec;
				Comm.getInstance().NS_Rest_PlayTime =	String.format("%02d:%02d:%02d",tHour, tMin, tSec);

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().music_scr != null) {
							Comm.getInstance().music_scr.DisplayOptionInfo(); 
							// The music screen redraws play information only while the FF/REW
							// option is 1 or 2. The ipod_scr screen always redraws once, and a
							// second time while the option is 1 or 2.
							if(Comm.getInstance().NS_Play_FFREW_Option == 1 || Comm.getInstance().NS_Play_FFREW_Option == 2)
								Comm.getInstance().music_scr.ShowCurrentPlayInformation(); 
						}
						if(Comm.getInstance().ipod_scr != null) {
							Comm.getInstance().ipod_scr.ShowCurrentPlayInformation();
							Comm.getInstance().ipod_scr.DisplayOptionInfo();
							if(Comm.getInstance().NS_Play_FFREW_Option == 1 || Comm.getInstance().NS_Play_FFREW_Option == 2)
								Comm.getInstance().ipod_scr.ShowCurrentPlayInformation(); 
						}
					}
				});

			} else if(cmd == 14) {
				DLog.d("NS_MEDIA_CUR_DIR_INFO_RES ");
				int temp = 0;

				// Current Folder Index
				Comm.getInstance().NS_Displaying_Folder_Index = (data[0] << 8) & 0xff00;	
				// Unlike command 26, the displaying folder index is always overwritten here, and
				// the fields after it sit six bytes earlier, from the playing file at 2-3 to the
				// list index at 10-11.
				Comm.getInstance().NS_Displaying_Folder_Index |= (data[1] &0xff);	

				// Playing File Index
				temp = (data[2] << 8) & 0xff00;	
				temp |= (data[3] &0xff);	
				final int playingFile = temp;

				// Total File Index
				Comm.getInstance().NS_Current_Folder_ItemCount = (data[4] << 8) & 0xff00;	
				Comm.getInstance().NS_Current_Folder_ItemCount |= (data[5] &0xff);	

				// Total Folder Index
				Comm.getInstance().NS_Current_SubFolder_Count = (data[6] << 8) & 0xff00;	
				Comm.getInstance().NS_Current_SubFolder_Count |= (data[7] &0xff);	

				Comm.getInstance().NS_Current_Total_Music_Count = (data[8] << 8) & 0xff00;	
				Comm.getInstance().NS_Current_Total_Music_Count |= (data[9] &0xff);	

				// Display PlayingFile Index
				Comm.getInstance().NS_Current_ListFileIndex = (data[10] << 8) & 0xff00;	
				Comm.getInstance().NS_Current_ListFileIndex |= (data[11] &0xff);	

				// Keyed by the displaying folder just read, whereas command 26 uses the playing
				// folder as the key.
				Comm.getInstance().NS_Folder_Information.put(Comm.getInstance().NS_Displaying_Folder_Index, 
						Comm.getInstance().NS_Current_Folder_ItemCount+Comm.getInstance().NS_Current_SubFolder_Count);

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().music_scr != null) {
							if(Comm.getInstance().NS_Current_PlayingFileIndex != playingFile) {
								Comm.getInstance().NS_Current_PlayingFileIndex = playingFile;
								Comm.getInstance().music_scr.killProgressDlg(); 
							}

							if(Comm.getInstance().NS_Current_ListFileIndex != 65535) {
								Comm.getInstance().music_scr.ShowCurrentPlayList();
							}
						}
					}
				});


			} else if(cmd == 4) {
				DLog.d("NS_MEDIA_PLAY_RES ");
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(Comm.getInstance().music_scr != null) {
							Comm.getInstance().music_scr.killProgressDlg();
						}
					}
				});
			}
		}
	}

	// Mode answers reach the parser on the link's thread: the radio screen opens on the main looper.
	private void postChangeRadioMode() {
		// mainActivity is read when the task runs, not when it is posted, so an activity that has
		// gone away in the meantime is skipped.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if(Comm.getInstance().mainActivity != null) {
					Comm.getInstance().mainActivity.changeRadioMode();
				}
			}
		});
	}

	/**
	 * Logs the given sentence under an empty tag and returns an empty string for any input.
	 */
	public String parseNmeaSentence(String gpsSentence) throws SecurityException {
		Log.i("", "gpsSentence:  " + gpsSentence );
		return "";

	}


}

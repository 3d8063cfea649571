package com.obdetia.dualiplug;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetia.dualiplug.common.CommunicationManager;
import com.obdetia.dualiplug.listener.BluetoothConnectListener;
import com.obdetia.dualiplug.utils.DLog;

import java.util.ArrayList;
import java.util.Calendar;

public class SplashActivity extends BaseActivity {
    private ImageView mWaitingView;
    private TextView mCopyRight;
    /**
     * Distinct request codes let the permission callback and onActivityResult tell their requests
     * apart: 100 for permissions and 1 for enabling Bluetooth.
     */
    private final int REQUEST_CODE_PERMISSIONS = 100;
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    private CommunicationManager mCommunicationManager;
    /**
     * Stops a second onConnect from launching the next screen twice. onDisconnect and
     * onBackPressed reset it.
     */
    private boolean isConnected = false;
    private BluetoothAdapter mBluetoothAdapter = null;
    private final int REQUEST_ENABLE_BT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);


        mWaitingView = (ImageView) findViewById(R.id.iv_waiting);
        mCopyRight = (TextView) findViewById(R.id.tv_copyright);

        // copyright 년도 설정
        int year = Calendar.getInstance().get(Calendar.YEAR);
        mCopyRight.setText(String.format(getResources().getString(R.string.copyright), year));

        //애니메이션 시작
        AnimationDrawable frameAnimation = (AnimationDrawable) mWaitingView.getBackground();
        frameAnimation.start();
        // Location permission is requested only for builds that list BLE models, and only on M or
        // later, where runtime permissions exist.
        if (BuildConfig.bleModelList.length > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ArrayList<String> needPermissions = new ArrayList<>();
                for (String permission : PERMISSIONS) {
                    int hasPermission = checkSelfPermission(permission);
                    if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                        // 퍼미션 권한이 부여되지 않음
                        needPermissions.add(permission);
                    }
                }
                // Only the missing permissions are requested, in one batch; if all are already
                // granted, no prompt appears.
                if (needPermissions.size() > 0)
                    requestPermissions(needPermissions.toArray(new String[needPermissions.size()]), REQUEST_CODE_PERMISSIONS);
            }
        }
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mCommunicationManager = CommunicationManager.getInstance(getApplicationContext());
        mCommunicationManager.setListener(new BluetoothConnectListener() {

            @Override
            public void onConnect(final boolean isOneWay) {
                // The flag is checked and set before posting, and the switch of activities runs
                // through runOnUiThread so it happens on the UI thread. finish removes the splash,
                // so back from the next screen does not return here.
                if (!isConnected) {
                    isConnected = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Class<?> connectClass = null;
                            if (isOneWay) {
                                connectClass = OnewayRemote.class;
                            } else {
                                connectClass = MainActivity.class;
                            }

                            Intent i = new Intent(SplashActivity.this, connectClass); // Create the class Intent.
                            startActivity(i);    //지정한 class 호출
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onDisconnect(int mode) {
                isConnected = false;
            }

            @Override
            public void connectTimeout() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On timeout, OK sends the user to the system Bluetooth settings while
                        // this screen stays open. Cancel retries by calling
                        // mCommunicationManager.onResume again.
                        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                        builder.setTitle(R.string.app_name).setMessage(R.string.wait_timeout)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intentOpenBluetoothSettings = new Intent();
                                        intentOpenBluetoothSettings.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                                        startActivity(intentOpenBluetoothSettings);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        DLog.v("caller 2");
                                        mCommunicationManager.onResume(mBluetoothAdapter);
                                    }
                                });
                        final AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });
            }

            @Override
            public void noBondedDevice() {
                // Both buttons finish the splash; OK first opens the system Bluetooth settings.
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                builder.setTitle(R.string.app_name).setMessage(R.string.pairing_first)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //블루투스 설정 화면으로 이동
                                Intent intentOpenBluetoothSettings = new Intent();
                                intentOpenBluetoothSettings.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                                startActivity(intentOpenBluetoothSettings);
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                builder.show();
            }
        });
        DLog.v("caller 3" + mBluetoothAdapter.isEnabled());
        // If Bluetooth is off, connecting is deferred: onResume asks the user to enable it, and
        // onActivityResult starts the connection when the user agrees.
        if (mBluetoothAdapter.isEnabled()) {
            mCommunicationManager.onResume(mBluetoothAdapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This check runs on every resume, so coming back with Bluetooth still off asks again.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        DLog.d("SplashActivity onDestroy()");
        // Back calls onDestroy on the shared CommunicationManager and resets isConnected, so a
        // later onConnect is not ignored.
        mCommunicationManager.onDestroy();
        isConnected = false;
        onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    DLog.v("caller 1");
                    mCommunicationManager.onResume(mBluetoothAdapter);
                } else {
                    // If the user declines to enable Bluetooth, a toast explains and the splash
                    // finishes.
                    Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                    finish();
                }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSIONS:
                // An empty result array means the request was cancelled. In that case the else
                // branch asks again for each still-missing permission, one request per permission.
                if (grantResults.length > 0) {
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            break;
                        }
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        for (String permission : PERMISSIONS) {
                            int hasPermission = checkSelfPermission(permission);
                            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                                // 퍼미션 권한이 부여되지 않음
                                requestPermissions(new String[]{permission}, REQUEST_CODE_PERMISSIONS);
                            }
                        }
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}

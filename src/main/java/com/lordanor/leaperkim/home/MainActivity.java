/*
 * Hosts the Bluetooth connection fragment and a swipeable pager of dashboard pages, and switches
 * between them as the GATT link goes up or down. onCreate installs the splash screen, registers
 * two broadcast receivers and binds BluetoothLeService. It then builds the pager and initializes
 * the speed unit. Once bound, the service is handed to the BtManager singleton. Broadcasts drive
 * the connection UI, connection attempts and permission requests. Granted permissions are
 * announced with a broadcast carrying the requesting source. A privacy dialog blocks first use
 * until accepted, and a battery detail page joins the pager once a non-string command mode is
 * reported.
 */
package com.lordanor.leaperkim.home;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.splashscreen.SplashScreen;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.lordanor.leaperkim.BaseActivity;
import com.lordanor.leaperkim.R;
import com.lordanor.leaperkim.WebViewActivity;
import com.lordanor.leaperkim.bean.BluetoothCloseEvent;
import com.lordanor.leaperkim.bean.EBNotifyCmdMode;
import com.lordanor.leaperkim.service.BluetoothLeService;
import com.lordanor.leaperkim.setting.SettingActivity;
import com.lordanor.leaperkim.utils.BtManager;
import com.lordanor.leaperkim.utils.CarDataManager;
import com.lordanor.leaperkim.utils.PermissionRequestUtil;
import com.lordanor.leaperkim.utils.SharePrefsManager;
import com.lordanor.leaperkim.utils.UnitManager;
import com.lordanor.leaperkim.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {
    /**
     * The Bluetooth fragment declared in the layout: shown while disconnected, hidden while
     * connected.
     */
    private Fragment fragment;
    private ImageView imgSetting;
    private ViewPager viewPager;
    private View viewDot1;
    private View viewDot2;
    private View viewDot3;
    private FragmentPagerAdapter adapter;
    /**
     * Pager pages in display order; starts with two pages, and the battery page is appended at
     * most once.
     */
    List<Fragment> list = new ArrayList<>();
    public static final String LAO_NIAO_DEVICE_NAME_PRE = "LK";
    public static final String ACTION_TRY_REQUEST_PERMISSION = "ACTION_TRY_REQUEST_PERMISSION";
    public static final String ACTION_REQUEST_PERMISSION_SUCCESS = "ACTION_REQUEST_PERMISSION_SUCCESS";
    /**
     * Null until onServiceConnected and again after onServiceDisconnected. The TRY_CONNECT and
     * adapter-off handlers call it and so rely on the binding being live.
     */
    BluetoothLeService mBluetoothLeService;
    /**
     * Preference key whose stored true value skips the privacy dialog on later launches.
     */
    public static final String SP_KEY_AGREED_PRIVACY = "SP_KEY_AGREED_PRIVACY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SplashScreen.installSplashScreen(this);
        setContentView(R.layout.activity_main);
        registerReceivers();
        initView();
        UnitManager.getInstance().initUnit();
    }

    private void initView() {
        fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_bluetooth);

        viewPager = findViewById(R.id.viewpage);
        viewDot1 = findViewById(R.id.view_dot_1);
        viewDot2 = findViewById(R.id.view_dot_2);
        viewDot3 = findViewById(R.id.view_dot_3);

        imgSetting = findViewById(R.id.img_setting);
        Fragment fragment1 = new HomepageFragment();
        Fragment fragment2 = new SecondPageFragment();
        list.add(fragment1);
        list.add(fragment2);

        // A limit of 3 pages on each side is more than the pager ever holds, so every page stays
        // created and keeps updating while off screen.
        viewPager.setOffscreenPageLimit(3);
        // Returns the same instances held in list, and getCount reads list.size(), so
        // notifyDataSetChanged after an append makes the new page appear.
        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return list.get(position);
            }

            @Override
            public int getCount() {
                return list.size();
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    viewDot1.setBackgroundResource(R.drawable.bg_view_dot_black);
                    viewDot2.setBackgroundResource(R.drawable.bg_view_dot_grey);
                    viewDot3.setBackgroundResource(R.drawable.bg_view_dot_grey);
                } else if (position == 1) {
                    viewDot1.setBackgroundResource(R.drawable.bg_view_dot_grey);
                    viewDot2.setBackgroundResource(R.drawable.bg_view_dot_black);
                    viewDot3.setBackgroundResource(R.drawable.bg_view_dot_grey);
                } else if (position == 2) {
                    viewDot1.setBackgroundResource(R.drawable.bg_view_dot_grey);
                    viewDot2.setBackgroundResource(R.drawable.bg_view_dot_grey);
                    viewDot3.setBackgroundResource(R.drawable.bg_view_dot_black);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The privacy check only shows a dialog and returns, so car data initialization runs
        // whether or not the user has agreed yet.
        checkShowPolicy();
        CarDataManager.getInstance().initCarData();

    }

    /**
     * Remembers which caller asked for permissions, because the system result callback does not
     * carry it; it is echoed in the success broadcast.
     */
    private int currentRequestPermissionFrom = 0;

    public void requestPermission(int from) {
        currentRequestPermissionFrom = from;
        // Below Android 12 (S), opening Bluetooth needs no runtime permission, so success is
        // reported at once.
        if (from == BlueToothFragment.REQUEST_PERMISSION_FROM_OPEN_BLUETOOTH && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            this.requestPermissSussess();
            return;
        }
        // Below S, scanning needs location permissions; from S onward the three Bluetooth
        // permissions are needed. Only those not yet granted are kept.
        List<String> needAuthorizePermissions = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? PermissionRequestUtil.filterNeedAuthorizePermission(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION) : PermissionRequestUtil.filterNeedAuthorizePermission(this, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT);

        // With nothing missing, success is broadcast immediately. Otherwise the answer arrives in
        // onRequestPermissionsResult.
        if (needAuthorizePermissions.size() > 0) {
            PermissionRequestUtil.requestMultiplePermission(this, needAuthorizePermissions.toArray(new String[needAuthorizePermissions.size()]));
        } else {
            this.requestPermissSussess();
        }
    }


    private void requestPermissSussess() {
        // Tells listeners permissions are ready, tagged with the stored source so each caller can
        // resume its own action.
        Intent intent = new Intent(ACTION_REQUEST_PERMISSION_SUCCESS);
        intent.putExtra(BlueToothFragment.EXTRA_FROM, currentRequestPermissionFrom);
        sendBroadcast(intent);
    }

    /**
     * When connected, shows the pager and settings icon and hides the Bluetooth fragment. When
     * disconnected it does the reverse and returns to the first page; INVISIBLE keeps the pager's
     * layout space.
     */
    private void onBlueToothConnect(boolean connect) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (connect) {
            viewPager.setVisibility(View.VISIBLE);
            transaction.hide(fragment);
        } else {
            viewPager.setVisibility(View.INVISIBLE);
            transaction.show(fragment);
            if (viewPager != null) {
                viewPager.setCurrentItem(0);
            }
        }
        // commitAllowingStateLoss is used because broadcasts can arrive after the activity state
        // is saved, when a plain commit() throws IllegalStateException.
        transaction.commitAllowingStateLoss();
        imgSetting.setVisibility(connect ? View.VISIBLE : View.GONE);
        imgSetting.setOnClickListener(v -> {
            startActivity(new Intent(MainActivity.this, SettingActivity.class));
        });
    }

    private void registerReceivers() {
        // The adapter-state receiver is exported because its broadcast comes from the system. The
        // GATT receiver is not exported, so it receives only broadcasts sent within the app.
        registerReceiver(mBleReceiver, makeBleIntentFilter(), Context.RECEIVER_EXPORTED);
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        // BIND_AUTO_CREATE starts the service if needed; the service reference arrives
        // asynchronously in onServiceConnected.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }


    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        // Carries the address to connect to in BluetoothLeService.EXTRA_DATA.
        intentFilter.addAction("com.lordanor.leapkim.bluetooth.le.TRY_CONNECT");
        intentFilter.addAction(ACTION_TRY_REQUEST_PERMISSION);
        return intentFilter;
    }

    private static IntentFilter makeBleIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }


    public final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Connection changes switch the visible screen, a TRY_CONNECT broadcast connects the
            // bound service to the given address, and a permission request is routed to
            // requestPermission.
            if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
                onBlueToothConnect(true);
            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                onBlueToothConnect(false);
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                String data = intent.getStringExtra(BluetoothLeService.EXTRA_DATA);
            } else if ("com.lordanor.leapkim.bluetooth.le.TRY_CONNECT".equals(action)) {
                String address = intent.getStringExtra(BluetoothLeService.EXTRA_DATA);
                mBluetoothLeService.connect(address, true);
            } else if (ACTION_TRY_REQUEST_PERMISSION.equals(action)) {
                // A request without a source is treated as coming from search.
                int from = intent.getIntExtra(BlueToothFragment.EXTRA_FROM, BlueToothFragment.REQUEST_PERMISSION_FROM_SEARCH);
                requestPermission(from);
            }
        }
    };
    public final BroadcastReceiver mBleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Only STATE_TURNING_OFF acts; the MIN_VALUE default never matches, so a missing
                // extra is ignored.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE) == BluetoothAdapter.STATE_TURNING_OFF) {
                    // Resets the UI, clears BtManager's state and closes the service before
                    // posting BluetoothCloseEvent, so subscribers see an already cleared
                    // connection.
                    onBlueToothConnect(false);
                    BtManager.getInstance().clear();
                    mBluetoothLeService.close();
                    EventBus.getDefault().post(new BluetoothCloseEvent());
                    if (viewPager != null) {
                        viewPager.setCurrentItem(0);
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each call undoes one registration or binding made in registerReceivers and must stay in
        // step with it.
        unregisterReceiver(mGattUpdateReceiver);
        unregisterReceiver(mBleReceiver);
        unbindService(mServiceConnection);
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            BtManager.getInstance().setBluetoothLeService(mBluetoothLeService);
            // If the service cannot initialize, the activity closes.
            if (!mBluetoothLeService.initialize()) {
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // shouldShowRequestPermissionRationale returns false for a denied permission the system
        // will no longer prompt for. Then the settings dialog is shown and all further handling
        // stops.
        for (int index = 0; index < permissions.length; index++) {
            String permission = permissions[index];
            if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                boolean showRequestPermission = shouldShowRequestPermissionRationale(
                        permission);
                if (!showRequestPermission) {
                    Util.showJumpSettingDialog(this);
                    return;
                }
            }
        }
        // Reached when every denial can still be asked again, or nothing was denied.
        handlerGrantResult(requestCode, permissions, grantResults);
    }

    private void handlerGrantResult(int requestCode, String[] permissions, int[] grantResults) {
        // Success is broadcast only when every result is granted. For example, one permission
        // denied while it can still be asked again sends nothing. An empty result array passes the
        // loop and counts as success.
        if (requestCode == PermissionRequestUtil.REQUEST_CODE_MULTIPLE_PERMISSION) {
            boolean shouldShowAlert = false;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    shouldShowAlert = true;
                    break;
                }
            }
            if (!shouldShowAlert) {
                requestPermissSussess();
            }
        }
    }

    public void checkShowPolicy() {
        // Reads the agreement flag with false as the default, so a fresh install always shows the
        // dialog.
        boolean agreed = SharePrefsManager.with(this).defaultBool(false).getBool(SP_KEY_AGREED_PRIVACY);
        if (agreed) {
            return;
        }
        Dialog dialog = new Dialog(this, R.style.common_dialog);
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_privacy, null);
        TextView tvPrivacy = inflate.findViewById(R.id.tv_privacy);
        TextView tvAgree = inflate.findViewById(R.id.tv_agree);
        TextView tvRefuse = inflate.findViewById(R.id.tv_refuse);
        tvPrivacy.setOnClickListener(v -> {
            startActivity(new Intent(MainActivity.this, WebViewActivity.class));
        });
        tvAgree.setOnClickListener(v -> {
            // Agreement is stored before dismissing, so the dialog does not return on the next
            // launch.
            SharePrefsManager.with(this).setBool(SP_KEY_AGREED_PRIVACY, true);
            dialog.dismiss();
        });
        tvRefuse.setOnClickListener(v -> {
            // Refusing closes the activity; the dialog cannot be cancelled by back or outside
            // taps, so it forces one of the two choices.
            finish();
        });
        dialog.setContentView(inflate);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background lets the inflated layout draw its own shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEBNotifyCmdMode(EBNotifyCmdMode cmdMode) {
        // Appends the battery page only for a non-string command mode, and only once. A later
        // string-mode event does not remove it.
        if (!cmdMode.strCmdMode && adapter != null && !addedBattery) {
            viewDot3.setVisibility(View.VISIBLE);
            list.add(new BatteryDetailFragment());
            addedBattery = true;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Set when the battery page is appended, so repeated mode events add no duplicate pages.
     */
    private boolean addedBattery;

}

/*
 * Lists nearby Bluetooth devices whose trimmed, upper-cased name starts with a fixed prefix, and
 * lets the user pick one to connect to. A search first runs an LE scan, and after SCAN_PERIOD a
 * handler runnable switches to classic discovery. Both sources feed handleScanResult, which drops
 * repeat addresses and appends to the list that DeviceAdapter shows. Buttons don't act directly:
 * they broadcast a permission request to the activity, and the matching success broadcast,
 * carrying the same EXTRA_FROM code, starts the search or asks the system to enable Bluetooth.
 * Connecting is also a broadcast to the service, and connectingIndex, shared by the adapter and
 * the GATT receiver, marks the pending row until a connected or disconnected broadcast clears it.
 */
package com.lordanor.leaperkim.home;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordanor.leaperkim.MyApplication;
import com.lordanor.leaperkim.R;
import com.lordanor.leaperkim.WebViewActivity;
import com.lordanor.leaperkim.bean.BlueDeviceInfo;
import com.lordanor.leaperkim.service.BluetoothLeService;
import com.lordanor.leaperkim.utils.BtManager;
import com.lordanor.leaperkim.utils.LogUtil;
import com.lordanor.leaperkim.utils.Util;
import com.lordanor.leaperkim.viewtools.recyclerview.CommRecyclerViewAdapter;
import com.lordanor.leaperkim.viewtools.recyclerview.CommRecyclerViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BlueToothFragment extends Fragment {


    View root;
    /**
     * Request codes sent in EXTRA_FROM; they go out with the permission request and come back in
     * the success broadcast, so the receiver knows which button started the flow.
     */
    public static final int REQUEST_PERMISSION_FROM_SEARCH=0;
    public static final int REQUEST_PERMISSION_FROM_OPEN_BLUETOOTH=1;
    public static final String EXTRA_FROM="FROM";

    /**
     * Keyed by device address to drop duplicates; only the keys are read here. It is cleared
     * together with bluetoothDevices so a device can be listed again after a reset.
     */
    private HashMap<String,Object> hashMap=new HashMap<>();
    private BtFoundReceiver mBtFoundReceiver;
    /**
     * Backing list of deviceAdapter; every mutation is followed by notifyDataSetChanged to keep
     * the RecyclerView in step.
     */
    private List<BlueDeviceInfo> bluetoothDevices=new ArrayList<>();
    private TextView tvMsg;
    private ImageView imgLoading;
    private DeviceAdapter deviceAdapter;
    /**
     * True from the start of a search until discovery finishes or a connection succeeds; the
     * delayed runnable checks it before starting classic discovery.
     */
    private boolean mScanning;
    private Handler mHandler;

    private static final int REQUEST_ENABLE_BT = 1;
    // Stops LE scanning after 5 seconds.
    private static final long SCAN_PERIOD = 5000;

    private ImageView imgBluetooth,imgAutoConnLoading;
    private RecyclerView recyclerView;
    /**
     * Adapter position of the row being connected, or -1 for none; while it is not -1, row taps
     * are ignored.
     */
    private int connectingIndex=-1;
    private TextView tvAppVersion,tvPrivacy;

    private TextView tvOpenBlueTooth,tvSearch;
    private View layoutAutoConnect,layoutSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root=inflater.inflate(R.layout.frag_bluetooth,container,false);


        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first: it builds the adapter and finds the views that the receivers
        // registered in initData touch.
        initView();
        initData();
    }

    private void initView(){

        recyclerView=root.findViewById(R.id.recyclerview);
        imgBluetooth=root.findViewById(R.id.img_bluetooth);
        imgLoading=root.findViewById(R.id.img_loading);
        imgAutoConnLoading=root.findViewById(R.id.img_auto_conn_loading);
        tvMsg=root.findViewById(R.id.tv_conn_txt);
        tvOpenBlueTooth=root.findViewById(R.id.tv_open);
        tvSearch=root.findViewById(R.id.tv_search);
        layoutAutoConnect=root.findViewById(R.id.layout_auto_connect);
        layoutSearch=root.findViewById(R.id.layout_search);
        tvAppVersion=root.findViewById(R.id.tv_app_version);
        tvPrivacy=root.findViewById(R.id.tv_privacy);
        tvAppVersion.setText("APP : V1.4.1");
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter gets the same list instance, so changes to bluetoothDevices show up once the
        // adapter is notified.
        recyclerView.setAdapter(deviceAdapter=new DeviceAdapter(getActivity(),bluetoothDevices, R.layout.item_devide_info));


        // Both buttons only request permission through the activity; the real action runs in
        // mGattUpdateReceiver on ACTION_REQUEST_PERMISSION_SUCCESS.
        tvOpenBlueTooth.setOnClickListener(v-> {
            Intent intent = new Intent(MainActivity.ACTION_TRY_REQUEST_PERMISSION);
            intent.putExtra(EXTRA_FROM,REQUEST_PERMISSION_FROM_OPEN_BLUETOOTH);
            getActivity().sendBroadcast(intent);
        });
        tvSearch.setOnClickListener(v->{
            Intent intent = new Intent(MainActivity.ACTION_TRY_REQUEST_PERMISSION);
            intent.putExtra(EXTRA_FROM,REQUEST_PERMISSION_FROM_SEARCH);
            getActivity().sendBroadcast(intent);
        });
        tvPrivacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvPrivacy.setOnClickListener(v->{
            startActivity(new Intent(getContext(), WebViewActivity.class));
        });
        // Initial state from the adapter; later changes arrive through mBleReceiver.
        initBluetoothStatus(BtManager.getInstance().isEnabled());
    }

    /**
     * Exactly one of the open and search buttons is visible, matching the adapter state.
     */
    private void initBluetoothStatus(boolean isEnabled){
        if(!isEnabled){
            tvOpenBlueTooth.setVisibility(View.VISIBLE);
            imgBluetooth.setImageResource(R.mipmap.bluetooth_close);
            tvSearch.setVisibility(View.GONE);
        }else{
            tvOpenBlueTooth.setVisibility(View.GONE);
            imgBluetooth.setImageResource(R.mipmap.bluetooth_open);
            tvSearch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing while Bluetooth is off. Loading hides the search button, spins the loader and
     * shows the list; finishing restores the search button and hides both the loader and the list.
     */
    private void setLoadingStatus(boolean isLoading){
        if(BtManager.getInstance().isEnabled()) {
            if (isLoading) {
                tvSearch.setVisibility(View.GONE);
                imgLoading.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
                imgLoading.startAnimation(anim);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                tvSearch.setVisibility(View.VISIBLE);
                imgLoading.clearAnimation();
                recyclerView.setVisibility(View.GONE);
                imgLoading.setVisibility(View.GONE);

            }
        }
    }

    protected void initData(){

        // Without Bluetooth support the hosting activity is finished.
        if(!BtManager.getInstance().isSupport()){
            MyApplication.showToast(getString(R.string.ble_not_supported));
            getActivity().finish();
        }


        mHandler = new Handler();
        mBtFoundReceiver=new BtFoundReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Adapter broadcasts for found devices and state changes come from the system, so these
        // two receivers are exported; the GATT receiver listens to app-internal actions and is
        // not.
        getActivity().registerReceiver(mBtFoundReceiver, filter,Context.RECEIVER_EXPORTED);
        getActivity().registerReceiver(mBleReceiver,makeBleIntentFilter(),Context.RECEIVER_EXPORTED);
        getActivity().registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(),Context.RECEIVER_NOT_EXPORTED);


    }


    // After the LE scan period, switch from LE scanning to classic discovery.
    private Runnable runnable = new Runnable() {
        public void run() {
            // If the search was stopped or a connection arrived first, mScanning is false and
            // classic discovery is not started.
            if(mScanning){
                BtManager.getInstance().stopLeScan(mLeScanCallback);
                BtManager.getInstance().startDiscovery();
            }
        }
    };
    /**
     * With enable true, the pending switch is removed before a new one is posted, so repeated taps
     * keep one timer: taps at 0 s and 2 s give a single switch at 7 s. With enable false, both
     * discovery and the LE scan are stopped because either may be running.
     */
    private  void scanLeDevice(final boolean enable) {
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mHandler.removeCallbacks(runnable);
            mHandler. postDelayed(runnable,SCAN_PERIOD);
            mScanning = true;
            setLoadingStatus(true);
            BtManager.getInstance().startLeScan(mLeScanCallback);

        } else {
            mScanning = false;
            setLoadingStatus(false);
            BtManager.getInstance().cancelDiscovery();
            BtManager.getInstance().stopLeScan(mLeScanCallback);

        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the three registrations from initData and drops the pending runnable so it cannot
        // fire after the views are gone.
        getActivity().unregisterReceiver(mBtFoundReceiver);
        getActivity().unregisterReceiver(mGattUpdateReceiver);
        getActivity().unregisterReceiver(mBleReceiver);
        mHandler.removeCallbacks(runnable);
    }

    private ScanCallback mLeScanCallback =
            new ScanCallback() {
                @Override
                public void onScanResult(final int callbackType, final ScanResult result) {
                    super.onScanResult(callbackType, result);


                    // The fragment may already be detached when a result arrives; the result is
                    // handled on the UI thread because it changes the adapter list.
                    if(getActivity()==null){
                        return;
                    }
                    getActivity(). runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleScanResult(result.getDevice(),result.getRssi());
                        }
                    });
                }
            };



    /**
     * Names are trimmed and upper-cased before the prefix test, so " ab12 " is compared as "AB12";
     * null or empty names are skipped. Only the first sighting of an address is stored, so its
     * RSSI is the one kept, even when classic discovery later reports the same device.
     */
    private void handleScanResult(BluetoothDevice device,int sRssi){
        String name=device.getName();
        if(!TextUtils.isEmpty(name)){
            name=name.trim().toUpperCase();
        }
        if(!TextUtils.isEmpty(name)&&name.startsWith(MainActivity.LAO_NIAO_DEVICE_NAME_PRE)){
            if(!hashMap.containsKey(device.getAddress())) {
                BlueDeviceInfo blueDeviceInfo=new BlueDeviceInfo();
                blueDeviceInfo.setBluetoothDevice(device);
                blueDeviceInfo.setRssi(sRssi);

                // Keying by address lists a device once, whether LE scan or classic discovery
                // found it first.
                hashMap.put(device.getAddress(),device.getName());
                bluetoothDevices.add(blueDeviceInfo);
                if(deviceAdapter!=null){
                    deviceAdapter.notifyDataSetChanged();
                }
            }
        }


    }


    class BtFoundReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            //蓝牙设备发现

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The RSSI extra is a short and is widened to int for handleScanResult.
                short sRssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);
                handleScanResult(device,sRssi);

            }else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){

                // If nothing was found, the idle layout comes back; otherwise only the spinner
                // stops, leaving the list visible and the search button hidden.
                mScanning=false;
                if(bluetoothDevices.size()==0){
                    setLoadingStatus(false);
                }else{

                    imgLoading.clearAnimation();
                    imgLoading.setVisibility(View.GONE);
                }


            }

        }
    }



    private void tryConnect(String addr){
        // The service is asked to connect by broadcast with the address in EXTRA_DATA; the outcome
        // returns as ACTION_GATT_CONNECTED or ACTION_GATT_DISCONNECTED to mGattUpdateReceiver.
        Intent intent = new Intent("com.lordanor.leapkim.bluetooth.le.TRY_CONNECT");
        intent.putExtra(BluetoothLeService.EXTRA_DATA,addr);
        getActivity().sendBroadcast(intent);

    }


    private class DeviceAdapter extends CommRecyclerViewAdapter<BlueDeviceInfo> {
        /**
         * Indexed by Util.getBleLevel, so that level must fall in 0..3.
         */
        int[] imgRes={R.mipmap.singal_1, R.mipmap.singal_2, R.mipmap.singal_3, R.mipmap.singal_4};

        public DeviceAdapter(Context context, List<BlueDeviceInfo> datas, int layoutId) {
            super(context, datas, layoutId);

        }

        @Override
        public void convert(CommRecyclerViewHolder holder, BlueDeviceInfo model) {


            BluetoothDevice bluetoothDevice = model.getBluetoothDevice();


            holder.setText(R.id.tv_name,bluetoothDevice.getName());
            holder.setText(R.id.tv_mac, bluetoothDevice.getAddress());
            ImageView imgRssi=(ImageView) holder.getView(R.id.img_rssi);
            int level=Util.getBleLevel(model.getRssi());
            imgRssi.setImageResource(imgRes[level]);
            ImageView imgConn=(ImageView)holder.getView(R.id.img_connecting);
            View lineView=holder.getView(R.id.line_view);
            // The divider is hidden under the last row only.
            if (holder.getAdapterPosition() == bluetoothDevices.size() - 1) {
                lineView.setVisibility(View.INVISIBLE);
            } else {
                lineView.setVisibility(View.VISIBLE);
            }
            // Holders are recycled, so rows other than the connecting one must clear any running
            // animation.
            if(holder.getAdapterPosition()==connectingIndex){
                imgConn.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(getActivity(),R.anim.rotate);
                imgConn.startAnimation(anim);
            }else {
                imgConn.clearAnimation();
                imgConn.setVisibility(View.GONE);
            }
            imgConn.setVisibility(holder.getAdapterPosition()==connectingIndex?View.VISIBLE:View.GONE);

            holder.itemView.setOnClickListener(v -> {
                // One connection attempt at a time: any tap while a row is pending is ignored.
                if(connectingIndex != -1) {

                    return;
                }
                if(connectingIndex != holder.getAdapterPosition()) {
                    // The index is set and the list redrawn before the broadcast, so the spinner
                    // shows on the tapped row at once.
                    connectingIndex=holder.getAdapterPosition();
                    notifyDataSetChanged();
                    tryConnect(bluetoothDevice.getAddress());
                }
            });
        }



    }

    public final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A disconnect while a row is pending means the attempt failed: the spinner is cleared
            // but the list stays. With nothing pending it means an existing link dropped, so the
            // list and address map are emptied and the next search starts from scratch.
            if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                if (connectingIndex != -1) {
                    MyApplication.showToast("connect failed");
                    connectingIndex = -1;
                    if (deviceAdapter != null) {
                        deviceAdapter.notifyDataSetChanged();
                    }

                } else {
                    bluetoothDevices.clear();
                    hashMap.clear();
                    connectingIndex = -1;
                    imgLoading.clearAnimation();
                    imgLoading.setVisibility(View.GONE);
                    if (deviceAdapter != null) {
                        deviceAdapter.notifyDataSetChanged();
                    }

                    initBluetoothStatus(BtManager.getInstance().isEnabled());
                }
            }else if(BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)){
                // On success both scan types are stopped and the pending marker cleared.
                mScanning = false;
                BtManager.getInstance().stopLeScan(mLeScanCallback);
                BtManager.getInstance().cancelDiscovery();
                connectingIndex = -1;
                if (deviceAdapter != null) {
                    deviceAdapter.notifyDataSetChanged();
                }
            }else if(BluetoothLeService.TRY_CONNECT_MSG.equals(action)){
                String msg=intent.getStringExtra(BluetoothLeService.EXTRA_MSG);
                // Each progress message is appended on a new line below the existing text.
                tvMsg.setText(tvMsg.getText().toString()+ "\n" + msg);
            }else if(MainActivity.ACTION_REQUEST_PERMISSION_SUCCESS.equals(action)){

               // A missing extra is treated as a search request.
               int from=intent.getIntExtra(EXTRA_FROM,REQUEST_PERMISSION_FROM_SEARCH);
               if(from==REQUEST_PERMISSION_FROM_SEARCH){
                       scanLeDevice(true);
               }else if(from==REQUEST_PERMISSION_FROM_OPEN_BLUETOOTH){
                   Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                   enableBtIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
                   startActivity(enableBtIntent);
               }
            }
        }
    };

    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BluetoothLeService.TRY_CONNECT_MSG);
        intentFilter.addAction(MainActivity.ACTION_REQUEST_PERMISSION_SUCCESS);
        return intentFilter;
    }

    public final BroadcastReceiver mBleReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only the off and turning-on states are handled; the search button is shown already
            // on turning on, before the adapter reports on.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        // Bluetooth off resets the list, address map, pending row and spinner, and
                        // shows the open button.
                        initBluetoothStatus(false);
                        bluetoothDevices.clear();
                        hashMap.clear();
                        connectingIndex = -1;
                        if (deviceAdapter != null) {
                            deviceAdapter.notifyDataSetChanged();
                        }
                        imgLoading.clearAnimation();
                        imgLoading.setVisibility(View.GONE);
                        LogUtil.e("BroadcastReceiver","getIntExtraclose");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        LogUtil.e("BroadcastReceiver","open");

                        initBluetoothStatus(true);
                        break;

                }

            }



        }
    };

    private static IntentFilter makeBleIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Below Android 12 coarse location is checked, from Android 12 on BLUETOOTH_CONNECT;
        // without it the method returns without stopping the scans.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S){
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                return;
            }
        }else {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {

                return;
            }
        }
        BtManager.getInstance().cancelDiscovery();
        BtManager.getInstance().stopLeScan(mLeScanCallback);

    }
}

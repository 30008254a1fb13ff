/*
 * Shows live vehicle telemetry received over Bluetooth and sends control commands back through the
 * BtManager singleton. onCreateView inflates the view and registers the fragment on the default
 * EventBus. onViewCreated then looks up the widgets and wires the click handlers. Each
 * DataUpdateEvent, delivered on the main thread, refreshes speed, limit, temperature, current,
 * battery, the danger warning, ride mode and car type. Events are dropped while the fragment is
 * detached or no connection address is known. The command-mode flag, read in onResume and pushed
 * by EBNotifyCmdMode, decides whether the ride-mode control or the close-in-10 control is visible.
 */
package com.lordanor.leaperkim.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lordanor.leaperkim.MyApplication;
import com.lordanor.leaperkim.R;
import com.lordanor.leaperkim.bean.CarBaseInfo;
import com.lordanor.leaperkim.bean.CarDataPackageInfo;
import com.lordanor.leaperkim.bean.DataUpdateEvent;
import com.lordanor.leaperkim.bean.EBNotifyCmdMode;
import com.lordanor.leaperkim.bean.OnUnitChangedEvent;
import com.lordanor.leaperkim.utils.BtManager;
import com.lordanor.leaperkim.utils.CarDataManager;
import com.lordanor.leaperkim.utils.UnitManager;
import com.lordanor.leaperkim.view.CircleProgressView;
import com.lordanor.leaperkim.view.CommonDialogManager;
import com.lordanor.leaperkim.view.LinearProgressView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomepageFragment extends Fragment {

    private View root;
    private LinearProgressView powerProgress;
    private LinearProgressView temperatureProgress;
    private LinearProgressView currentProgress;
    private CircleProgressView speedProgress;
    private View layoutResetShort;
    private View layoutLight;

    private TextView tvSpeed;
    private TextView tvSpeedLimit;
    private TextView tvDanger;
    private TextView tvCarType;
    private TextView tvPower;
    private TextView tvTemperature;
    private TextView tvCurrent;
    private TextView tvLight;

    /**
     * Light state is kept only here: it starts false and is flipped only by the light click, never
     * read from incoming data.
     */
    private boolean lightOn;

    /**
     * True while the last packet's speed was above its danger speed; shared by onDataReceive and
     * initDangerSpeed so the warning changes only on a transition.
     */
    private boolean inDangerSpeed;
    private View layoutRide;
    private View layoutCloseIn10;
    private View layoutLock;

    /**
     * Indexed by ride mode minus one, in the same order as the ride_mode string array, so modes 1
     * to 3 map to entries 0 to 2.
     */
    private int[] rideModesRes = new int[]{R.drawable.bg_mode_low_selector, R.drawable.bg_mode_middle_selector, R.drawable.bg_mode_hard_selector};
    private String[] rideModes;
    private TextView tvRideMode;
    private View layoutHorn;
    private TextView tvSpeedUnit;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.frag_home, container, false);
        // Paired with the unregister in onDestroyView so each created view has exactly one
        // registration; EventBus throws if the same subscriber is registered twice.
        EventBus.getDefault().register(this);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loaded before any data event can arrive, because onDataReceive indexes this array on
        // every packet.
        this.rideModes = getResources().getStringArray(R.array.ride_mode);
        speedProgress = root.findViewById(R.id.speed_progress);
        powerProgress = root.findViewById(R.id.progress_power);
        temperatureProgress = root.findViewById(R.id.progress_tep);
        currentProgress = root.findViewById(R.id.progress_elec);
        tvSpeed = root.findViewById(R.id.tv_speed);
        tvSpeedLimit = root.findViewById(R.id.tv_speed_limit);
        tvDanger = root.findViewById(R.id.tv_danger_hint);
        tvCarType = root.findViewById(R.id.tv_car_type);

        tvPower = root.findViewById(R.id.tv_battery);
        tvTemperature = root.findViewById(R.id.tv_temp);
        tvCurrent = root.findViewById(R.id.tv_current);
        tvLight = root.findViewById(R.id.tv_light);
        tvRideMode = root.findViewById(R.id.tv_ride);

        layoutHorn = root.findViewById(R.id.layout_horn);
        layoutLight = root.findViewById(R.id.layout_light);
        layoutRide = root.findViewById(R.id.layout_ride_mode);
        layoutResetShort = root.findViewById(R.id.layout_reset_short_meter);
        layoutCloseIn10 = root.findViewById(R.id.layout_close_in_10s);
        layoutLock = root.findViewById(R.id.layout_lock_car);

        tvSpeedUnit = root.findViewById(R.id.tv_speed_unit);

        powerProgress.setMaxStep(100);
        powerProgress.setPowerProgress(true);
        layoutHorn.setOnClickListener(v -> BtManager.getInstance().sendData(BtManager.CMD_OLDCMDB_STR));
        // In string-command mode the click first re-sends the command for the current ride mode (1
        // sends CMD_SETS_STR, 2 CMD_SETM_STR, 3 CMD_SETH_STR). The light toggle then follows;
        // outside that mode only the toggle is sent.
        layoutLight.setOnClickListener(v -> {
            if (BtManager.getInstance().getCarDataPackageInfo() != null && BtManager.getInstance().isStrCmdMode()) {
                CarDataPackageInfo carDataPackageInfo = BtManager.getInstance().getCarDataPackageInfo();
                if (carDataPackageInfo.getRideMode() == 1) {
                    BtManager.getInstance().sendData(BtManager.CMD_SETS_STR);
                } else if (carDataPackageInfo.getRideMode() == 2) {
                    BtManager.getInstance().sendData(BtManager.CMD_SETM_STR);
                } else if (carDataPackageInfo.getRideMode() == 3) {
                    BtManager.getInstance().sendData(BtManager.CMD_SETH_STR);
                }
            }
            // Runs 200 ms later on the UI thread through the view's handler, so the toggle goes
            // out after any ride-mode command sent above; the label is updated here, not from
            // telemetry.
            layoutLight.postDelayed(() -> {
                if (lightOn) {
                    BtManager.getInstance().sendData(BtManager.CMD_SET_LIGHT_OFF_STR);
                    lightOn = false;
                    tvLight.setText(getString(R.string.light) + getString(R.string.light_off));
                } else {
                    BtManager.getInstance().sendData(BtManager.CMD_SET_LIGHT_ON_STR);
                    lightOn = true;
                    tvLight.setText(getString(R.string.light) + getString(R.string.light_on));
                }
            }, 200);
        });
        // Cycles ride mode 1 to 2 to 3 to 1, for example mode 2 sends CMD_SETH_STR. The label and
        // background change only when a later packet reports the new mode.
        layoutRide.setOnClickListener(v -> {
            if (BtManager.getInstance().getCarDataPackageInfo() != null) {
                CarDataPackageInfo carDataPackageInfo = BtManager.getInstance().getCarDataPackageInfo();
                if (carDataPackageInfo.getRideMode() == 1) {
                    BtManager.getInstance().sendData(BtManager.CMD_SETM_STR);
                } else if (carDataPackageInfo.getRideMode() == 2) {
                    BtManager.getInstance().sendData(BtManager.CMD_SETH_STR);
                } else if (carDataPackageInfo.getRideMode() == 3) {
                    BtManager.getInstance().sendData(BtManager.CMD_SETS_STR);
                }
            }
        });
        // Refused with a toast while the vehicle moves or charges; with no packet received yet the
        // click does nothing. This command is sent as raw bytes, not as a string command.
        layoutCloseIn10.setOnClickListener(v -> {
            if (BtManager.getInstance().getCarDataPackageInfo() != null) {
                if (BtManager.getInstance().getCarDataPackageInfo().getSpeed() > 0 || BtManager.getInstance().getCarDataPackageInfo().isCharging()) {
                    MyApplication.showToast(getString(R.string.set_close_in_10_hint));
                } else {
                    BtManager.getInstance().sendBytesData(BtManager.CMD_SET_CLOSE_IN_10);
                }
            }
        });
        layoutResetShort.setOnClickListener(v -> {
            // Only the positive button sends the clear command; the negative button just closes
            // the dialog.
            CommonDialogManager.showAlert(getContext(), getString(R.string.reset_short_meter_confirm),
                    (dialog, which) -> {
                        BtManager.getInstance().sendData(BtManager.CMD_CLEAR_METER_STR);
                    }, (dialog, which) -> {
                    });
        });
        layoutLock.setOnClickListener(v -> {
            MyApplication.showToast(getString(R.string.developing));
        });
        // Sets the initial unit label; later changes arrive through onUnitChanged.
        tvSpeedUnit.setText(UnitManager.getInstance().getCurrentSpeedUnit());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must stay paired with the register in onCreateView, or a recreated view would register a
        // second time.
        EventBus.getDefault().unregister(this);
        // A new view starts without the warning, so the next speed above the limit shows it.
        inDangerSpeed = false;
    }

    /**
     * Starts the blinking alpha animation when entering danger speed and clears it when leaving.
     * Called only on transitions, so the animation is not restarted by every packet.
     */
    private void initDangerSpeed() {
        if (inDangerSpeed) {
            tvDanger.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha);
            tvDanger.startAnimation(animation);
        } else {
            tvDanger.clearAnimation();
            tvDanger.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataReceive(DataUpdateEvent event) {
        // Detached fragments may have no views to update, and without a connection address a
        // packet is treated as stale and ignored.
        if (isAdded()) {
            if (BtManager.getInstance().getConnectAddress() == null) {
                return;
            }
        } else {
            return;
        }
        CarDataPackageInfo carDataPackageInfo = event.getCarDataPackageInfo();
        // The unit is omitted here because tvSpeedUnit shows it separately. The limit text below
        // includes its own unit.
        String speed = UnitManager.getInstance().getShowSpeedWithoutUnit(carDataPackageInfo.getSpeed());
        tvSpeed.setText(speed);
        tvSpeedLimit.setText(UnitManager.getInstance().getShowSpeed(carDataPackageInfo.getStopSpeed()));
        tvTemperature.setText(carDataPackageInfo.getTemperature() + "℃");
        tvCurrent.setText(carDataPackageInfo.getCurrent() + "A");
        speedProgress.setProgress(carDataPackageInfo.getSpeed(), carDataPackageInfo.getTemperature(), carDataPackageInfo.getCurrent());
        powerProgress.setProgress(carDataPackageInfo.getBattery());
        tvPower.setText(carDataPackageInfo.getBattery() + "%");
        // Strictly greater: with a danger speed of 30, a speed of 31 raises the warning and a
        // speed of 30 clears it.
        if (carDataPackageInfo.getSpeed() > carDataPackageInfo.getDangerSpeed()) {
            if (!inDangerSpeed) {
                inDangerSpeed = true;
                initDangerSpeed();
            }
        } else {
            if (inDangerSpeed) {
                inDangerSpeed = false;
                initDangerSpeed();
            }
        }
        try {
            // A mode outside 1 to 3 gives an index out of bounds, for example mode 0 gives index
            // -1. The exception is caught, so the previous label and background stay.
            tvRideMode.setText(rideModes[carDataPackageInfo.getRideMode() - 1]);
            layoutRide.setBackgroundResource(rideModesRes[carDataPackageInfo.getRideMode() - 1]);
        } catch (Exception e) {
            // unknown ride mode values are ignored
        }
        initCarType(carDataPackageInfo);
    }

    /**
     * Looks up the model by the packet's hardware version code and shows "UNKNOWN" when no entry
     * matches.
     */
    private void initCarType(CarDataPackageInfo carDataPackageInfo) {
        String hardwareVersionCode = carDataPackageInfo.getHardwareVersionCode();
        CarBaseInfo carInfoByHardVersion = CarDataManager.getInstance().getCarInfoByHardVersion(hardwareVersionCode);
        String carTypeName = carInfoByHardVersion == null ? "UNKNOWN" : carInfoByHardVersion.getName();
        tvCarType.setText(carTypeName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the visibility rule from BtManager's current mode, so the right control shows
        // on resume without waiting for the next EBNotifyCmdMode.
        boolean strCmdMode = BtManager.getInstance().isStrCmdMode();
        layoutCloseIn10.setVisibility(strCmdMode ? View.GONE : View.VISIBLE);
        layoutRide.setVisibility(strCmdMode ? View.VISIBLE : View.GONE);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnitChanged(OnUnitChangedEvent event) {
        // Refreshes only the unit label; the speed number updates with the next data packet.
        tvSpeedUnit.setText(UnitManager.getInstance().getCurrentSpeedUnit());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEBNotifyCmdMode(EBNotifyCmdMode cmdMode) {
        // Same rule as onResume: string-command mode shows the ride-mode control and hides
        // close-in-10, and the other mode does the reverse.
        layoutCloseIn10.setVisibility(cmdMode.strCmdMode ? View.GONE : View.VISIBLE);
        layoutRide.setVisibility(cmdMode.strCmdMode ? View.VISIBLE : View.GONE);
    }
}

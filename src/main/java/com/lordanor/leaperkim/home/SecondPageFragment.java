/*
 * A fragment that shows a live dashboard for the connected device, driven entirely by EventBus
 * events delivered on the main thread. It registers for events when the view is inflated and
 * unregisters when the view is destroyed. Data packets refresh the battery, mileage, current,
 * voltage, temperature and power labels. Separate events update this ride's maximum speed and
 * maximum current. A connect event loads the stored all-time maximum speed for the connection
 * address and starts a one-second ticker that refreshes duration labels and saves the total; a
 * disconnect event stops it.
 */
package com.lordanor.leaperkim.home;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lordanor.leaperkim.R;
import com.lordanor.leaperkim.bean.CarDataPackageInfo;
import com.lordanor.leaperkim.bean.ConnectSuccEvent;
import com.lordanor.leaperkim.bean.DataUpdateEvent;
import com.lordanor.leaperkim.bean.MaxCurrentUpdateEvent;
import com.lordanor.leaperkim.bean.MaxSpeedUpdateEvent;
import com.lordanor.leaperkim.bean.OnUnitChangedEvent;
import com.lordanor.leaperkim.utils.AppDataManager;
import com.lordanor.leaperkim.utils.BtManager;
import com.lordanor.leaperkim.utils.UnitManager;
import com.lordanor.leaperkim.utils.Util;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SecondPageFragment extends Fragment {

    private TextView tvPower, tvBattery, tvChargeMode, tvSingleMileage, tvTotalMileage, tvStopSpeed, tvDangerSpeed, tvMaxSpeedOfDevice, tvMaxSpeedThisTime, tvShutDownTime, tvCurrent, tvVoltage, tvBiosTemperature, tvDurationOfThisTime, tvElectricMachineryCurrent, tvBatteryTemp, tvTotalTime, tvMaxCurrent;
    private View root;
    /**
     * The single ticker subscription, shared by startCountDown, the disconnect branch and
     * onDestroyView so that at most one ticker is alive at a time.
     */
    private Disposable disposable;
    private String[] rideModes;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is kept because initView looks up every label on it after onViewCreated.
        root = inflater.inflate(R.layout.frag_second, container, false);
        EventBus.getDefault().register(this);
        return root;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }


    private void initView() {
        rideModes = getResources().getStringArray(R.array.ride_mode);
        tvPower = root.findViewById(R.id.tv_power);
        tvBattery = root.findViewById(R.id.tv_battery);
        tvChargeMode = root.findViewById(R.id.tv_charge_mode);
        tvSingleMileage = root.findViewById(R.id.tv_single_mileage);
        tvTotalMileage = root.findViewById(R.id.tv_total_mileage);
        tvStopSpeed = root.findViewById(R.id.tv_stop_speed);
        tvDangerSpeed = root.findViewById(R.id.tv_danger_speed);
        tvMaxSpeedOfDevice = root.findViewById(R.id.tv_max_speed);
        tvMaxSpeedThisTime = root.findViewById(R.id.tv_max_speed_this_time);
        tvShutDownTime = root.findViewById(R.id.tv_shut_down_time);
        tvCurrent = root.findViewById(R.id.tv_current);
        tvVoltage = root.findViewById(R.id.tv_voltage);
        tvBiosTemperature = root.findViewById(R.id.tv_bios_temperature);
        tvDurationOfThisTime = root.findViewById(R.id.tv_current_time);
        tvElectricMachineryCurrent = root.findViewById(R.id.tv_electric_machinery_current);
        tvBatteryTemp = root.findViewById(R.id.tv_battery_temp);
        tvTotalTime = root.findViewById(R.id.tv_total_time);
        tvMaxCurrent = root.findViewById(R.id.tv_max_current);
        // Until the first max-speed and max-current events arrive, these labels show zero, with
        // speed formatted in the current unit.
        tvMaxSpeedThisTime.setText(UnitManager.getInstance().getShowSpeed(0F));
        tvMaxCurrent.setText("0.0A");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Stops the ticker so that it does not keep writing to labels of a view that has been torn
        // down.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @SuppressLint("SetTextI18n")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataReceive(DataUpdateEvent dataUpdateEvent) {
        // Drops packets while detached or with no connection address, so late data cannot
        // overwrite the screen after a disconnect.
        if (!isAdded() || BtManager.getInstance().getConnectAddress() == null) {
            return;
        }

        CarDataPackageInfo carDataPackageInfo = dataUpdateEvent.getCarDataPackageInfo();

        tvBattery.setText(carDataPackageInfo.getBattery() + "%");
        // The battery label is blue above 20 percent and red at 20 or below; for example, 21 shows
        // blue and 20 shows red.
        tvBattery.setTextColor(Color.parseColor(carDataPackageInfo.getBattery() > 20 ? "#009DFF" : "#FF6666"));
        tvChargeMode.setText(carDataPackageInfo.isCharging() ? R.string.charging : R.string.uncharge);
        // Meter counts are divided by 1000 before UnitManager formats them as distance in the
        // chosen unit.
        tvSingleMileage.setText(UnitManager.getInstance().getShowMiles(Util.div(carDataPackageInfo.getShortMeter(), 1000F, 1)));
        tvTotalMileage.setText(UnitManager.getInstance().getShowMiles(Util.div(carDataPackageInfo.getTotalMeter(), 1000F, 1)));
        tvStopSpeed.setText(UnitManager.getInstance().getShowSpeed(carDataPackageInfo.getStopSpeed()));
        tvDangerSpeed.setText(UnitManager.getInstance().getShowSpeed(carDataPackageInfo.getDangerSpeed()));
        // The cast truncates toward zero, so 12.9 shows as "12s".
        tvShutDownTime.setText((int) carDataPackageInfo.getShutDownTime() + "s");
        tvCurrent.setText(carDataPackageInfo.getCurrent() + "A");
        // The current, temperature and power thresholds are inclusive: 60 A, 80 degrees and 3000 W
        // still show blue, and anything above turns red.
        tvCurrent.setTextColor(Color.parseColor(carDataPackageInfo.getCurrent() <= 60 ? "#009DFF" : "#FF6666"));
        tvVoltage.setText(carDataPackageInfo.getVoltage() + "V");
        tvBiosTemperature.setText(carDataPackageInfo.getTemperature() + "℃");
        tvBiosTemperature.setTextColor(Color.parseColor(carDataPackageInfo.getTemperature() <= 80 ? "#009DFF" : "#FF6666"));
        tvElectricMachineryCurrent.setText(carDataPackageInfo.getMechineCurrent() + "A");
        tvPower.setText(carDataPackageInfo.getPower() + "W");
        tvPower.setTextColor(Color.parseColor(carDataPackageInfo.getPower() <= 3000 ? "#009DFF" : "#FF6666"));

        // 111: normal; 100, 101, 110: too hot; anything else: unknown
        switch (carDataPackageInfo.getBatteryTempMode()) {
            case 111:
                tvBatteryTemp.setText(getString(R.string.battery_temp_normal));
                tvBatteryTemp.setTextColor(Color.parseColor("#009DFF"));
                break;
            case 100:
            case 101:
            case 110:
                tvBatteryTemp.setText(getString(R.string.battery_temp_high));
                tvBatteryTemp.setTextColor(Color.parseColor("#FF6666"));
                break;
            default:
                tvBatteryTemp.setTextColor(Color.parseColor("#009DFF"));
                tvBatteryTemp.setText("-");
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMaxSpeedUpdate(MaxSpeedUpdateEvent event) {
        if (!isAdded() || BtManager.getInstance().getConnectAddress() == null) {
            return;
        }
        // This ride's maximum is shown as the event reports it, with no comparison.
        tvMaxSpeedThisTime.setText(UnitManager.getInstance().getShowSpeed(event.speed));
        // The all-time maximum is stored per connection address and replaced only when strictly
        // exceeded; with 30 stored, an event of 32 updates both label and storage, while an event
        // of 30 changes nothing.
        float myMaxSpeed = AppDataManager.getInstance().getFloat("KEY_MAX_SPEED_" + BtManager.getInstance().getConnectAddress());
        if (event.speed > myMaxSpeed) {
            tvMaxSpeedOfDevice.setText(UnitManager.getInstance().getShowSpeed(event.speed));
            AppDataManager.getInstance().setData("KEY_MAX_SPEED_" + BtManager.getInstance().getConnectAddress(), event.speed);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMaxCurrentUpdate(MaxCurrentUpdateEvent event) {
        if (!isAdded() || BtManager.getInstance().getConnectAddress() == null) {
            return;
        }
        // The raw value is shown with an "A" suffix and no unit conversion.
        tvMaxCurrent.setText(event.current + "A");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGattConnect(ConnectSuccEvent event) {
        // Unlike the other handlers, this one has no isAdded or address check, and it reacts to
        // both connect and disconnect.
        if (event.isConnect()) {
            //读取历史最高速度
            float myMaxSpeed = AppDataManager.getInstance().getFloat("KEY_MAX_SPEED_" + BtManager.getInstance().getConnectAddress());
            tvMaxSpeedOfDevice.setText(UnitManager.getInstance().getShowSpeed(myMaxSpeed));
            startCountDown();
        } else {
            //停止计时
            if (disposable != null && !disposable.isDisposed()) {
                // The ticker stops on disconnect, so both duration labels freeze at their last
                // values.
                disposable.dispose();
            }
        }
    }

    /**
     * Any running ticker is disposed before a new one is created, so repeated connect events never
     * stack several tickers that would each call tik every second.
     */
    private void startCountDown() {
        // Ticks start at once (initial delay 0) and every second after, delivered on the main
        // thread so the handler can touch the TextViews; this handle is what onDestroyView, the
        // disconnect branch and a later connect dispose.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(aLong -> {
                })
                .subscribe(aLong -> {
                    // tik is called before the durations are read, so each tick's labels reflect
                    // whatever state it just advanced.
                    BtManager.getInstance().tik();
                    tvDurationOfThisTime.setText(Util.millSecondConvertHourMinSecond(BtManager.getInstance().getCurrentDuration()));
                    tvTotalTime.setText(Util.millSecondConvertHourMinSecond(BtManager.getInstance().getHistoryDuration()));
                    //每十秒存一次数据
                    if (aLong % 10 == 0) {
                        // The tick count starts at 0, so the total is saved on the first tick and
                        // then at ticks 10, 20 and so on; a disconnect between saves loses up to
                        // nine seconds of unsaved total.
                        AppDataManager.getInstance().setData("KEY_TOTAL_DURATION_" + BtManager.getInstance().getConnectAddress(),
                                BtManager.getInstance().getHistoryDuration());
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnitChanged(OnUnitChangedEvent event) {
        if (!isAdded() || BtManager.getInstance().getConnectAddress() == null) {
            return;
        }
        // On a unit change, both maxima are re-formatted from their numeric sources rather than
        // from the label text: this ride's from BtManager and the all-time value from storage.
        tvMaxSpeedThisTime.setText(UnitManager.getInstance().getShowSpeed(BtManager.getInstance().getMyMaxSpeedThisTime()));
        //读取历史最高速度
        float myMaxSpeed = AppDataManager.getInstance().getFloat("KEY_MAX_SPEED_" + BtManager.getInstance().getConnectAddress());
        tvMaxSpeedOfDevice.setText(UnitManager.getInstance().getShowSpeed(myMaxSpeed));
    }

}

/*
 * Shows one battery pack's data, left or right as chosen by the newInstance argument, taken from
 * EBBatteryDataChange events on the default EventBus. onDataReceive keeps only events whose bean
 * side matches and stores that bean. initData then fills the totals, power, six temperatures, max
 * and min cell voltage with their 1-based positions, and refreshes a three-column grid of every
 * cell voltage. The subscription lasts from onCreateView to onDestroyView, and events are handled
 * on the main thread, where the text views are touched.
 */
package com.lordanor.leaperkim.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lordanor.leaperkim.R;
import com.lordanor.leaperkim.bean.BatteryGroupBean;
import com.lordanor.leaperkim.bean.EBBatteryDataChange;
import com.lordanor.leaperkim.utils.Util;
import com.lordanor.leaperkim.viewtools.recyclerview.CommRecyclerViewAdapter;
import com.lordanor.leaperkim.viewtools.recyclerview.CommRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BatteryGroupFragment extends Fragment {
    private final static String EXT_LEFT = "EXT_LEFT";
    private View root;
    private RecyclerView recyclerView;
    private boolean left;
    private MyAdapter myAdapter;
    private TextView tvVol, tvCurrent, tvPower, tvMaxDiff, tvAverage, tvTemp1, tvTemp2, tvTemp3, tvTemp4,
            tvTemp5, tvTemp6, tvMaxVol, tvMinVol, tvMaxVolIndex, tvMinVolIndex;
    /**
     * This same list instance is handed to the adapter. initData refills it in place and notifies
     * the adapter, so the list must not be replaced with a new object.
     */
    private List<Float> list = new ArrayList<>();
    private BatteryGroupBean batteryGroupBean;

    public static BatteryGroupFragment newInstance(boolean left) {
        Bundle args = new Bundle();
        args.putBoolean(EXT_LEFT, left);
        BatteryGroupFragment fragment = new BatteryGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when the fragment was built through newInstance;
        // building it directly makes this throw.
        left = getArguments().getBoolean(EXT_LEFT);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.layout_battery_detail, container, false);
        EventBus.getDefault().register(this);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvVol = root.findViewById(R.id.tv_voltage);
        tvCurrent = root.findViewById(R.id.tv_current);
        tvPower = root.findViewById(R.id.tv_power);
        tvMaxDiff = root.findViewById(R.id.tv_max_diff);
        tvAverage = root.findViewById(R.id.tv_average);

        tvMaxVol = root.findViewById(R.id.tv_max_vol);
        tvMinVol = root.findViewById(R.id.tv_min_vol);
        tvMaxVolIndex = root.findViewById(R.id.tv_index_max);
        tvMinVolIndex = root.findViewById(R.id.tv_index_min);
        tvTemp1 = root.findViewById(R.id.tv_temp1);
        tvTemp2 = root.findViewById(R.id.tv_temp2);
        tvTemp3 = root.findViewById(R.id.tv_temp3);
        tvTemp4 = root.findViewById(R.id.tv_temp4);
        tvTemp5 = root.findViewById(R.id.tv_temp5);
        tvTemp6 = root.findViewById(R.id.tv_temp6);
        recyclerView = root.findViewById(R.id.recyclerview);
        // Three columns per row, so 36 voltages fill 12 rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3, OrientationHelper.VERTICAL, false));
    }

    private void initData() {
        // Nothing is shown until the first event for this side arrives.
        if (batteryGroupBean == null) return;
        tvVol.setText(Util.getFormatFloat(batteryGroupBean.getTotalVol(), 1) + "V");
        tvCurrent.setText(batteryGroupBean.getCurrent() + "A");
        tvPower.setText(Util.getFormatFloat(Util.mul(batteryGroupBean.getTotalVol(), batteryGroupBean.getCurrent()), 1) + "W");
        tvMaxDiff.setText(Util.getFormatFloat(batteryGroupBean.getMaxMinusMinVol(), 3) + "V");
        tvAverage.setText(Util.getFormatFloat(batteryGroupBean.getAverageVol(), 3) + "V");
        // getTemp0To6 must return at least six entries, or these lookups throw
        // ArrayIndexOutOfBoundsException.
        tvTemp1.setText(batteryGroupBean.getTemp0To6()[0] + "℃");
        tvTemp2.setText(batteryGroupBean.getTemp0To6()[1] + "℃");
        tvTemp3.setText(batteryGroupBean.getTemp0To6()[2] + "℃");
        tvTemp4.setText(batteryGroupBean.getTemp0To6()[3] + "℃");
        tvTemp5.setText(batteryGroupBean.getTemp0To6()[4] + "℃");
        tvTemp6.setText(batteryGroupBean.getTemp0To6()[5] + "℃");
        tvMaxVol.setText(Util.getFormatFloat(batteryGroupBean.getMaxVol(), 3) + "V");
        tvMinVol.setText(Util.getFormatFloat(batteryGroupBean.getMinVol(), 3) + "V");
        // "01" stays as the label when both max and min are 0, because the search below is
        // skipped.
        String maxIndex = "01";
        String minIndex = "01";
        if (batteryGroupBean.getMaxVol() != 0 || batteryGroupBean.getMinVol() != 0) {
            // The loop never breaks and compares floats with exact ==, so on ties the last match
            // wins. If cells 3 and 7 both equal the max, the label is "07".
            for (int i = 0; i < batteryGroupBean.getVol1To36().length; i++) {
                if (batteryGroupBean.getVol1To36()[i] == batteryGroupBean.getMaxVol()) {
                    maxIndex = getShowIndex(i);
                }
                if (batteryGroupBean.getVol1To36()[i] == batteryGroupBean.getMinVol()) {
                    minIndex = getShowIndex(i);
                }
            }
        }
        tvMaxVolIndex.setText(maxIndex);
        tvMinVolIndex.setText(minIndex);
        // Any exception from the list conversion or adapter setup is dropped. If it happens after
        // clear(), the grid keeps its old rows until the next notify.
        try {
            list.clear();
            list.addAll(Util.arrToList(batteryGroupBean.getVol1To36()));
            // The adapter is created on the first data and then only notified, because it already
            // holds the list.
            if (myAdapter == null) {
                myAdapter = new MyAdapter(getActivity(), list, R.layout.item_single_battery);
                recyclerView.setAdapter(myAdapter);
            } else {
                myAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Turns a 0-based position into a 1-based label padded to two digits: 0 → "01", 8 → "09", 9 →
     * "10".
     */
    private String getShowIndex(int position) {
        if (position + 1 < 10) {
            return "0" + (position + 1);
        } else {
            return "" + (position + 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataReceive(EBBatteryDataChange change) {
        // Both children receive every event, and each one keeps only its own side's bean.
        if (change.batteryGroupBean.isLeft() == left) {
            batteryGroupBean = change.batteryGroupBean;
            initData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView, so a recreated view can register again.
        // EventBus rejects registering the same subscriber twice.
        EventBus.getDefault().unregister(this);
    }

    private class MyAdapter extends CommRecyclerViewAdapter<Float> {
        public MyAdapter(Context context, List<Float> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void convert(CommRecyclerViewHolder holder, Float item) {
            // The label comes from the adapter position, which is the cell's index in list.
            holder.setText(R.id.tv_index, getShowIndex(holder.getAdapterPosition()));
            TextView tv = (TextView) holder.getView(R.id.tv_voltage);
            tv.setText(Util.div(item, 1, 3) + "V");
            // batteryGroupBean is non-null here, since the adapter exists only after initData has
            // run with a stored bean, and the bean is never cleared.
            if (item == 0 && batteryGroupBean.getMaxVol() == 0 && batteryGroupBean.getMinVol() == 0) {
                tv.setTextColor(getResources().getColor(R.color.green));
            } else if (item == batteryGroupBean.getMaxVol()) {
                tv.setTextColor(getResources().getColor(R.color.green));
            } else if (item == batteryGroupBean.getMinVol()) {
                tv.setTextColor(getResources().getColor(R.color.green));
            } else {
                tv.setTextColor(getResources().getColor(R.color.green));
            }
        }
    }

}

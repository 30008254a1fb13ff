/*
 * Shows two BatteryGroupFragment children: one built for the left side in frame1 and one for the
 * right side in frame2. A RadioGroup picks which frame is visible by switching the frames between
 * VISIBLE and GONE. Both children stay attached and keep their views, so each keeps receiving its
 * own side's data while hidden. The chosen side is saved under "isLeftChecked" in
 * onSaveInstanceState and reapplied in onViewCreated.
 */
package com.lordanor.leaperkim.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lordanor.leaperkim.R;

public class BatteryDetailFragment extends Fragment {
    private View root;
    private RadioGroup radioGroup;
    private FrameLayout frameLayout,frameLayout2;
    private BatteryGroupFragment batteryGroupFragmentLeft,batteryGroupFragmentRight;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root=inflater.inflate(R.layout.layout_battery, container, false);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        radioGroup=root.findViewById(R.id.layout_top);
        frameLayout=root.findViewById(R.id.frame1);
        frameLayout2=root.findViewById(R.id.frame2);
        FragmentManager childFragmentManager = getChildFragmentManager();
        // Children that the manager restored with a recreated activity are kept, not added again.
        if (batteryGroupFragmentLeft==null){
            batteryGroupFragmentLeft=(BatteryGroupFragment) childFragmentManager.findFragmentById(R.id.frame1);
        }
        if (batteryGroupFragmentRight==null){
            batteryGroupFragmentRight=(BatteryGroupFragment) childFragmentManager.findFragmentById(R.id.frame2);
        }
        // New children are created only when none were found. Each is added in its own
        // transaction, and commit() applies it asynchronously.
        if (batteryGroupFragmentLeft==null){
            batteryGroupFragmentLeft=BatteryGroupFragment.newInstance(true);
            FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.frame1, batteryGroupFragmentLeft);
            fragmentTransaction.commit();
        }
        if (batteryGroupFragmentRight==null){
            batteryGroupFragmentRight=BatteryGroupFragment.newInstance(false);
            FragmentTransaction fragmentTransaction2 = childFragmentManager.beginTransaction();
            fragmentTransaction2.add(R.id.frame2, batteryGroupFragmentRight);
            fragmentTransaction2.commit();
        }
        // The default of true means a missing key leaves the left side showing. The listener is
        // not attached yet at this point, so visibility is switched explicitly instead of relying
        // on radioGroup.check to trigger it.
        if (savedInstanceState!=null){
            boolean isLeft=savedInstanceState.getBoolean("isLeftChecked",true);
            if (!isLeft){
                changeFragment(false);
                radioGroup.check(R.id.radio_right);
            }
        }

        /*RadioGroup的监听*/
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId==R.id.radio_left){
                changeFragment(true);
            }else if (checkedId==R.id.radio_right){
                changeFragment(false);
            }
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores true only when the left button is checked. If no button is checked, the id is -1
        // and false is stored, so the right side is shown after restore.
        outState.putBoolean("isLeftChecked",radioGroup.getCheckedRadioButtonId()==R.id.radio_left);
    }

    /**
     * Keeps exactly one frame on screen. GONE also removes the hidden frame from layout, so the
     * visible one takes the space.
     */
    private void changeFragment(boolean showLeft){
        frameLayout.setVisibility(showLeft?View.VISIBLE:View.GONE);
        frameLayout2.setVisibility(showLeft?View.GONE:View.VISIBLE);
    }
}

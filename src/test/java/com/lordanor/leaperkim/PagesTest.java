package com.lordanor.leaperkim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lordanor.leaperkim.bean.ConnectSuccEvent;
import com.lordanor.leaperkim.home.BatteryDetailFragment;
import com.lordanor.leaperkim.home.SecondPageFragment;
import com.lordanor.leaperkim.stubs.WheelStub;
import com.lordanor.leaperkim.utils.AppDataManager;
import com.lordanor.leaperkim.utils.BtManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

/**
 * Jobs 7 and 8: the second page and the battery page.
 */
public class PagesTest extends AppTestBase {

    @Test
    public void secondPageShowsTheWheelsValuesAndKeepsTheRecordPerAddress() throws Exception {
        launch();
        WheelStub wheel = newWheel();
        // The stub writes speed ×10, and each distance as two 16-bit words. So 70000 m shows as
        // 70.0km and 1234500 m as 1234.5km.
        wheel.speed = 25.5f;
        wheel.tripMeters = 70000;
        wheel.totalMeters = 1234500;
        wheel.chargeMode = 1;
        wheel.shutDownTime = 30;
        wheel.motorCurrent = 12.5f;
        wheel.output = 4000;
        // 101 gives the "Too hot" label; the stub's default is 111.
        wheel.batteryTempState = 101;
        connect(wheel);
        View second = page(SecondPageFragment.class);
        // The ride timer starts on connect, so the shown time is still under ten seconds.
        await(() -> text(second, R.id.tv_current_time).startsWith("00:00:0"));
        assertEquals("Charging", text(second, R.id.tv_charge_mode));
        assertEquals("70.0km", text(second, R.id.tv_single_mileage));
        assertEquals("1234.5km", text(second, R.id.tv_total_mileage));
        assertEquals("30s", text(second, R.id.tv_shut_down_time));
        assertEquals("84.0V", text(second, R.id.tv_voltage));
        assertEquals("12.5A", text(second, R.id.tv_electric_machinery_current));
        assertEquals("5.0A", text(second, R.id.tv_current));
        // 420.0W equals the 84.0V default voltage times the 5.0A current.
        assertEquals("420.0W", text(second, R.id.tv_power));
        assertEquals("Too hot", text(second, R.id.tv_battery_temp));
        assertEquals("25.5kph", text(second, R.id.tv_max_speed_this_time));
        assertEquals("25.5kph", text(second, R.id.tv_max_speed));
        assertEquals("5.0A", text(second, R.id.tv_max_current));
        // Both records are stored under keys that end in the wheel's address.
        assertEquals(25.5f, AppDataManager.getInstance().getFloat("KEY_MAX_SPEED_00:11:22:33:44:55"), 0.001);
        assertTrue(AppDataManager.getInstance().getLong("KEY_TOTAL_DURATION_00:11:22:33:44:55") > 0);

        wheel.dropLink();
        settle();
        // A second address starts its own records: its maximum speed is 9.9 although 25.5 was
        // stored for the first address.
        WheelStub other = new WheelStub("LK2002", "00:11:22:33:44:77", -65);
        other.speed = 9.9f;
        other.motorCurrent = 5.0f;
        connect(other);
        View again = page(SecondPageFragment.class);
        assertEquals("9.9kph", text(again, R.id.tv_max_speed_this_time));
        assertEquals("9.9kph", text(again, R.id.tv_max_speed));
        assertEquals("2.0A", text(again, R.id.tv_max_current));
        assertEquals(9.9f, AppDataManager.getInstance().getFloat("KEY_MAX_SPEED_00:11:22:33:44:77"), 0.001);

        // A second connect notice while riding leaves one ride timer, a tick at once and one a second.
        long start = System.nanoTime();
        // A second timer would make the duration grow about two seconds per second. That breaks
        // the bound of elapsed whole seconds plus one, counted in milliseconds.
        EventBus.getDefault().post(new ConnectSuccEvent(true));
        long before = BtManager.getInstance().getCurrentDuration();
        Thread.sleep(2000);
        settle();
        long seconds = (System.nanoTime() - start) / 1_000_000_000L;
        assertTrue(BtManager.getInstance().getCurrentDuration() - before <= (seconds + 1) * 1000);
    }

    @Test
    public void binaryModeAddsTheBatteryPageOnceWithBothPacks() {
        launch();
        WheelStub wheel = newWheel();
        wheel.binary = true;
        connect(wheel);
        // Cells rise by 0.001 V from 3.9 V. Index 7 is raised to 4.1 V and index 20 lowered to 3.5
        // V, so they become the maximum and minimum, shown one-based as 08 and 21.
        float[] cells = new float[36];
        for (int i = 0; i < 36; i++) {
            cells[i] = 3.9f + i / 1000f;
        }
        cells[7] = 4.1f;
        cells[20] = 3.5f;
        // Angle 1.5, left current 2.0 and right current 3.0, each sent ×100.
        wheel.sendAngleAndCurrents(1.5f, 2.0f, 3.0f);
        // The left pack's last temperature, -26, goes out as -2600 in a 16-bit two's complement
        // word, so the shown -26.0℃ checks signed reading.
        wheel.sendPack(true, cells, new float[]{21, 22, 23, 24, 25, -26});
        wheel.sendPack(false, cells, new float[]{31, 32, 33, 34, 35, 36});
        wheel.sendPackage();
        settle();
        ViewPager pager = main.findViewById(R.id.viewpage);
        // Binary mode gives the pager three pages, with the third dot shown.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(shown(main.findViewById(R.id.view_dot_3)));

        View battery = page(BatteryDetailFragment.class);
        View left = battery.findViewById(R.id.frame1);
        View right = battery.findViewById(R.id.frame2);
        assertEquals("2.0A", text(left, R.id.tv_current));
        assertEquals("-26.0℃", text(left, R.id.tv_temp6));
        assertEquals("4.1V", text(left, R.id.tv_max_vol));
        assertEquals("08", text(left, R.id.tv_index_max));
        assertEquals("3.5V", text(left, R.id.tv_min_vol));
        assertEquals("21", text(left, R.id.tv_index_min));
        assertEquals(36, ((RecyclerView) left.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals("3.0A", text(right, R.id.tv_current));
        assertEquals("36.0℃", text(right, R.id.tv_temp6));

        wheel.dropLink();
        settle();
        // A second binary wheel must not add the battery page again.
        connect(new WheelStub("LK2002", "00:11:22:33:44:77", -65) {{ binary = true; }});
        assertEquals(3, pager.getAdapter().getCount());

        // A recreated activity takes back the packs that its fragments restore.
        mainController.recreate();
        main = mainController.get();
        settle();
        // get fails the test if no battery fragment was restored.
        Fragment restored = main.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof BatteryDetailFragment).findFirst().get();
        // Two children, one per pack.
        assertEquals(2, restored.getChildFragmentManager().getFragments().size());
    }
}

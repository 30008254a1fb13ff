package com.lordanor.leaperkim.setting.control;

import com.lordanor.leaperkim.BaseActivity;

/**
 * 低电量提醒
 */
public class LowPowerSettingActivity extends BaseActivity {
}

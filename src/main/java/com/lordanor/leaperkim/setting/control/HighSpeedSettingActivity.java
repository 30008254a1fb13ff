package com.lordanor.leaperkim.setting.control;

import com.lordanor.leaperkim.BaseActivity;

/**
 * 是否启用高速模式
 */
public class HighSpeedSettingActivity extends BaseActivity {
}

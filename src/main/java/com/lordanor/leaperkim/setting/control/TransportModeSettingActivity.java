package com.lordanor.leaperkim.setting.control;

import com.lordanor.leaperkim.BaseActivity;

/**
 * 启用搬运模式
 */
public class TransportModeSettingActivity extends BaseActivity {
}

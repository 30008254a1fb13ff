/*
 * Shows a check mark beside the current language, Chinese or English, and switches language after
 * a confirmation when the user taps the row of the other language; tapping the row of the language
 * already in use does nothing.
 */
package com.lordanor.leaperkim.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lordanor.leaperkim.BaseActivity;
import com.lordanor.leaperkim.R;
import com.lordanor.leaperkim.utils.LanguageManager;
import com.lordanor.leaperkim.view.CommonDialogManager;

public class LanguageActivity extends BaseActivity {

    ImageView imgEnCheck;
    ImageView imgZhCheck;
    View layoutEn, layoutZh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_language);
        imgEnCheck = findViewById(R.id.img_en_select);
        imgZhCheck = findViewById(R.id.img_zh_select);

        layoutEn = findViewById(R.id.layout_en);
        layoutZh = findViewById(R.id.layout_zh);
        // Exactly one mark is visible: the Chinese one when isZHLanguage is true, the English one
        // otherwise.
        imgEnCheck.setVisibility(LanguageManager.isZHLanguage() ? View.GONE : View.VISIBLE);
        imgZhCheck.setVisibility(LanguageManager.isZHLanguage() ? View.VISIBLE : View.GONE);
        layoutEn.setOnClickListener(view -> {
            if (LanguageManager.isZHLanguage()) {
                CommonDialogManager.showAlert(this, getString(R.string.switch_language_confirm), (dialogInterface, i) -> {
                    // The tapped row's view tag, cast to String, is what LanguageManager receives
                    // as the language to switch to.
                    changeLanguage((String) view.getTag());
                }, (dialogInterface, i) -> {

                });
            }
        });
        layoutZh.setOnClickListener(view -> {
            if (!LanguageManager.isZHLanguage()) {
                CommonDialogManager.showAlert(this, getString(R.string.switch_language_confirm), (dialogInterface, i) -> {
                    changeLanguage((String) view.getTag());
                }, (dialogInterface, i) -> {

                });
            }
        });
        findViewById(R.id.img_back).setOnClickListener(view -> {
            finish();
        });
    }

    private void changeLanguage(String tag) {
        LanguageManager.switchLanguage(LanguageActivity.this, tag);
    }
}

/*
 * Reads the vehicle's event log over Bluetooth, shows the records in a list and exports them to a
 * text file shared through the system chooser. Either read button sends the read command and
 * clears both the local list and BtManager's single list. Records then arrive through
 * onReceiveLog, which ignores them until a record with index 1 starts a run and finishes at the
 * end marker, adding each kept record to both lists. Because the single list outlives this screen,
 * onCreate reloads it when the screen is reopened. isMode33, taken from the event or the first
 * cached record, selects the end marker, the progress display and which extra column is shown and
 * exported.
 */
package com.lordanor.leaperkim.setting;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordanor.leaperkim.BaseActivity;
import com.lordanor.leaperkim.MyApplication;
import com.lordanor.leaperkim.R;
import com.lordanor.leaperkim.bean.EBReceiveLogInfo;
import com.lordanor.leaperkim.bean.LogItemInfo;
import com.lordanor.leaperkim.utils.BtManager;
import com.lordanor.leaperkim.utils.UnitManager;
import com.lordanor.leaperkim.utils.Util;
import com.lordanor.leaperkim.viewtools.recyclerview.CommRecyclerViewAdapter;
import com.lordanor.leaperkim.viewtools.recyclerview.CommRecyclerViewHolder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LogUploadActivity extends BaseActivity {
    /**
     * Records shown and exported; the adapter is built on this same list object, so it is cleared
     * and appended in place and never replaced.
     */
    private List<LogItemInfo> list = new ArrayList<>();
    TextView tvRefresh, tvGetLog;
    View layoutContent;
    RecyclerView recyclerView;
    ImageView imgLoading;
    ImageView imgUpload;
    private TextView tvHeadHint;
    private LogAdapter logAdapter;
    private View layoutLoading;
    private ProgressDialog progressDialog;
    private Disposable disposable;
    /**
     * False from each read request until a record with index 1 arrives; records before that are
     * dropped, and the end marker finishes the read only once this is true.
     */
    private boolean hasReceiiveFirstThisClick;
    /**
     * Picks the log format: in mode 33 the end marker is index 4095 and a percentage is shown,
     * otherwise the marker is 0xFF.
     */
    private boolean isMode33;
    private TextView tvProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_upload_log);
        tvRefresh = findViewById(R.id.tv_refresh);
        tvGetLog = findViewById(R.id.tv_get_log);
        layoutContent = findViewById(R.id.layout_logs);
        recyclerView = findViewById(R.id.recyclerview);
        imgLoading = findViewById(R.id.img_loading);
        imgUpload = findViewById(R.id.img_upload);
        tvHeadHint = findViewById(R.id.tv_head_hint);
        layoutLoading = findViewById(R.id.layout_loading);
        tvProgress = findViewById(R.id.tv_progress);

        findViewById(R.id.img_back).setOnClickListener(v -> finish());
        // Clearing the shared single list as well keeps a reopened screen from showing records of
        // an earlier read alongside the new ones.
        tvRefresh.setOnClickListener(v -> {
            showloading();
            tvRefresh.setVisibility(View.GONE);
            BtManager.getInstance().sendBytesData(BtManager.CMD_READ_LOG);
            BtManager.getInstance().setReceivingLog(true);
            list.clear();
            logAdapter.notifyDataSetChanged();
            hasReceiiveFirstThisClick = false;
            BtManager.getInstance().getSingleList().clear();
            imgUpload.setVisibility(View.GONE);
        });
        imgUpload.setOnClickListener(v -> {
            uploadLog();
        });
        // Same read sequence as refresh, also revealing the list area for the first read.
        tvGetLog.setOnClickListener(v -> {
            tvGetLog.setVisibility(View.GONE);
            tvRefresh.setVisibility(View.GONE);
            layoutContent.setVisibility(View.VISIBLE);
            showloading();
            BtManager.getInstance().sendBytesData(BtManager.CMD_READ_LOG);
            BtManager.getInstance().setReceivingLog(true);
            list.clear();
            logAdapter.notifyDataSetChanged();
            hasReceiiveFirstThisClick = false;
            BtManager.getInstance().getSingleList().clear();
            imgUpload.setVisibility(View.GONE);
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(logAdapter = new LogAdapter(this, list, R.layout.item_log));

        // Ticks at once and then every second on the main thread, refreshing the header while a
        // device is selected; the meter total is divided by 1000 through Util.div before
        // UnitManager formats it, so 12300 meters gives 12.3. Disposed in onDestroy.
        disposable = Observable.interval(0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe(aLong -> {
                if (BtManager.getInstance().getSelectDevice() != null) {
                    tvHeadHint.setText(BtManager.getInstance().getSelectDevice().getName() + "\t\t\t\t"
                            + Util.formatTime(System.currentTimeMillis()) + "\n"
                            + "app:V1.4.1\t\tsoftware:" + BtManager.getInstance().getCarDataPackageInfo().getFullVersionCode() + "\t\tODO:"
                            + UnitManager.getInstance().getShowMiles(Util.div(BtManager.getInstance().getCarDataPackageInfo().getTotalMeter(), 1000.0F, 1)));
                }

        });
        // A non-empty single list means a previous read is still held in BtManager, so it is shown
        // straight away with refresh and upload offered; the first cached record decides isMode33.
        if (BtManager.getInstance().getSingleList() != null && BtManager.getInstance().getSingleList().size() > 0) {
            if (BtManager.getInstance().getSingleList().get(0).isCmd33()) {
                isMode33 = true;
            }
            tvGetLog.setVisibility(View.GONE);
            tvRefresh.setVisibility(View.VISIBLE);
            layoutContent.setVisibility(View.VISIBLE);
            list.addAll(BtManager.getInstance().getSingleList());
            logAdapter.notifyDataSetChanged();
            imgUpload.setVisibility(View.VISIBLE);
        }
    }

    private void showloading() {
        layoutLoading.setVisibility(View.VISIBLE);
        imgLoading.setVisibility(View.VISIBLE);
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
        imgLoading.startAnimation(rotate);
    }


    private void dissmissLoading() {
        // Progress text is reset so the next read starts from 0%.
        tvProgress.setText("0%");
        layoutLoading.setVisibility(View.GONE);
        imgLoading.clearAnimation();
        imgLoading.setVisibility(View.GONE);

    }

    private void showloadingDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(LogUploadActivity.this, "", getString(R.string.loading), true, false);
        } else {
            progressDialog.show();
        }
    }


    private void dissmissLoadingDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void uploadLog() {
        // An empty list produces a toast and no file.
        if (list == null || list.size() == 0) {
            MyApplication.showToast("log empty");
            return;
        }
        showloadingDialog();
        new Thread(() -> {
            File dir = getExternalCacheDir();
            // The file goes in the app's external cache directory, named from the current time in
            // seconds.
            File myCaptureFile = new File(dir, "log_" + Util.formatTimeLogName(System.currentTimeMillis() / 1000) + ".txt");
            try {

                if (!myCaptureFile.exists()) {
                    myCaptureFile.createNewFile();
                }
                // Opening with append false truncates any earlier content before the header line
                // is written.
                FileWriter fileWriter = new FileWriter(myCaptureFile, false);
                // The wheel may have disconnected since the logs were read; its name is then left out.
                fileWriter.write(BtManager.getInstance().getSelectDeviceName() + "\t"
                        + Util.formatTime(System.currentTimeMillis()) + "\n"
                        + "app:V1.4.1  " + " software:" + BtManager.getInstance().getCarDataPackageInfo().getFullVersionCode() + "   " +
                        "ODO:" + UnitManager.getInstance().getShowMiles(Util.div(BtManager.getInstance().getCarDataPackageInfo().getTotalMeter(), 1000.0F, 1)) + "\n");
                fileWriter.close();
                // Reopened in append mode so each record follows the header as one line: index,
                // time, content and the extra column chosen by isMode33, separated by four spaces.
                FileWriter fileWriter2 = new FileWriter(myCaptureFile, true);
                for (LogItemInfo logItemInfo : list) {
                    fileWriter2.write(logItemInfo.getShowIndex() + "    " + logItemInfo.getShowTimeWithoutN() + "    " + logItemInfo.getShowContent() + "    " + (isMode33 ? logItemInfo.getShowExtraMode33() : logItemInfo.getShowExtra()) + "\n");
                }
                fileWriter2.close();

                // Sharing runs on the UI thread once the file has been fully written and closed.
                runOnUiThread(() -> {
                    dissmissLoadingDialog();
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    // The FileProvider authority must match the one declared for the app; the URI
                    // is set both as ClipData and as EXTRA_STREAM with
                    // FLAG_GRANT_READ_URI_PERMISSION so the chosen app can read the file.
                    Uri fileUri = FileProvider.getUriForFile(LogUploadActivity.this, "com.lordanor.leaperkim.fileprovider", myCaptureFile);
                    sendIntent.setClipData(ClipData.newRawUri("", fileUri));
                    sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(sendIntent, "选择分享方式"));
                });
            } catch (IOException e) {
                dissmissLoadingDialog();
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Binds one record per row; the extra column follows isMode33, as in the exported file.
     */
    private class LogAdapter extends CommRecyclerViewAdapter<LogItemInfo> {

        public LogAdapter(Context context, List<LogItemInfo> list, int itemLayoutId) {
            super(context, list, itemLayoutId);
        }

        @Override
        public void convert(CommRecyclerViewHolder holder, LogItemInfo item) {
            holder.setText(R.id.tv_index, item.getShowIndex());
            holder.setText(R.id.tv_content, item.getShowContent());
            holder.setText(R.id.tv_extra, isMode33 ? item.getShowExtraMode33() : item.getShowExtra());
            holder.setText(R.id.tv_time, item.getShowTime());
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Clears the receiving-log flag that both read buttons set, so a read left unfinished does
        // not stay flagged after the screen closes.
        BtManager.getInstance().setReceivingLog(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveLog(EBReceiveLogInfo logInfo) {
        if (logInfo.getLogItemInfos() == null || logInfo.getLogItemInfos().size() == 0) {
            return;
        }
        for (LogItemInfo item : logInfo.getLogItemInfos()) {
            // The end marker is never listed; it finishes the read only when a run has started: it
            // stops the spinner and the receiving flag and offers refresh and upload.
            if (isMode33 && item.getIndex() == 4095) {
                if (hasReceiiveFirstThisClick) {
                    dissmissLoading();
                    BtManager.getInstance().setReceivingLog(false);
                    tvRefresh.setVisibility(View.VISIBLE);
                    imgUpload.setVisibility(View.VISIBLE);
                }
                continue;
            } else if (!isMode33 && item.getIndex() == 0xFF) {
                if (hasReceiiveFirstThisClick) {
                    dissmissLoading();
                    BtManager.getInstance().setReceivingLog(false);
                    tvRefresh.setVisibility(View.VISIBLE);
                    imgUpload.setVisibility(View.VISIBLE);
                }
                continue;
            } else if (item.getIndex() == 1) {
                hasReceiiveFirstThisClick = true;
                isMode33 = logInfo.isLogMode33();
            }
            if (hasReceiiveFirstThisClick) {
                list.add(item);
                logAdapter.notifyDataSetChanged();
                if (isMode33) {
                    // Integer percentage of records received: index 37 of 200 gives 3700 / 200 =
                    // 18%.
                    tvProgress.setText(item.getIndex() * 100 / item.getTotalLogNum() + "%");
                }
                // Each kept record also goes to the shared single list so the screen can be
                // rebuilt when reopened.
                BtManager.getInstance().getSingleList().add(item);
            }
        }
    }
}

/*
 * Shows a styled alert dialog while skipping any Context that is null or an Activity that is
 * finishing or destroyed. The showAlert overloads fill in defaults and funnel into the
 * ten-argument version, which packs everything into a CommonDialogParam through its Builder. That
 * version then calls the param-based overload, which constructs and shows a new CommonDialog on
 * each call. CommonDialog sets up its whole layout in the constructor: an optional title icon,
 * either a custom view or title and content text, and one or two buttons chosen by whether a
 * cancel listener exists. It also sets dismiss and cancel behaviour. When asked to, it watches the
 * host Activity for the soft keyboard, so a touch outside the dialog first closes the keyboard
 * instead of cancelling the dialog.
 */
package com.lordanor.leaperkim.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.leaperkim.MyApplication;
import com.lordanor.leaperkim.R;
import com.lordanor.leaperkim.utils.Util;

public class CommonDialogManager {


    public static void showAlert(Context context, String content) {
        showAlert(context, content, null, null);
    }

    public static void showAlert(Context context, String content, DialogInterface.OnClickListener onOkListener, DialogInterface.OnClickListener onCancelListener) {
        showAlert(context, (String) null, content, onOkListener, onCancelListener);
    }

    /**
     * 设置确定和取消按钮文字
     *
     * @param onOkListener     确定监听
     * @param onCancelListener 取消监听
     * @param okText           确定按钮文字
     * @param cancelText       取消按钮文字
     */
    public static void showAlert(Context context, String content, DialogInterface.OnClickListener onOkListener, DialogInterface.OnClickListener onCancelListener, String okText, String cancelText) {
        showAlert(context, null, content, onOkListener, onCancelListener, okText, cancelText);
    }

    /**
     * 带有标题的
     *
     * @param title            标题
     * @param onOkListener     确定监听
     * @param onCancelListener 取消监听
     */
    public static void showAlert(Context context, String title, String content, DialogInterface.OnClickListener onOkListener, DialogInterface.OnClickListener onCancelListener) {
        showAlert(context, title, content, onOkListener, onCancelListener, null, null);
    }

    /**
     * 带有标题的
     * 设置确定和取消按钮文字
     *
     * @param title            标题
     * @param onOkListener     确定监听
     * @param onCancelListener 取消监听
     * @param okText           确定按钮文字
     * @param cancelText       取消按钮文字
     */
    public static void showAlert(Context context, String title, String content, DialogInterface.OnClickListener onOkListener, DialogInterface.OnClickListener onCancelListener, String okText, String cancelText) {
        showAlert(context, title, content, onOkListener, onCancelListener, okText, cancelText, true, true);
    }

    /**
     * 带有标题的
     * 设置确定和取消按钮文字
     *
     * @param title                标题
     * @param onOkListener         确定监听
     * @param onCancelListener     取消监听
     * @param okText               确定按钮文字
     * @param cancelText           取消按钮文字
     */
    public static void showAlert(Context context, String title, String content, DialogInterface.OnClickListener onOkListener, DialogInterface.OnClickListener onCancelListener, String okText, String cancelText, boolean ableToCancelOutside, boolean cancelAble) {
        // Every String-based overload ends here, passing a null custom view.
        showAlert(context, title, content, null, onOkListener, onCancelListener, okText, cancelText, ableToCancelOutside, cancelAble);
    }

    /**
     * 使用自定义view
     */
    public static void showAlert(Context context, View view, DialogInterface.OnClickListener onOkListener, DialogInterface.OnClickListener onCancelListener, String okText, String cancelText) {
        // The custom-view overloads pass a null title and content. CommonDialog ignores those
        // anyway whenever a view is supplied.
        showAlert(context, null, null, view, onOkListener, onCancelListener, okText, cancelText, true, true);
    }

    public static void showAlert(Context context, View view, DialogInterface.OnClickListener onOkListener, DialogInterface.OnClickListener onCancelListener, String okText, String cancelText, boolean ableToCancelOutside, boolean cancelAble) {
        showAlert(context, null, null, view, onOkListener, onCancelListener, okText, cancelText, ableToCancelOutside, cancelAble);
    }

    /**
     * 带有标题的
     * 设置确定和取消按钮文字
     *
     * @param title                标题
     * @param onOkListener         确定监听
     * @param onCancelListener     取消监听
     * @param okText               确定按钮文字
     * @param cancelText           取消按钮文字
     */
    public static void showAlert(Context context, String title, String content, View view, DialogInterface.OnClickListener onOkListener, DialogInterface.OnClickListener onCancelListener, String okText, String cancelText, boolean ableToCancelOutside, boolean cancelAble) {
        // A dialog cannot obtain a window from a finishing or destroyed Activity, so the call
        // returns silently. Non-Activity contexts pass these checks.
        if (context == null) {
            return;
        }
        if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
            return;
        }
        if ((context instanceof Activity) && ((Activity) context).isDestroyed()) {
            return;
        }
        // The text arguments are stored as given. Null button texts are replaced with
        // string-resource defaults later, in CommonDialog.
        CommonDialogParam commonDialogParam = new CommonDialogParam(
                new CommonDialogParam.Builder()
                        .context(context)
                        .title(title)
                        .content(content)
                        .view(view)
                        .onOkListener(onOkListener)
                        .onCancelListener(onCancelListener)
                        .buttonOk(okText)
                        .buttonCancel(cancelText)
                        .ableToCancelOutside(ableToCancelOutside)
                        .cancelAble(cancelAble)
        );
        showAlert(context, commonDialogParam);
    }

    public static void showAlert(Context context, CommonDialogParam commonDialogParam) {
        if (context == null) {
            return;
        }
        if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
            return;
        }
        if ((context instanceof Activity) && ((Activity) context).isDestroyed()) {
            return;
        }
        // A fresh dialog is created for every call, and no reference to it is kept here.
        new CommonDialog(commonDialogParam).show();
    }

    /**
     * The context is read from the built param, so the same finishing and destroyed checks apply
     * to it.
     */
    public static void showAlert(CommonDialogParam.Builder builder) {
        CommonDialogParam commonDialogParam = builder.build();
        if (commonDialogParam.getContext() == null) {
            return;
        }
        if ((commonDialogParam.getContext() instanceof Activity) && ((Activity) commonDialogParam.getContext()).isFinishing()) {
            return;
        }
        if ((commonDialogParam.getContext() instanceof Activity) && ((Activity) commonDialogParam.getContext()).isDestroyed()) {
            return;
        }
        new CommonDialog(commonDialogParam).show();
    }


    /**
     * Holds no state beyond the keyboard-watching fields. The constructor reads everything from
     * the param, and its fields are accessed directly.
     */
    public static class CommonDialog extends Dialog {
        /**
         * Copied from the param. When true, and an Activity is present, it turns on keyboard
         * tracking and the touch interception in dispatchTouchEvent.
         */
        private boolean hideSoftKeyboardFirstWhenCancel = false;
        /**
         * Null when the context is not an Activity. In that case the keyboard observer is never
         * registered.
         */
        private final Activity activity;
        private ViewTreeObserver.OnGlobalLayoutListener forSoftKeyboardVisibilityObserver;
        /**
         * Only the global layout observer sets this to true, and that observer exists only when
         * activity is non-null. So dispatchTouchEvent never reaches activity while it is null.
         */
        private boolean isKeyboardShowing;

        public CommonDialog(final CommonDialogParam commonDialogParam) {
            // The layout must be set before the findViewById calls below, or they return null.
            super(commonDialogParam.context, R.style.common_dialog);
            setContentView(R.layout.dialog_common);
            final String content = commonDialogParam.content == null ? "" : commonDialogParam.content;

            LinearLayout content_wrap = findViewById(R.id.content_wrap);
            TextView contentView = findViewById(R.id.content);
            TextView btLeft = findViewById(R.id.left_button);
            TextView btRight = findViewById(R.id.right_button);
            TextView btCenter = findViewById(R.id.full_button);
            TextView titleView = findViewById(R.id.title);
            View btDiver = findViewById(R.id.diver);
            LinearLayout content_layout=findViewById(R.id.content_layout);
            View bottomDivider = findViewById(R.id.bottom_divider);
            ImageView icon_title=findViewById(R.id.icon_title);
            // These casts require content_layout to sit in a FrameLayout and bottom_divider in a
            // LinearLayout in dialog_common.
            FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams)content_layout.getLayoutParams();
            LinearLayout.LayoutParams bottomLayoutParams=(LinearLayout.LayoutParams)bottomDivider.getLayoutParams();
            // The icon appears only when the flag is set and the resource id is non-zero.
            // Otherwise it is hidden, content_layout gets bg_round_white, and the margins are set
            // to 0.
            if(commonDialogParam.hasIconTitle&&commonDialogParam.resIconTitle!=0){
                icon_title.setVisibility(View.VISIBLE);
                icon_title.setImageResource(commonDialogParam.resIconTitle);
                layoutParams.topMargin=Util.dpToPx(35);
                bottomLayoutParams.leftMargin=Util.dpToPx(2);
                bottomLayoutParams.rightMargin=Util.dpToPx(2);
            }else {
                icon_title.setVisibility(View.GONE);
                content_layout.setBackgroundResource(R.drawable.bg_round_white);
                layoutParams.topMargin=0;
                bottomLayoutParams.leftMargin=0;
                bottomLayoutParams.rightMargin=0;
            }
            // A custom view replaces every child of content_wrap. The title and content text views
            // are then gone, and the title and content arguments have no effect.
            if (commonDialogParam.view != null) {
                content_wrap.removeAllViews();
                content_wrap.addView(commonDialogParam.view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                // An empty or null title hides the title view and centres the content. A real
                // title puts the content at the top.
                if (TextUtils.isEmpty(commonDialogParam.title)) {
                    titleView.setVisibility(View.GONE);
                    contentView.setGravity(Gravity.CENTER);
                } else {
                    titleView.setText(commonDialogParam.title);
                    titleView.setVisibility(View.VISIBLE);
                    contentView.setGravity(Gravity.TOP | Gravity.CENTER);
                }
                contentView.setText(content);
            }

            // The cancel listener alone picks the button layout. If it is null, one full-width
            // button shows okText. Otherwise a left cancel button and a right ok button appear
            // with a divider between them.
            if (commonDialogParam.onCancelListener == null) {
                btRight.setVisibility(View.GONE);
                btLeft.setVisibility(View.GONE);
                btDiver.setVisibility(View.GONE);
                btCenter.setVisibility(View.VISIBLE);
            } else {
                btRight.setVisibility(View.VISIBLE);
                btLeft.setVisibility(View.VISIBLE);
                btDiver.setVisibility(View.VISIBLE);
                btCenter.setVisibility(View.GONE);
            }

            // Defaults are read through the application instance rather than the dialog's context.
            String cancelText = commonDialogParam.buttonCancel == null ? MyApplication.getInst().getString(R.string.cancel) : commonDialogParam.buttonCancel;
            String okText = commonDialogParam.buttonOk == null ? MyApplication.getInst().getString(R.string.sure) : (commonDialogParam.buttonOk);
            btLeft.setText(cancelText);
            btRight.setText(okText);
            btCenter.setText(okText);
            // Each button passes this dialog and 1 as the which argument to its listener if one is
            // set, then always dismisses.
            btCenter.setOnClickListener((v)-> {
                if (commonDialogParam.onOkListener != null) {
                    commonDialogParam.onOkListener.onClick(this, 1);
                }
                dismiss();
            });
            btLeft.setOnClickListener((v)-> {
                if (commonDialogParam.onCancelListener != null) {
                    commonDialogParam.onCancelListener.onClick(this, 1);
                }
                dismiss();
            });
            btRight.setOnClickListener((v)-> {
                if (commonDialogParam.onOkListener != null) {
                    commonDialogParam.onOkListener.onClick(this, 1);
                }
                dismiss();
            });
            // This listener is installed here, so a caller that later calls setOnDismissListener
            // replaces it and the manager listener is no longer notified.
            setOnDismissListener((content1)->{
                if (commonDialogParam.iCommonDialogManagerListener != null) {
                    commonDialogParam.iCommonDialogManagerListener.dismiss();
                }
            });
            // One setting governs touches outside the window and the other governs the back key.
            setCanceledOnTouchOutside(commonDialogParam.ableToCancelOutside);
            setCancelable(commonDialogParam.cancelAble);
            // A transparent window background lets the layout's own drawables, such as
            // bg_round_white, set the visible shape.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Runs inside the constructor after the views are configured but before show, so the
            // callback can still adjust the dialog.
            if (commonDialogParam.getiCommonDialogCreatedListener() != null) {
                commonDialogParam.getiCommonDialogCreatedListener().onCreated(this);
            }
            // Keyboard monitoring needs both an Activity and the flag. It watches the Activity's
            // decor view, not the dialog's.
            activity = commonDialogParam.getContext() instanceof Activity ? (Activity) commonDialogParam.getContext() : null;
            this.hideSoftKeyboardFirstWhenCancel = commonDialogParam.isHideSoftKeyboardFirstWhenCancel();
            if (activity != null) {
                if (isHideSoftKeyboardFirstWhenCancel()) {
                    monitorSoftKeyboardVisibility(activity.getWindow().getDecorView());
                }
            }
        }

        public boolean isHideSoftKeyboardFirstWhenCancel() {
            return hideSoftKeyboardFirstWhenCancel;
        }

        /**
         * Keeps isKeyboardShowing in step with the host window's visible frame on every global
         * layout pass.
         */
        private void monitorSoftKeyboardVisibility(final View contentView) {
            if (contentView == null) {
                return;
            }
            forSoftKeyboardVisibilityObserver = ()-> {
                if (contentView == null) {
                    return;
                }
                Rect r = new Rect();
                contentView.getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = contentView.getRootView().getHeight();
                // The keyboard counts as shown when more than 15% of the root height lies below
                // the visible frame. For example, with a root of 2000 px and a visible bottom of
                // 1200, the difference of 800 exceeds 300.
                int heightDifference = screenHeight - r.bottom;
                if (heightDifference > screenHeight * 0.15) {
                    /**
                     * 软键盘已弹出,做相应处理
                     */
                    if (!isKeyboardShowing) {
                        isKeyboardShowing = true;
                    }
                } else {
                    /**
                     * 软键盘未弹出,做相应处理
                     */
                    if (isKeyboardShowing) {
                        isKeyboardShowing = false;
                    }
                }
            };
            // Registration is posted to the decor view's message queue, so the observer is added
            // on a later loop pass rather than during construction.
            contentView.post(()-> {
                contentView.getViewTreeObserver().addOnGlobalLayoutListener(forSoftKeyboardVisibilityObserver);
            });
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // A touch outside the decor view's hit rect, while the keyboard is up and an EditText
            // has focus, only hides the keyboard. Returning true consumes that touch, so the
            // outside-touch cancel does not fire until a later touch.
            if (isHideSoftKeyboardFirstWhenCancel()) {
                Rect dialogRect = new Rect();
                getWindow().getDecorView().getHitRect(dialogRect);
                if (!dialogRect.contains((int) ev.getX(), (int) ev.getY())) {
                    View focusView = getCurrentFocus();
                    if (isKeyboardShowing && focusView instanceof EditText) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        return true;
                    }
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        @Override
        public void show() {
            super.show();
        }

        @Override
        public void dismiss() {
            // The listener is removed from the same Activity decor view it was registered on. This
            // runs before super.dismiss so the observer stops tracking once the dialog closes.
            if (activity != null && forSoftKeyboardVisibilityObserver != null) {
                activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(forSoftKeyboardVisibilityObserver);
            }
            super.dismiss();
        }
    }

    /**
     * Called once from the CommonDialog constructor, with the dialog, after its views are set up.
     */
    public interface ICommonDialogCreatedListener {
        void onCreated(Dialog dialog);
    }

    /**
     * Called from the dialog's dismiss listener, after it closes.
     */
    public interface ICommonDialogManagerListener {
        void dismiss();
    }

}

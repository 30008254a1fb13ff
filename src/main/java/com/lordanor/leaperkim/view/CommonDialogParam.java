/*
 * Carries every setting of a common dialog from a fluent Builder into one mutable holder: texts,
 * button labels, click listeners, a custom view, cancel flags, icon options and two
 * CommonDialogManager callbacks. Callers chain Builder setters and call build(). The constructor
 * then copies each builder value through the matching setter. Readers use the getters or, within
 * the package, the fields directly. No value is checked or defaulted on the way, so anything never
 * set on the builder arrives as null, false or 0.
 */
package com.lordanor.leaperkim.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class CommonDialogParam {
    /**
     * Package-private, so classes in this package can read these fields without the getters; each
     * stays null unless the builder supplied a value.
     */
    String title = null;
    String content = null;
    String buttonOk = null;
    String buttonCancel = null;
    DialogInterface.OnClickListener onCancelListener = null;
    DialogInterface.OnClickListener onOkListener = null;
    View view = null;
    CommonDialogManager.ICommonDialogCreatedListener iCommonDialogCreatedListener;
    CommonDialogManager.ICommonDialogManagerListener iCommonDialogManagerListener;
    /**
     * These true initializers never survive construction. The only constructor overwrites them
     * from the builder, whose booleans start false, so both end up false unless
     * ableToCancelOutside(true) and cancelAble(true) are called.
     */
    boolean ableToCancelOutside = true;
    boolean cancelAble = true;
    boolean hasIconTitle = false;
    boolean hideSoftKeyboardFirstWhenCancel = false;
    Context context;
    /**
     * Stays 0 unless resIconTitle() is called on the builder; it is set independently of
     * hasIconTitle.
     */
    int resIconTitle;

    /**
     * Copies the builder field by field; order does not matter since each setter only assigns. The
     * context, view and listeners are shared by reference with the builder, so a builder reused
     * for a second build() hands the same objects to both params.
     */
    public CommonDialogParam(Builder builder) {
        setContext(builder.context);
        setTitle(builder.title);
        setContent(builder.content);
        setButtonOk(builder.buttonOk);
        setButtonCancel(builder.buttonCancel);
        setOnCancelListener(builder.onCancelListener);
        setOnOkListener(builder.onOkListener);
        setView(builder.view);
        setAbleToCancelOutside(builder.ableToCancelOutside);
        setCancelAble(builder.cancelAble);
        setHideSoftKeyboardFirstWhenCancel(builder.hideSoftKeyboardFirstWhenCancel);
        // The builder keeps this flag as iconTitle, set through its hasIconTitle(boolean) method.
        setHasIconTitle(builder.iconTitle);
        setResIconTitle(builder.resIconTitle);
        setiCommonDialogCreatedListener(builder.iCommonDialogCreatedListener);
        setiCommonDialogManagerListener(builder.iCommonDialogManagerListener);
    }

    public void setiCommonDialogCreatedListener(CommonDialogManager.ICommonDialogCreatedListener iCommonDialogCreatedListener) {
        this.iCommonDialogCreatedListener = iCommonDialogCreatedListener;
    }

    public CommonDialogManager.ICommonDialogCreatedListener getiCommonDialogCreatedListener() {
        return iCommonDialogCreatedListener;
    }

    public CommonDialogManager.ICommonDialogManagerListener getiCommonDialogManagerListener() {
        return iCommonDialogManagerListener;
    }

    public void setiCommonDialogManagerListener(CommonDialogManager.ICommonDialogManagerListener iCommonDialogManagerListener) {
        this.iCommonDialogManagerListener = iCommonDialogManagerListener;
    }

    public Context getContext() {
        return context;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getButtonOk() {
        return buttonOk;
    }

    public String getButtonCancel() {
        return buttonCancel;
    }

    public DialogInterface.OnClickListener getOnCancelListener() {
        return onCancelListener;
    }

    public DialogInterface.OnClickListener getOnOkListener() {
        return onOkListener;
    }

    public View getView() {
        return view;
    }

    public boolean isAbleToCancelOutside() {
        return ableToCancelOutside;
    }

    public boolean isCancelAble() {
        return cancelAble;
    }

    /**
     * Reports the hasIconTitle field under a name without the "has".
     */
    public boolean isIconTitle() {
        return hasIconTitle;
    }

    public void setHasIconTitle(boolean hasIconTitle) {
        this.hasIconTitle = hasIconTitle;
    }

    public void setResIconTitle(int resIconTitle) {
        this.resIconTitle = resIconTitle;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setButtonOk(String buttonOk) {
        this.buttonOk = buttonOk;
    }

    public void setButtonCancel(String buttonCancel) {
        this.buttonCancel = buttonCancel;
    }

    public void setOnCancelListener(DialogInterface.OnClickListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public void setOnOkListener(DialogInterface.OnClickListener onOkListener) {
        this.onOkListener = onOkListener;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setAbleToCancelOutside(boolean ableToCancelOutside) {
        this.ableToCancelOutside = ableToCancelOutside;
    }

    public void setCancelAble(boolean cancelAble) {
        this.cancelAble = cancelAble;
    }

    public void setHideSoftKeyboardFirstWhenCancel(boolean hideSoftKeyboardFirstWhenCancel) {
        this.hideSoftKeyboardFirstWhenCancel = hideSoftKeyboardFirstWhenCancel;
    }

    public boolean isHideSoftKeyboardFirstWhenCancel() {
        return hideSoftKeyboardFirstWhenCancel;
    }

    /**
     * Every setter stores one value and returns this, so calls can be chained in any order and
     * repeated, with the last call winning. Nothing is required before build().
     */
    public static final class Builder {

        private Context context;
        private String title;
        private String content;
        private String buttonOk;
        private String buttonCancel;
        private DialogInterface.OnClickListener onCancelListener;
        private DialogInterface.OnClickListener onOkListener;
        private View view;
        private CommonDialogManager.ICommonDialogCreatedListener iCommonDialogCreatedListener;
        private CommonDialogManager.ICommonDialogManagerListener iCommonDialogManagerListener;
        /**
         * These primitives start false and 0, and those defaults pass straight into the param when
         * not set.
         */
        private boolean ableToCancelOutside;
        private boolean cancelAble;
        private boolean hideSoftKeyboardFirstWhenCancel;
        private boolean iconTitle;
        private int resIconTitle;

        public Builder() {

        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder buttonOk(String buttonOk) {
            this.buttonOk = buttonOk;
            return this;
        }

        public Builder buttonCancel(String buttonCancel) {
            this.buttonCancel = buttonCancel;
            return this;
        }

        public Builder onCancelListener(DialogInterface.OnClickListener onCancelListener) {
            this.onCancelListener = onCancelListener;
            return this;
        }

        public Builder onOkListener(DialogInterface.OnClickListener onOkListener) {
            this.onOkListener = onOkListener;
            return this;
        }

        /**
         * Stores the created listener under a shorter method name than the field it fills.
         */
        public Builder onCreatedListener(CommonDialogManager.ICommonDialogCreatedListener iCommonDialogCreatedListener) {
            this.iCommonDialogCreatedListener = iCommonDialogCreatedListener;
            return this;
        }

        public Builder view(View view) {
            this.view = view;
            return this;
        }

        public Builder ableToCancelOutside(boolean ableToCancelOutside) {
            this.ableToCancelOutside = ableToCancelOutside;
            return this;
        }

        public Builder cancelAble(boolean cancelAble) {
            this.cancelAble = cancelAble;
            return this;
        }


        public Builder hideSoftKeyboardFirstWhenCancel(boolean hideSoftKeyboardFirstWhenCancel) {
            this.hideSoftKeyboardFirstWhenCancel = hideSoftKeyboardFirstWhenCancel;
            return this;
        }

        public Builder hasIconTitle(boolean hasIconTitle) {
            this.iconTitle = hasIconTitle;
            return this;
        }

        public Builder resIconTitle(int resource) {
            this.resIconTitle = resource;
            return this;
        }

        public Builder iCommonDialogManagerListener(CommonDialogManager.ICommonDialogManagerListener iCommonDialogManagerListener) {
            this.iCommonDialogManagerListener = iCommonDialogManagerListener;
            return this;
        }

        /**
         * Each call makes a new param from the builder's current values. Later changes to the
         * builder do not alter earlier params' strings or primitives, though object references
         * stay shared.
         */
        public CommonDialogParam build() {
            return new CommonDialogParam(this);
        }

    }
}

package com.velravik.video.tip;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The spinning wait dialog. One is shown at a time: getDialog() returns the one made last until
 * it is dismissed.
 */
public class LoadingDialog extends Dialog {

    private static LoadingDialog sDialog;

    private LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
    }

    /** A new wait dialog, in place of one still showing. */
    public static synchronized LoadingDialog createDefault(Context context) {
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        sDialog = new LoadingDialog(context);
        return sDialog;
    }

    public static synchronized LoadingDialog getDialog() {
        return sDialog;
    }

    @Override
    public void dismiss() {
        synchronized (LoadingDialog.class) {
            if (sDialog == this) {
                sDialog = null;
            }
        }
        if (isShowing()) {
            super.dismiss();
        }
    }
}

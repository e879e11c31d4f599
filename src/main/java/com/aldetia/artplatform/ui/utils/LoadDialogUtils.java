/*
 * Builds dialogs without a title that cannot be cancelled, inflating them from two layouts. Each
 * dialog is shown at once and returned, so the caller owns it and must pass it to closeDialog
 * later. The progress dialog is updated from any thread through setProgress, which finds its bar
 * and label by id; its cancel button only forwards to the callback.
 */
package com.aldetia.artplatform.ui.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.exam.DownloadDialogCallback;

/** Loading and download-progress dialogs. */
public class LoadDialogUtils {

    /** Shows a loading dialog with the message; it cannot be cancelled. */
    public static Dialog createLoadingDialog(Context context, String msg) {
        View view = LayoutInflater.from(context).inflate(R.layout.core_dialog_loading, null);
        ((TextView) view.findViewById(R.id.core_loading_text)).setText(msg);
        return show(context, view);
    }

    /** Shows a download progress dialog whose cancel button calls back onDownloadCancelCallback. */
    public Dialog createProgressDialog(Context context, final DownloadDialogCallback callback) {
        View view = LayoutInflater.from(context).inflate(R.layout.core_dialog_progress, null);
        // The click does not dismiss the dialog; the callback has to call closeDialog if the
        // dialog should go away.
        view.findViewById(R.id.core_progress_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDownloadCancelCallback();
            }
        });
        return show(context, view);
    }

    /** Sets the percent on a progress dialog; any thread, null or dialogs without a bar are ignored. */
    public static void setProgress(Dialog dialog, final int percent) {
        // Returns early for null, or for a dialog without the progress bar, such as a loading
        // dialog.
        final ProgressBar bar = dialog == null ? null : dialog.findViewById(R.id.core_progress_bar);
        if (bar == null) {
            return;
        }
        final TextView text = dialog.findViewById(R.id.core_progress_text);
        // post runs the update on the bar's UI thread, so background download threads can call
        // this method directly.
        bar.post(new Runnable() {
            @Override
            public void run() {
                bar.setProgress(percent);
                text.setText(percent + "%");
            }
        });
    }

    /** Dismisses the dialog if it is showing; null is ignored. */
    public static void closeDialog(Dialog dialog) {
        // isShowing guards against dismissing twice or after the dialog was already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private static Dialog show(Context context, View view) {
        Dialog dialog = new Dialog(context);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Both the back key and outside taps are blocked, so only code can close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}

/*
 * Builds and returns dialogs without showing them, so callers must call show(). It offers two
 * non-cancelable loading dialogs that differ only in layout, each with its message in
 * id_tv_loadingmsg, plus a two-button confirmation alert.
 */
package apk.lib.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.widget.TextView;

import apk.lib.R;

public class DialogUtils {

    public static Dialog showLoadingDialog(Context context, String msg) {
        Dialog dialog = new AppCompatDialog(context, R.style.progress_dialog);
        dialog.setContentView(R.layout.progress_dialog_layout);
        dialog.setCancelable(false);
        // Clearing the window background leaves only the layout's own drawing visible around the
        // content.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msgHint = (TextView) dialog.findViewById(R.id.id_tv_loadingmsg);
        msgHint.setText(msg);
        return dialog;
    }

    public static Dialog showBlackLoadingDialog(Context context, String msg) {
        Dialog dialog = new AppCompatDialog(context,R.style.progress_dialog);
        dialog.setContentView(R.layout.progress_dialog_black_layout);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msgHint = (TextView) dialog.findViewById(R.id.id_tv_loadingmsg);
        msgHint.setText(msg);
        return dialog;
    }

    public static Dialog createToButtonDialog(Context context,
                                              String title,
                                              String message,
                                              String nagetiveBtnTitle,
                                              String postiveBtnTitle,
                                              DialogInterface.OnClickListener postiveListener) {
        AlertDialog.Builder builer = new AlertDialog.Builder(context) ;

        // A null negative listener means that button only closes the dialog; with
        // setCancelable(false) below, Back and outside taps cannot dismiss it.
        builer.setTitle(title).setMessage(message)
                .setNegativeButton(nagetiveBtnTitle, null)
                .setPositiveButton(postiveBtnTitle, postiveListener);

        AlertDialog dialog = builer.create();
        dialog.setCancelable(false);
        return dialog;

    }



}

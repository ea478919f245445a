/*
 * Builds a two-button alert that invites the user to register. The positive button calls
 * onAutoRegisterTapped on the host activity only when the activity implements IAutoLogin, and the
 * negative button just closes the dialog.
 */
package com.garvalix.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.evrorex.msidergisi.R;

/**
 * Asks a new guest user to register before reading or downloading; the register button hands on
 * to the host's onAutoRegisterTapped.
 */
public class AutoLogin extends DialogFragment {

    public interface IAutoLogin {
        void onAutoRegisterTapped();
    }

    public static AutoLogin newInstance() {
        return new AutoLogin();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.auto_login_message)
                .setPositiveButton(R.string.register, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The instanceof check lets any activity host the dialog; without the
                        // interface, register only closes it.
                        if (getActivity() instanceof IAutoLogin) {
                            ((IAutoLogin) getActivity()).onAutoRegisterTapped();
                        }
                    }
                })
                .setNegativeButton(R.string.not_now, null)
                .create();
    }
}

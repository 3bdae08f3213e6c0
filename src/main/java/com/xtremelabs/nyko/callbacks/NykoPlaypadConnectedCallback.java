/*
 * When the SDK reports a connected playpad, this callback records the controller type in
 * preferences, refreshes the controller screen if it is the current activity, and shows a success
 * dialog that cannot be cancelled. All of this is posted to the current activity's UI thread. If
 * no activity exists, the notification is ignored entirely, so the controller type is not saved
 * either.
 */
package com.xtremelabs.nyko.callbacks;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.xtremelabs.nyko.KeyRemapperDialogBuilder;
import com.xtremelabs.nyko.R;
import com.xtremelabs.nyko.common.NLog;
import com.xtremelabs.nyko.common.NykoPreferences;
import com.xtremelabs.nyko.constants.Constants;
import com.xtremelabs.nyko.ohandlers.ActivityHandler;
import com.xtremelabs.nyko.ohandlers.ServiceHandler;

public class NykoPlaypadConnectedCallback implements com.xtremelabs.nyko
.sdk.callbacks.NykoPlaypadConnectedCallback {

    @Override
    public void onPlaypadConnected(final int controllerType) {
        NLog.d("NykoPlaypadConnectedCallback: onPlaypadConnected" + controllerType);

        if (ActivityHandler.getActivity() != null) {
            ActivityHandler.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        NLog.d("NykoPlaypadConnectedCallback onPlaypadConnected Service Interface: " +
                                ServiceHandler.get().getServiceInterface());

                        // The type is saved before any dialog work, so it stays stored even if
                        // building or showing the dialog below throws.
                        NykoPreferences.saveInt(Constants.CONTROLLER_TYPE, controllerType);

                        // This is a reference comparison: the controller UI is updated only when
                        // the activity ActivityHandler reports is that same controller activity.
                        if (ActivityHandler.getActivity() == ActivityHandler.getControllerActivity()) {
                            ActivityHandler.getControllerActivity().handleConnectedControllerUI(controllerType);
                        }

                        KeyRemapperDialogBuilder builder = new KeyRemapperDialogBuilder(ActivityHandler.getActivity());

                        // Because the dialog is not cancelable, the user must press OK, and the
                        // empty listener relies on the button's default dismissal to close it.
                        builder.setMessage(R.string.dialog_connectSuccess)
                                .setCancelable(false)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                    }
                                });
                        AlertDialog alert = builder
                                .create();

                        alert.show();
                    }
                    catch (Exception e) {
                        // Exceptions are printed and swallowed so a failure here does not escape
                        // the posted runnable.
                        e.printStackTrace();
                    }

                }

            });
        }
    }

}

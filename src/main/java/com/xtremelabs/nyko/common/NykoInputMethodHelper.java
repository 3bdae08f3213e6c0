/*
 * Checks whether this app's own input method is the current keyboard, or at least enabled, and
 * uses dialogs to steer the user to the system input method picker or to the input method settings
 * screen. handleInputMethodWithPrompt is the entry point when the keyboard is needed, and
 * handleImeOnAppExit is the entry point when leaving. Both return right away; any dialog they
 * raise acts later, so a false result only means the user has been prompted. Every system service
 * and dialog is reached through the activity that ActivityHandler currently holds.
 */
package com.xtremelabs.nyko.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.xtremelabs.nyko.KeyRemapperDialogBuilder;
import com.xtremelabs.nyko.R;
import com.xtremelabs.nyko.ohandlers.ActivityHandler;

import java.util.List;

public class NykoInputMethodHelper {
    
    /**
     * Uses a substring match on the current input method text from Common, so any id that contains
     * the package string counts as selected.
     */
    private static boolean isNykoInputSelected() {
        boolean isNykoInputSelected = false;

        if (Common.getCurrentImeText().contains("com.xtremelabs.nyko"))
            isNykoInputSelected = true;
    
        return isNykoInputSelected; 
    }

    private static boolean isNykoImeEnabled() {
        boolean isNykoIMEEnabled = false;
        // The loop stops at the first enabled input method whose package equals the app package
        // exactly. An empty list leaves the result false.
        InputMethodManager m = (InputMethodManager) ActivityHandler.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> list = m.getEnabledInputMethodList();
        for (InputMethodInfo info : list) {
            NLog.d("Got enabled keyboard: " + info.getPackageName() + ", " + info.getServiceName() + ", " + info.getSettingsActivity() + ", " + info.getServiceInfo());
            if (info.getPackageName().equals("com.xtremelabs.nyko")) {
                isNykoIMEEnabled = true;
                break;
            }
        }
        return isNykoIMEEnabled;
    }

    public static void showInputMethodPicker() {
        InputMethodManager m = (InputMethodManager) ActivityHandler.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        m.showInputMethodPicker();
    }
    /**
     * NEW_TASK allows starting from a context that is not an activity. NO_HISTORY drops the
     * settings screen from the back stack once the user leaves it.
     */
    static void startInputMethodSettings(Context context) {
        Intent imeIntent = new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS);
        imeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        imeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        if (imeIntent != null) {
            context.startActivity(imeIntent);
        }               
    }

    /**
     * The dialog is built inside runOnUiThread, so this can be called from any thread. Because the
     * dialog cannot be cancelled, it goes away only through OK, which opens the system picker.
     */
    private static void showInputMethodPickerWithPrompt() {
        ActivityHandler.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                KeyRemapperDialogBuilder builder = new KeyRemapperDialogBuilder(ActivityHandler.getActivity());
                builder.setMessage(R.string.select_nyko_ime)
                       .setCancelable(false)
                       .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {                              
                            NykoInputMethodHelper.showInputMethodPicker();
                           }
                       });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    } 
    
    /**
     * Follows the same pattern as the picker prompt, but OK opens the input method settings so the
     * user can enable the keyboard first.
     */
    private static void startInputMethodSettingsWithPrompt() {
        ActivityHandler.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                KeyRemapperDialogBuilder builder = new KeyRemapperDialogBuilder(ActivityHandler.getActivity());
                builder.setMessage(R.string.enable_nyko_ime)
                       .setCancelable(false)
                       .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                            NykoInputMethodHelper.startInputMethodSettings(ActivityHandler.getActivity());
                           }
                       });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * There are three outcomes. If the keyboard is selected, the result is true. If it is enabled
     * but not selected, the picker prompt is shown. If it is not enabled, the settings prompt is
     * shown. The last two return false before the user acts, so callers must check again later.
     */
    public static boolean handleInputMethodWithPrompt() {
        boolean isNykoInputSelected = isNykoInputSelected();
        if (isNykoInputSelected) {
            return true;
        } else {
            boolean isNykoInputEnabled = isNykoImeEnabled();
            if (isNykoInputEnabled) {
                showInputMethodPickerWithPrompt();
            } else {
                startInputMethodSettingsWithPrompt();
            }
            return false;
        }
    } 
    
    /**
     * Returns true only when the keyboard is not selected. Otherwise it shows a dialog with two
     * choices: quit through Common.closeApp, or switch keyboards through the picker, and it
     * returns false. Unlike the prompts above, this dialog is built on the calling thread, so
     * callers should be on the UI thread.
     */
    public static boolean handleImeOnAppExit() {
        boolean canCloseIme = false;
        if (isNykoInputSelected()) {
            KeyRemapperDialogBuilder builder = new KeyRemapperDialogBuilder(ActivityHandler.getActivity());
            builder.setMessage(R.string.deselect_nyko_ime)
                   .setCancelable(false)
                   .setNegativeButton(R.string.dialog_quitApp, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                            Common.closeApp();
                       }
                   })
                   .setPositiveButton(R.string.dialog_showInputMethodPicker, new DialogInterface.OnClickListener() {                       
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           NykoInputMethodHelper.showInputMethodPicker();
                       }
                   });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            canCloseIme = true;
        }   
        return canCloseIme;
    }
    public static void dismissKeyboard() {
        InputMethodManager mgr = (InputMethodManager) ActivityHandler.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when no controller activity is registered, because its root view supplies
        // the window token.
        if (mgr == null ||  ActivityHandler.getControllerActivity() == null) return;

        // HIDE_NOT_ALWAYS hides the soft keyboard only if it was not forced open.
        mgr.hideSoftInputFromWindow(ActivityHandler.getControllerActivity().getRootView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // Moving focus to the root view takes it away from any text field, so the keyboard is not
        // asked for again.
        ActivityHandler.getControllerActivity().getRootView().requestFocus();        
    }
    
}

/*
 * Builds and shows every dialog of the app on the UI thread of whichever activity ActivityHandler
 * currently holds. Each call goes through runOnUiThread, so callers on any thread can use these
 * methods. Dialogs that are later dismissed or updated are kept in static fields, so a show
 * followed by a dismiss works across threads, and showing one again first dismisses the earlier
 * instance. Plain messages share one OK-only builder path and progress dialogs share another. The
 * two blocking questions hand the user's answer back to the waiting caller through a
 * SynchronousQueue.
 */
package com.xtremelabs.nyko.views;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.xtremelabs.nyko.KeyRemapperDialogBuilder;
import com.xtremelabs.nyko.R;
import com.xtremelabs.nyko.common.Common;
import com.xtremelabs.nyko.common.NLog;
import com.xtremelabs.nyko.ohandlers.ActivityHandler;

import java.util.concurrent.SynchronousQueue;

/**
 * The app's dialogs, shown over ActivityHandler.getActivity(). Any thread may call these: the
 * work is posted to the UI thread. The two questions block their (background) caller until the
 * user answers.
 */
public class DialogHandler {

	/**
	 * Each field holds the last instance shown, so a later dismiss or progress update can find it.
	 * Null means that dialog was never shown or has been cleared.
	 */
	private static ProgressDialog scanningDialog;
	private static ProgressDialog firmwareUpgradeDialog;
	private static ProgressDialog reprogramStartedDialog;
	private static Dialog existingBondDialog;
	private static Dialog controllerNotFoundDialog;
	private static Dialog errorMessageDialog;
	private static Dialog faqDialog;

	/**
	 * Runs the task at once when already on the main looper, so nested calls from inside another
	 * posted task execute synchronously and in order. Otherwise it posts the task to the current
	 * activity. With no activity the task is dropped after a log line.
	 */
	private static void runOnUiThread(Runnable task) {
		Activity activity = ActivityHandler.getActivity();
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else if (activity != null) {
			activity.runOnUiThread(task);
		} else {
			NLog.d("DialogHandler: no activity to show a dialog on");
		}
	}

	private static KeyRemapperDialogBuilder builder(int titleId, CharSequence message) {
		KeyRemapperDialogBuilder builder = new KeyRemapperDialogBuilder(ActivityHandler.getActivity());
		// A titleId of 0 means no title, as the clear-all question uses. The message is set as
		// given, so callers pass either resolved resource text or a raw string.
		if (titleId != 0) {
			builder.setTitle(titleId);
		}
		builder.setMessage(message);
		return builder;
	}

	private static String string(int id, Object... args) {
		// Resolves and formats a string resource against the current activity, so it must run
		// while ActivityHandler holds an activity.
		return ActivityHandler.getActivity().getString(id, args);
	}

	/** An information dialog with an OK button. */
	private static void showMessage(final int titleId, final int messageId, final Object... args) {
		runOnUiThread(new Runnable() {
			public void run() {
				// The string lookup and the dialog both happen inside the posted task, so both run
				// on the UI thread. The OK button has no listener, so pressing it only closes the
				// dialog.
				builder(titleId, string(messageId, args)).setPositiveButton(R.string.ok, null).show();
			}
		});
	}

	/**
	 * Creates and shows the dialog directly, so it must run on the UI thread. Every caller reaches
	 * it from inside a runOnUiThread task or a button listener.
	 */
	private static ProgressDialog progressDialog(int messageId, boolean horizontal) {
		ProgressDialog dialog = new ProgressDialog(ActivityHandler.getActivity());
		dialog.setMessage(string(messageId));
		dialog.setProgressStyle(horizontal ? ProgressDialog.STYLE_HORIZONTAL : ProgressDialog.STYLE_SPINNER);
		// Progress uses a 0 to 100 scale, so updateFirmwareUpdateProgress(50) fills half the
		// horizontal bar.
		dialog.setMax(100);
		// Back does not close it; it stays up until a dismiss call removes it.
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	/**
	 * The dialog reference is captured before posting, so callers may null their field right after
	 * this returns without affecting the pending dismissal. The isShowing check keeps a dialog
	 * from being dismissed twice.
	 */
	private static void dismiss(final Dialog dialog) {
		if (dialog != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});
		}
	}

	/** @return the scanning dialog while a connection attempt runs, else null */
	public static ProgressDialog getScanningDialog() {
		return scanningDialog;
	}

	public static void showScanningDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				// Already on the UI thread here, so this dismissal runs immediately, before the
				// field is overwritten. Repeated calls therefore do not stack scanning dialogs.
				dismiss(scanningDialog);
				scanningDialog = progressDialog(R.string.dialog_scanning, true);
			}
		});
	}

	public static void dismissScanningDialog() {
		// The field is cleared on the calling thread straight away, so getScanningDialog reports
		// null even while the posted dismissal is still pending.
		dismiss(scanningDialog);
		scanningDialog = null;
	}

	public static void showExistingBondDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				existingBondDialog = builder(R.string.dialog_deviceAlreadyPairedTitle,
						string(R.string.dialog_deviceAlreadyPairedContent))
						.setPositiveButton(R.string.ok, null).show();
			}
		});
	}

	public static void dismissExistingBondDialog() {
		dismiss(existingBondDialog);
	}

	public static void showControllerNotFoundDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				controllerNotFoundDialog = builder(R.string.dialog_deviceNotFound,
						string(R.string.controller_not_found)).setPositiveButton(R.string.ok, null).show();
			}
		});
	}

	public static void dismissControllerNotFoundDialog() {
		dismiss(controllerNotFoundDialog);
	}

	public static void showErrorMessage(final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Replaces any error still on screen, so a burst of errors leaves only the newest
				// one visible.
				dismiss(errorMessageDialog);
				errorMessageDialog = builder(R.string.error, message).setPositiveButton(R.string.ok, null).show();
			}
		});
	}

	public static void dismissErrorMessage() {
		dismiss(errorMessageDialog);
	}

	public static void showHelpDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				faqDialog = builder(R.string.help_title, string(R.string.titleHelp))
						.setPositiveButton(R.string.ok, null).show();
			}
		});
	}

	public static void dismissFAQDialog() {
		dismiss(faqDialog);
	}

	/**
	 * Offers the firmware upgrade; confirming starts it in the Nyko service and shows its
	 * progress.
	 */
	public static void displayConfirmToUpdateDialog(final boolean upToDate) {
		runOnUiThread(new Runnable() {
			public void run() {
				// upToDate only picks the wording. OK starts the upgrade either way, and Cancel
				// closes the dialog with no action.
				builder(R.string.dialog_firmwareUpdate, string(upToDate ? R.string.dialog_firmwareUpToDate
						: R.string.dialog_firmwareNotUpToDate))
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The progress dialog is created before the upgrade starts, so
								// progress reports that arrive afterwards find a non-null field to
								// update.
								firmwareUpgradeDialog = progressDialog(R.string.dialog_firmwareUpdate, true);
								Common.upgradeFirmware();
							}
						}).setNegativeButton(R.string.cancel, null).show();
			}
		});
	}

	public static void updateFirmwareUpdateProgress(final int progress) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Progress that arrives before the upgrade dialog exists, or after it was
				// dismissed and cleared, is dropped.
				if (firmwareUpgradeDialog != null) {
					firmwareUpgradeDialog.setProgress(progress);
				}
			}
		});
	}

	public static void dismissFirmwareUpgradeDialog() {
		dismiss(firmwareUpgradeDialog);
		firmwareUpgradeDialog = null;
	}

	public static void showFirmwareUpdateSuccessDialog() {
		showMessage(R.string.dialog_firmwareUpdateSuccessTitle, R.string.dialog_firmwareUpdateSuccessMessage);
	}

	public static void showFirmwareUpdateFailedDialog() {
		showMessage(R.string.error, R.string.dialog_firmwareUpdateFailed);
	}

	public static void displayReprogramStartedDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				dismiss(reprogramStartedDialog);
				// Spinner style: unlike the firmware dialog, nothing in this class sets its
				// progress.
				reprogramStartedDialog = progressDialog(R.string.reprogram_started, false);
			}
		});
	}

	public static void dismissReprogramStartedDialog() {
		dismiss(reprogramStartedDialog);
	}

	public static void showReprogramSuccessDialog() {
		showMessage(R.string.reprogram_success_title, R.string.reprogram_success);
	}

	public static void showReprogramFailureDialog() {
		showMessage(R.string.error, R.string.reprogram_failure);
	}

	public static void displayReprogramFailedDueToInvalidKey(String keyName) {
		// keyName fills the format argument of the message resource.
		showMessage(R.string.error, R.string.dialog_reprogramInvalidKey, keyName);
	}

	public static void displayVersionNotFound() {
		showMessage(R.string.error, R.string.dialog_reprogramVersionNotFound);
	}

	public static void displayVersionNotSupported(String version) {
		showMessage(R.string.error, R.string.dialog_reprogramInvalidVersion, version);
	}

	public static void displayTouchMappingNotCompatibleDialog() {
		showMessage(R.string.error, R.string.dialog_buttonTouchMappingNotCompatible);
	}

	public static void showTouchNotSupportedDialog() {
		showMessage(R.string.error, R.string.dialog_touchNotSupported);
	}

	public static void displayNotSupportedDialog() {
		showMessage(R.string.error, R.string.dialog_keysNotSupported);
	}

	public static void displayButtonTouchNotSupportedDialog() {
		showMessage(R.string.error, R.string.dialog_buttonTouchNotSupported);
	}

	public static void displaySpeedChangeHelpDialog() {
		showMessage(R.string.info, R.string.dialog_speedChangeHelp);
	}

	public static void displaySpeedChangeNotSupportedDialog() {
		showMessage(R.string.error, R.string.dialog_speedChangeNotSupported);
	}

	public static void showReprogramNecessaryDialg() {
		showMessage(R.string.info, R.string.dialog_reprogramNecessary);
	}

	/**
	 * Asks whether to clear every mapping of the quadrant; blocks until answered.
	 */
	public static boolean getConfirmationForClearAll() {
		// A SynchronousQueue holds no element, so a listener's offer succeeds only while this
		// caller is blocked in take. The method must therefore be called off the main thread. On
		// the main thread, runOnUiThread would build the dialog inline, and take would then block
		// the very thread that has to deliver the click.
		final SynchronousQueue<Boolean> answer = new SynchronousQueue<Boolean>();
		runOnUiThread(new Runnable() {
			public void run() {
				// Cancelling the dialog counts as No through the cancel listener, so the caller is
				// not left waiting on a dialog that has gone away.
				builder(0, string(R.string.dialog_clearAllConfirm))
						.setPositiveButton(R.string.yes, answerWith(answer, true))
						.setNegativeButton(R.string.no, answerWith(answer, false))
						.setOnCancelListener(cancelWith(answer, false)).show();
			}
		});
		// An interrupt while waiting is taken as No.
		return take(answer, false);
	}

	/**
	 * Asks for the touch sensitivity; blocks until answered.
	 *
	 * @return 1 to 7, or -1 if cancelled
	 */
	public static int getSensitivityFromSelectionDialog() {
		final SynchronousQueue<Integer> answer = new SynchronousQueue<Integer>();
		runOnUiThread(new Runnable() {
			public void run() {
				new KeyRemapperDialogBuilder(ActivityHandler.getActivity())
						.setTitle(R.string.dialog_selectSensitivity)
						.setItems(R.array.sensitivityArray, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Item indexes start at 0, so the first entry answers 1 and the
								// seventh answers 7.
								answer.offer(which + 1);
							}
						})
						.setNegativeButton(R.string.cancel, answerWith(answer, -1))
						.setOnCancelListener(cancelWith(answer, -1)).show();
			}
		});
		// An interrupt while waiting is taken as a cancel and returns -1.
		return take(answer, -1);
	}

	/**
	 * Builds a listener that hands a fixed value to the waiting caller. offer never blocks, so a
	 * second answer with no thread waiting is discarded.
	 */
	private static <T> DialogInterface.OnClickListener answerWith(final SynchronousQueue<T> answer, final T value) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				answer.offer(value);
			}
		};
	}

	/**
	 * Same hand-off as answerWith, but fired when the dialog is cancelled rather than when a
	 * button is pressed.
	 */
	private static <T> DialogInterface.OnCancelListener cancelWith(final SynchronousQueue<T> answer, final T value) {
		return new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				answer.offer(value);
			}
		};
	}

	/**
	 * Blocks until a listener offers an answer, and returns the given default if the waiting
	 * thread is interrupted.
	 */
	private static <T> T take(SynchronousQueue<T> answer, T interrupted) {
		try {
			return answer.take();
		} catch (InterruptedException e) {
			return interrupted;
		}
	}
}

/*
 * Runs a two-step modal dialog flow on the main thread and reports the results to one shared
 * handler. show stores the handler and opens an input dialog with a read-only field and an
 * editable numeric field. Confirming parses that field, passes the number to the handler, closes
 * the input dialog and opens a wait dialog. Cancelling either dialog notifies the handler. The
 * static handler, dialog references and cancel flag are shared by all the listeners, so show must
 * run before any callback fires.
 */
package com.solvavo.js.debug;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.graphics.Typeface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import internal.DisplayUtils;
import internal.StringDecoder;
import internal.WaitHandler;

public class DebuggerWaitControl {

	static WaitHandler waitHandler;

	private static AlertDialog dialog = null;
	private static AlertDialog inputDialog = null;
	private static boolean cancelFlag = false;
	private static int textFieldId = 1; // EditText id
	private static int lastValue = 9222;

	/**
	 * The handler is stored before the work is posted, so it is set when the dialog's listeners
	 * run. Android views must be built on the main thread.
	 */
	public static void show(WaitHandler handler) {
		waitHandler = handler;
		KonyMain.runOnMainThread(new Runnable() {
					public void run() {
						showInputDialog();

					}
				});

	}

	private static void showInputDialog() {

		LinearLayout layout = null;

		KonyMain context = KonyMain.getActContext();

		// If there is no activity context, no dialog appears and the handler gets no callback.
		if (null != context) {

			// Create a linear layoutto show the text and input field
			layout = new LinearLayout(context);

			int x = DisplayUtils.dpToPx(15);
			int y = DisplayUtils.dpToPx(5);

			layout.setPadding(x, y, x, y);
			layout.setOrientation(LinearLayout.VERTICAL);

			TextView message = new TextView(context);
			message.setText(StringDecoder.decodeCompact("", (char) 246, (char) 2));
			message.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

			EditText input = new EditText(context);
			input.setInputType(InputType.TYPE_CLASS_PHONE);
			input.setText(getInputText());
			// This first field is disabled, so it only displays text.
			input.setEnabled(false);
			layout.addView(message);
			layout.addView(input);

			message = new TextView(context);
			message.setText(StringDecoder.decode("", (char)41, (char)118, (char)2));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			// These margins are raw pixels, unlike the dp-converted padding above.
			params.setMargins(0, 20, 0, 0);
			message.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

			input = new EditText(context);
			// The confirm listener finds this field again through this id. The first field has no
			// id set.
			input.setId(textFieldId);
			input.setInputType(InputType.TYPE_CLASS_PHONE);
			input.setText(StringDecoder.decodeCompact("", (char)96, (char)1));

			layout.addView(message, params);
			layout.addView(input);

			inputDialog = new AlertDialog.Builder(context)
					.setTitle(StringDecoder.decodeCompact("", (char)103, (char)2))
					.setView(layout)
					.setIcon(context.getResources().getIdentifier(StringDecoder.decode("", (char)227, (char)23, (char)2), StringDecoder.decodeCompact("", (char)128, (char)5), context.getPackageName()))
					.create();
			// Touching outside the dialog does not close it. Only the buttons or a cancel, handled
			// by the cancel listener below, end it.
			inputDialog.setCanceledOnTouchOutside(false);
			inputDialog.setButton(AlertDialog.BUTTON1, StringDecoder.decode("", (char)144, (char)63, (char)3),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							EditText et = (EditText) inputDialog
									.findViewById(textFieldId);
							try {
								// For example, an entry of "42" stores 42 in lastValue and passes
								// it to the handler. An entry of "4a" throws and reports
								// cancellation instead.
								lastValue = Integer.parseInt(et.getText()
										.toString());

								waitHandler.onValueEntered(lastValue);
							} catch (NumberFormatException e) {
								waitHandler.onInputCancelled();
							}

							InputMethodManager inputManager = (InputMethodManager) KonyMain
									.getActContext().getSystemService(
											StringDecoder.decode("", (char)37, (char)179, (char)0));
							// The keyboard is hidden only while the input method is active.
							if (inputManager.isActive()) {
								inputManager.hideSoftInputFromWindow(
										et.getWindowToken(), 0);
							}

							dialog.dismiss();
							// After confirm, the wait dialog replaces the input dialog.
							showDialog();
						}
					});

			inputDialog.setButton(AlertDialog.BUTTON2, StringDecoder.decode("", (char)249, (char)122, (char)2),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							waitHandler.onInputCancelled();
							dialog.dismiss();

						}
					});

			inputDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							waitHandler.onInputCancelled();
							dialog.dismiss();
						}
					});
			inputDialog.show();

		}
	}

	private static String getInputText() {
		return StringDecoder.decode("", (char)253, (char)53, (char)0);
	}

	private static void showDialog() {
		class OnClickListener implements DialogInterface.OnClickListener {
			public void onClick(DialogInterface dialog, int which) {
				// The flag is set before the handler is notified, so cancelled() already returns
				// true inside onWaitCancelled.
				cancelFlag = true;
				dialog.dismiss();
				waitHandler.onWaitCancelled();
			}
		}

		KonyMain context = KonyMain.getActContext();

		if (null != context) {
			dialog = new AlertDialog.Builder(context)
					.setTitle(StringDecoder.decode("", (char)238, (char)5, (char)3))
					.setIcon(
							context.getResources().getIdentifier(
									StringDecoder.decode("", (char)144, (char)26, (char)2),
									StringDecoder.decode("", (char)97, (char)248, (char)3),
									context.getPackageName()))
					.setMessage(StringDecoder.decodeCompact("", (char)51, (char)5))
					.setNeutralButton(StringDecoder.decode("", (char)233, (char)137, (char)2),
							new OnClickListener()).create();

			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					cancelFlag = true;
					// Only this cancel path also sets KonyMain.waitDialogCancelled. The neutral
					// button does not.
					KonyMain.waitDialogCancelled = true;
					dialog.dismiss();
					waitHandler.onWaitCancelled();
				}
			});

			dialog.show();
		}
	}

	/**
	 * Closes the wait dialog without setting cancelFlag or notifying the handler. Nothing happens
	 * if showDialog has not created a dialog yet.
	 */
	public static void hide() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Returns true once the user has closed the wait dialog by its button or by cancelling it.
	 */
	public static boolean cancelled() {
		return cancelFlag;
	}

}

/*
 * Collects a plain-text crash report and offers to send it by mail when a thread dies with an
 * uncaught exception. The constructor must run first: it stores the context, also in a static
 * field that the dialog's send button uses later, and creates the MemoryStatus the report reads.
 * uncaughtException puts together the date, the device and memory details from addInformation, and
 * the stack trace. It then passes the text to sendErrorMail, which shows a dialog on a new looper
 * thread; either dialog button ends the process.
 */
package com.solvorio.jagdaufsicht;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Locale;

public class UnCaughtException extends Throwable implements Thread.UncaughtExceptionHandler {

	private static Context appContext;
	private Context context;

	// Recipient of the Error Mail
	private static final String RECIPIENT = "crash-reports@mail.example";
	MemoryStatus memstat = null;

	// constructor
	public UnCaughtException(MainActivity context, MainActivity act) {
		this.context = context;
		// appContext is static, so the most recently constructed handler decides which context
		// launches the mail chooser.
		appContext = context;
		memstat = new MemoryStatus(act);
	}

	private void addInformation(StringBuilder Reportedit) {
		// Device informations

		Reportedit.append("Locale: ").append(Locale.getDefault()).append('\n');
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			// If the package lookup fails, the report writes a fallback line and carries on
			// instead of aborting.
			Reportedit.append("Version: ").append(pi.versionName).append('\n');
			Reportedit.append("Package: ").append(pi.packageName).append('\n');
		} catch (Exception e) {
			Reportedit.append("Could not get Version information for ").append(context.getPackageName());
		}
		Reportedit.append("Phone Model: ").append(android.os.Build.MODEL).append('\n');
		Reportedit.append("Android Version: ").append(android.os.Build.VERSION.RELEASE).append('\n');
		Reportedit.append("Board: ").append(android.os.Build.BOARD).append('\n');
		Reportedit.append("Brand: ").append(android.os.Build.BRAND).append('\n');
		Reportedit.append("Device: ").append(android.os.Build.DEVICE).append('\n');
		Reportedit.append("Host: ").append(android.os.Build.HOST).append('\n');
		Reportedit.append("ID: ").append(android.os.Build.ID).append('\n');
		Reportedit.append("Product: ").append(android.os.Build.PRODUCT).append('\n');
		Reportedit.append("Type: ").append(android.os.Build.TYPE).append('\n');

		Reportedit.append("Total RAM: ").append(memstat.getTotalRAM()).append('\n');
		Reportedit.append("Available RAM: ").append(memstat.getAvailableRAM_S()).append('\n');
		Reportedit.append("Max Heap: ").append(memstat.getMaxHeapMemory()).append('\n');
		Reportedit.append("Used Heap: ").append(memstat.getUsedHeapMemory()).append('\n');
		// Compares the value from getAvailableRAM_L against 153600 in whatever unit MemoryStatus
		// returns; below it the line reads RAM warning occured, otherwise OK.
		Reportedit.append("RAM warning: ")
				.append((memstat.getAvailableRAM_L() < 153600) ? " RAM warning occured" : "OK");

	}

	public void uncaughtException(Thread t, Throwable e) {

		// Any Throwable while building or sending the report ends the process, so the handler never
		// throws itself and the app is not left hanging; the report is then lost.
		try {
			StringBuilder Reportedit = new StringBuilder();
			Date curDate = new Date();
			Reportedit.append("Error Report collected on : ").append(curDate.toString()).append('\n').append('\n');
			Reportedit.append("Informations :").append('\n');
			addInformation(Reportedit);
			Reportedit.append('\n').append('\n');
			Reportedit.append("Stack:\n");
			final Writer result = new StringWriter();
			final PrintWriter printWriter = new PrintWriter(result);
			// printStackTrace into a StringWriter captures the full trace, including causes, as
			// text for the report.
			e.printStackTrace(printWriter);
			Reportedit.append(result.toString());
			printWriter.close();
			Reportedit.append('\n');
			Reportedit.append("****  End of current Report ***");
			// sendErrorMail returns as soon as it starts its thread, so the surrounding try covers
			// only building the report and starting that thread.
			sendErrorMail(Reportedit);
		} catch (Throwable x) {
			System.exit(1);
		}
	}

	public void sendErrorMail(StringBuilder ErrorContent) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		new Thread() {
			public void run() {
				// Looper.prepare gives this new thread a message queue; without it, building and
				// showing the dialog would throw, because Android dialogs need a Looper on the
				// calling thread.
				Looper.prepare(); // For Preparing Message Pool for the child Thread

				builder.setTitle("Entschuldige...!");
				builder.create();

				builder.setIcon(R.drawable.fail);
				builder.setNegativeButton("Abbruch", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// cancel
						System.exit(1);
					}
				});
				builder.setPositiveButton("Raport", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						StringBuilder bodyMail = new StringBuilder("Hello");
						bodyMail.append('\n').append('\n');
						bodyMail.append(ErrorContent).append('\n').append('\n');

						sendIntent.setType("text/plain");
						// EXTRA_EMAIL takes a String array of recipients, here just RECIPIENT.
						sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {RECIPIENT});
						sendIntent.putExtra(Intent.EXTRA_TEXT, bodyMail.toString());
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Deine App ist abgestuertzt. Bitte Fehler untersuchen!");
						appContext.startActivity(Intent.createChooser(sendIntent, appContext.getResources().getText(
								R.string.send_to)));
						// The process exits right after the chooser is requested, so the report
						// body travels only inside the intent.
						System.exit(0);
					}
				});
				builder.setMessage("Leider hat diese App gestoppt");
				builder.show();
				// Looper.loop blocks this thread and dispatches the dialog's events until the
				// process exits through one of the buttons.
				Looper.loop(); // Loop in the message queue
			}
		}.start();
	}
}

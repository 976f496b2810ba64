/*
 * A progress dialog that cannot be cancelled and is updated from MigrationEvent objects.
 * Indeterminate states show a status text, progress states set max and value, and finish or error
 * dismisses the dialog one second later.
 */
package com.obrono.UI.Dialog;

import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.timeline.MigrationEvent;

public class MigrationDialog extends MaterialDetermineDialog {
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the dialog, so the
	 * delayed dismiss runs on that thread.
	 */
	private final Handler mHandler = new Handler();

	public static MigrationDialog newInstance(FragmentActivity context) {
		return new MigrationDialog(context).build();
	}

	private MigrationDialog(FragmentActivity context) {
		super(context);
	}

	@Override
	public MigrationDialog build() {
		// Title and cancel rules are set before super.build() so they exist when the parent
		// builds.
		setTitle(R.string.migration_dialog_title);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		super.build();
		return this;
	}

	public void update(MigrationEvent migrationEvent) {
		switch (migrationEvent.mMigrationType) {
		case NO_INTERNET:
		case CONTACTS_INDETERMINATE:
		case MEDIA_FILE_INDETERMINATE:
			setProgressMessage(migrationEvent.mMigrationType.title);
			// These states have no known total, so the percentage text is cleared instead of
			// showing a stale value.
			resetPercentageText();
			break;
		case FINISH:
		case ERROR:
			// Show the final message for a second, then hide the dialog.
			setProgressMessage(migrationEvent.mMigrationType.title);
			// dismiss() runs after 1000 ms and does nothing if the dialog was never built.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			}, 1000);
			break;
		default:
			// Other types carry counts: with mMax 200 and mValue 50 the bar shows a quarter done.
			setProgressMessage(getString(migrationEvent.mMigrationType.title));
			setMax(migrationEvent.mMax);
			setProgress(migrationEvent.mValue);
			break;
		}
	}
}

package com.obrono.timeline;

import com.aos.aosboxpro.R;

/**
 * Progress of the migration: a type with its title, and for counted types the value reached
 * and the total.
 */
public class MigrationEvent {

	public enum MigrationType {
		NO_INTERNET(R.string.restore_NoInternetConnection),
		CONTACTS_INDETERMINATE(R.string.dataSelection_Contact),
		MEDIA_FILE_INDETERMINATE(R.string.selection_Files),
		FINISH(R.string.notification_MigrationFinishedMessage),
		ERROR(R.string.error_GeneralErorrDescription),
		MEDIA_FILE(R.string.selection_Files),
		CONTACTS(R.string.dataSelection_Contact),
		SMS(R.string.dataSelection_Message),
		CALLLOG(R.string.dataSelection_CallLog);

		public final int title;

		MigrationType(int title) {
			this.title = title;
		}
	}

	public final MigrationType mMigrationType;
	public final int mValue;
	public final int mMax;

	public MigrationEvent(MigrationType migrationType) {
		this(migrationType, 0, 0);
	}

	public MigrationEvent(MigrationType migrationType, int value, int max) {
		mMigrationType = migrationType;
		mValue = value;
		mMax = max;
	}
}

/*
 * Callbacks a screen implements to refresh its header, list and footer from a BackupStatus and to
 * react when a backup finishes.
 */
package com.obrono.gcloudbackup;

import com.obrono.Entity.BackupStatus;

public interface OnUiBroadcastReceiverUpdated {
    public void onBackupFinished();
    void refreshHeader(BackupStatus status);
    void refreshList(BackupStatus status);
    void refreshFooter(BackupStatus status);
}

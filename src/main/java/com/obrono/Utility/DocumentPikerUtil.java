/*
 * Asks the user to pick a document tree and accepts the result only when it resolves to the
 * external SD card path. The tree URI is then saved in preferences and given persistent read and
 * write permission. isTakePermissions checks that a stored tree is still writable.
 */
package com.obrono.Utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

public class DocumentPikerUtil {
    /**
     * Callers match this code in their own onActivityResult before passing the result here.
     */
    public static final int REQUEST_CODE_STORAGE_ACCESS = 685;

    public static void triggerStorageAccessFramework(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        activity.startActivityForResult(intent, REQUEST_CODE_STORAGE_ACCESS);
    }

    public static boolean onActivityResult(Context ctx, int resultCode, Intent data) {
        if (data != null && resultCode == Activity.RESULT_OK) {
            Uri treeUri = data.getData();

            // Resolve the picked tree Uri to a filesystem path.
            String testSdPath = GSUtilities.getFullPathFromTreeUri(ctx, treeUri);
            // Any other folder, such as a subfolder or internal storage, is rejected and nothing
            // is stored or granted.
            if (!StorageUtil.getExternalSdcardPath().equals(testSdPath)) {
                return false;
            }

            // Persist URI in shared preference so that you can use it later.
            G9SharedPreferences.getInstance(ctx).setPreferences("external_sd_card_uri", treeUri.toString());

            // Persist access permissions.
            ctx.getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            return true;
        }
        return false;
    }

    public static boolean isTakePermissions(Context ctx) {
        Uri uri = GSUtilities.getTreeUri(ctx);

        // A missing or empty stored URI means access was never granted.
        if (uri == null || GSUtilities.isNullOrEmpty(uri.toString())) {
            return false;
        }

        DocumentFile documentFile = DocumentFile.fromTreeUri(ctx, uri);
        return documentFile.canWrite();
    }
}

/*
 * Receives the DeleteFilesError outcome once a file deletion has finished.
 */
package com.obrono.AsyncTasks;

import com.obrono.Utility.Enumeration;

public interface OnDeleteCompletedListener {
    void OnDeleteComplete(Enumeration.DeleteFilesError result);
}

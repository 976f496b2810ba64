// Stand-in for RootTools' CommandCapture (root shell, not rebuilt): shell commands to run as root; without root none
// runs, so waiting for them ends at once.
package com.stericson.RootTools;

public class CommandCapture {

    public CommandCapture(int id, String... commands) {
    }

    public void waitForFinish() {
    }
}

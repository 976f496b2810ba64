// Stand-in for RootTools (root shell, not rebuilt): this machine gives no root access, so access is never given,
// root shell commands fail without running, and root file operations report failure.
package com.stericson.RootTools;

public class RootTools {

    public static boolean isAccessGiven() {
        return false;
    }

    public static Shell getShell(boolean root) {
        return new Shell();
    }

    public static boolean copyFile(String source, String destination, boolean remountAsRw, boolean preserveFileAttributes) {
        return false;
    }

    public static boolean deleteFileOrDirectory(String target, boolean remountAsRw, boolean useBusybox) {
        return false;
    }
}

// Stand-in for RootTools' Shell (root shell, not rebuilt): without root no command runs.
package com.stericson.RootTools;

public class Shell {

    Shell() {
    }

    public CommandCapture add(CommandCapture command) {
        return command;
    }
}

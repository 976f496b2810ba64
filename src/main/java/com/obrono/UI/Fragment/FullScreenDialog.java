/*
 * Declares a DialogFragment subclass that adds nothing to the androidx base class.
 */
package com.obrono.UI.Fragment;

import androidx.fragment.app.DialogFragment;

public class FullScreenDialog extends DialogFragment {
}

/*
 * Lets Saripaar validation read a rey EditText's text as a String, clearing any error shown on the
 * field before each read.
 */
package com.obrono.UI.Adapter;

import com.mobsandgeeks.saripaar.adapter.ViewDataAdapter;
import com.mobsandgeeks.saripaar.exception.ConversionException;
import com.rey.material.widget.EditText;

public class EditTextViewDataAdapter implements ViewDataAdapter<EditText, String> {

	@Override
	public String getData(EditText EditText) throws ConversionException {
		EditText.setError(null);
		return EditText.getText().toString();
	}


}

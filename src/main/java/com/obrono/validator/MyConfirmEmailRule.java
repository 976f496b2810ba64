package com.obrono.validator;

import com.mobsandgeeks.saripaar.ValidationContext;

public class MyConfirmEmailRule extends SameValueContextualRule<ConfirmEmailAnnotation, EmailAnnotation, String> {

    /**
     * @param context        The validation Context.
     * @param annotation     The instance of ConfirmEmail annotation.
     */
    protected MyConfirmEmailRule(ValidationContext context, ConfirmEmailAnnotation annotation) {
        super(context, annotation, EmailAnnotation.class);
    }
    @Override
    public boolean isValid(String confirmEmailValue) {
        return super.isValid(confirmEmailValue);
    }
}

/*
 * Validates an email field against both the email validator, honouring the annotation's allowLocal
 * setting, and a pattern that limits it to ASCII letters, digits and _.+@-.
 */
package com.obrono.validator;

import com.mobsandgeeks.saripaar.AnnotationRule;

import commons.validator.routines.EmailValidator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyEmailRule extends AnnotationRule<EmailAnnotation, String> {

    /**
     * @param annotation The instance of Email annotation.
     */
    protected MyEmailRule(EmailAnnotation annotation) {
        super(annotation);
    }

    @Override
    public boolean isValid(String email) {
        boolean allowLocal = mRuleAnnotation.allowLocal();
        // Rejects any character outside this set, such as é, whatever the validator decides.
        String ePattern = "^[a-zA-Z0-9_.+@-]+$";

        Pattern p = Pattern.compile(ePattern);
        Matcher m = p.matcher(email);
        return EmailValidator.getInstance(allowLocal).isValid(email) && m.matches();
    }

}

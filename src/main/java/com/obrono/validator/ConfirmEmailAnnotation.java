package com.obrono.validator;

import com.mobsandgeeks.saripaar.annotation.ValidateUsing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that must repeat the EmailAnnotation field, checked by MyConfirmEmailRule.
 */
@ValidateUsing(MyConfirmEmailRule.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConfirmEmailAnnotation {
    int sequence() default -1;
    int messageResId() default -1;
    String message() default "Emails don't match";
}

package com.obrono.validator;

import com.mobsandgeeks.saripaar.annotation.ValidateUsing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an e-mail field, checked by MyEmailRule.
 */
@ValidateUsing(MyEmailRule.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface EmailAnnotation {
    boolean allowLocal() default false;
    int sequence() default -1;
    int messageResId() default -1;
    String message() default "Invalid email";
}

package com.obrono.validator;

import android.view.View;

import com.mobsandgeeks.saripaar.ContextualAnnotationRule;
import com.mobsandgeeks.saripaar.ValidationContext;

import java.lang.annotation.Annotation;
import java.util.List;

/**
 * Valid when the data equals the data of the one view annotated with the source annotation.
 */
public class SameValueContextualRule<C extends Annotation, S extends Annotation, T> extends ContextualAnnotationRule<C, T> {
    private final Class<S> mSourceClass;

    protected SameValueContextualRule(ValidationContext context, C confirmAnnotation, Class<S> sourceClass) {
        super(context, confirmAnnotation);
        mSourceClass = sourceClass;
    }

    @Override
    public boolean isValid(T data) {
        List<View> sourceViews = mValidationContext.getAnnotatedViews(mSourceClass);
        if (sourceViews.size() != 1) {
            throw new IllegalStateException("Exactly one field must be annotated with " + mSourceClass.getName());
        }
        Object sourceData = mValidationContext.getData(sourceViews.get(0), mSourceClass);
        return sourceData != null && sourceData.equals(data);
    }
}

package com.obrono.customview;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;

/**
 * A SwitchPreference whose widget layout may hold any checkable view: the first checkable in the
 * widget frame shows the checked state. A tap on the row only goes to its click listener; the
 * switch alone changes the value.
 */
public class CustomSwitchPreference extends SwitchPreference {

    public CustomSwitchPreference(Context context) {
        super(context);
    }

    public CustomSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View frame = view.findViewById(android.R.id.widget_frame);
        Checkable checkable = frame instanceof ViewGroup ? findCheckable((ViewGroup) frame) : null;
        if (checkable != null) {
            checkable.setChecked(isChecked());
            ((View) checkable).setClickable(true);
            ((View) checkable).setFocusable(false);
            // SwitchPreference binds only the framework switch; another checkable hands its change on here.
            if (checkable instanceof CompoundButton && ((View) checkable).getId() != android.R.id.switch_widget)
                ((CompoundButton) checkable).setOnCheckedChangeListener((button, bChecked) -> {
                    if (bChecked != isChecked() && !callChangeListener(bChecked))
                        button.setChecked(!bChecked);
                    else
                        setChecked(bChecked);
                });
        }
    }

    @Override
    protected void onClick() {
    }

    private static Checkable findCheckable(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Checkable) return (Checkable) child;
            if (child instanceof ViewGroup) {
                Checkable found = findCheckable((ViewGroup) child);
                if (found != null) return found;
            }
        }
        return null;
    }
}

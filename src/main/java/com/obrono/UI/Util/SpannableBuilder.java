package com.obrono.UI.Util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds styled text one segment at a time: setText opens the current segment, the style
 * setters apply to it, and concat() commits it. getBuilder() includes the open segment.
 */
public class SpannableBuilder {
    private static final float SIZE_SMALL = 0.7f;
    private static final float SIZE_MEDIUM = 0.85f;

    private final Context mContext;
    private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();
    private CharSequence mText = "";
    private final List<Object> mSpans = new ArrayList<>();

    private SpannableBuilder(Context context) {
        mContext = context;
    }

    public static SpannableBuilder newInstance(Context context) {
        return new SpannableBuilder(context);
    }

    public SpannableBuilder setText(String text) {
        return setSegment(text);
    }

    public SpannableBuilder setText(Spanned text) {
        return setSegment(text);
    }

    public SpannableBuilder setText(int stringRes) {
        return setText(mContext.getString(stringRes));
    }

    public SpannableBuilder setTypeFaceBold() {
        return setTypeFace(Typeface.BOLD);
    }

    public SpannableBuilder setTypeFace(int style) {
        mSpans.add(new StyleSpan(style));
        return this;
    }

    /**
     * The size of a dimension resource.
     */
    public SpannableBuilder setSize(int dimenRes) {
        mSpans.add(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(dimenRes)));
        return this;
    }

    public SpannableBuilder setSizeSpanSmall() {
        mSpans.add(new RelativeSizeSpan(SIZE_SMALL));
        return this;
    }

    public SpannableBuilder setSizeSpanMedium() {
        mSpans.add(new RelativeSizeSpan(SIZE_MEDIUM));
        return this;
    }

    public SpannableBuilder setStrike() {
        mSpans.add(new StrikethroughSpan());
        return this;
    }

    public SpannableBuilder setColor(int colorRes) {
        mSpans.add(new ForegroundColorSpan(ContextCompat.getColor(mContext, colorRes)));
        return this;
    }

    public SpannableBuilder concat() {
        append(mBuilder);
        mText = "";
        mSpans.clear();
        return this;
    }

    public SpannableBuilder newLine() {
        return space("\n");
    }

    public SpannableBuilder space() {
        return space(" ");
    }

    public SpannableBuilder space(String separator) {
        concat();
        mBuilder.append(separator);
        return this;
    }

    public SpannableStringBuilder getBuilder() {
        SpannableStringBuilder result = new SpannableStringBuilder(mBuilder);
        append(result);
        return result;
    }

    private SpannableBuilder setSegment(CharSequence text) {
        mText = text == null ? "" : text;
        return this;
    }

    private void append(SpannableStringBuilder target) {
        int start = target.length();
        target.append(mText);
        for (Object span : mSpans) {
            target.setSpan(span, start, target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}

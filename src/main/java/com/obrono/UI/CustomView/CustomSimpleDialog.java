/*
 * Extends the material library's SimpleDialog with a Builder that can be written to a Parcel and
 * rebuilt from one. writeToParcel writes the style id, the content view id, the title and the
 * three button texts, then calls onWriteToParcel. The Parcel constructor reads the same fields in
 * the same order, then calls the overridden onReadFromParcel, which reads a mode int followed by
 * data for that mode. Reads must mirror writes exactly, or every later field is misread.
 */
package com.obrono.UI.CustomView;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.rey.material.app.SimpleDialog;

public class CustomSimpleDialog extends SimpleDialog {
    public CustomSimpleDialog(Context context) {
        super(context);
    }

    public static class Builder extends SimpleDialog.Builder {
        public Builder() {
            super();
        }

        public Builder(int styleId) {
            super(styleId);
        }

        /**
         * Field order here must match writeToParcel exactly.
         */
        public Builder(Parcel in) {
            mStyleId = in.readInt();
            mContentViewId = in.readInt();
            mTitle = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            mPositive = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            mNegative = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            mNeutral = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);

            onReadFromParcel(in);
        }

        @Override
        protected void onReadFromParcel(Parcel in) {
            mMode = in.readInt();
            // Mode 1 reads a message, mode 2 items plus one selected index, and mode 3 items plus
            // a count-prefixed index array; any other mode reads nothing more.
            switch (mMode) {
                case 1:
                    mMessage = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
                    break;
                case 2:
                    // A null class loader makes Parcel use its default loader.
                    Parcelable[] temp = in.readParcelableArray(null);
                    // A null or empty array both end as mItems = null, so an empty item list does
                    // not come back as an empty array.
                    if (temp != null && temp.length > 0) {
                        mItems = new CharSequence[temp.length];
                        for (int i = 0; i < mItems.length; i++) {
                            mItems[i] = (CharSequence) temp[i];
                        }
                    } else
                        mItems = null;

                    // The single-choice index is kept as a one-element array.
                    mSelectedIndexes = new int[] { in.readInt() };
                    break;
                case 3:
                    temp = in.readParcelableArray(null);
                    if (temp != null && temp.length > 0) {
                        mItems = new CharSequence[temp.length];
                        for (int i = 0; i < mItems.length; i++) {
                            mItems[i] = (CharSequence) temp[i];
                        }
                    } else
                        mItems = null;

                    // A count of zero or less leaves mSelectedIndexes as it was.
                    int len = in.readInt();
                    if (len > 0) {
                        mSelectedIndexes = new int[len];
                        // readIntArray reads its own length from the parcel and throws if it
                        // differs from the length of the array made from len.
                        in.readIntArray(mSelectedIndexes);
                    }
                    break;
            }
        }

        /**
         * Required so the Builder can be restored from a Parcel through the Parcelable contract.
         */
        public static final Creator<Builder> CREATOR = new Creator<Builder>() {
            public Builder createFromParcel(Parcel in) {
                return new Builder(in);
            }

            public Builder[] newArray(int size) {
                return new Builder[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mStyleId);
            dest.writeInt(mContentViewId);
            TextUtils.writeToParcel(mTitle, dest, flags);
            TextUtils.writeToParcel(mPositive, dest, flags);
            TextUtils.writeToParcel(mNegative, dest, flags);
            TextUtils.writeToParcel(mNeutral, dest, flags);

            // onWriteToParcel must write the mode and its data in the order onReadFromParcel reads
            // them back.
            onWriteToParcel(dest, flags);
        }
    }
}

/*
 * Holds only a view-type enum and tag-key constants; the keys are string resource ids, which makes
 * them valid keys for View.setTag(int, Object) and View.getTag(int).
 */
package com.obrono.Adapter;

import com.aos.aosboxpro.R;

public class TimeLineCursorAdapter {
    public static enum ViewType {
        IMAGE, VIDEO, MUSIC, SMS, CALLLOG, CONTACT;
    }

    public interface TagId {

        int POSITION = R.string.imagePosition;
        int OPERATION_MILLIS = R.string.imageOperationMillis;

        int ITEM = R.string.item;

        int TITLE = R.string.title;
        int TEXT = R.string.text;
        int ITEM_ID = R.string.item_id;
        int VIEWS_TYPE = R.string.views_type;

        int FILE_INFO = R.string.fileInfo;
    }
}

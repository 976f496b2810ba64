package com.obrono.UI.Util;

import com.aos.aosboxpro.R;

public class FavoriteUtil {

    /**
     * The highlight menu icon: filled when highlighted, outlined otherwise.
     */
    public static int getResImage(boolean bHighlighted) {
        return bHighlighted ? R.drawable.ic_favorite_black_24dp : R.drawable.ic_favorite_outline_white_24dp;
    }
}

package com.obrono.Utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MatcherUtilTest {

    @Test
    public void photoPathsAreOneDigitDeviceThenFifty() {
        assertTrue(MatcherUtil.isPhotoPath("3/50"));
        assertTrue(MatcherUtil.isPhotoPath("3/50/camera"));
        assertFalse(MatcherUtil.isPhotoPath("12/50"));
        assertFalse(MatcherUtil.isPhotoPath("3/500"));
        assertFalse(MatcherUtil.isPhotoPathNotRoot("3/50"));
        assertTrue(MatcherUtil.isPhotoPathNotRoot("3/50/a"));
        assertTrue(MatcherUtil.isSmartAppPath("1/90/x"));
    }
}

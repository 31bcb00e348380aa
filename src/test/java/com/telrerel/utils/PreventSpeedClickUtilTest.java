/*
 * Checks PreventSpeedClickUtil's two guards on one shared timestamp: after a quiet second the
 * first call returns true, immediate repeats of both return false, and 600 ms later only
 * isFastClick500 returns true.
 */
package com.telrerel.utils;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PreventSpeedClickUtilTest {

    @Test
    public void allowsOneClickPerInterval() throws InterruptedException {
        Thread.sleep(1000); // the timestamp is shared: let any earlier click expire
        assertTrue(PreventSpeedClickUtil.isFastClick());
        assertFalse(PreventSpeedClickUtil.isFastClick());
        assertFalse(PreventSpeedClickUtil.isFastClick500());
        Thread.sleep(600);
        assertFalse(PreventSpeedClickUtil.isFastClick());
        assertTrue(PreventSpeedClickUtil.isFastClick500());
    }
}

package com.fennetor.proton;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The meter-frame rules the lux meter panel reads its values through. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void tm203FrameGivesLuxScaledByTheLightSourceCoefficient() {
        assertEquals(123.4, Utils.GetTMMeterValue("[R,TM203]+0123.4E", 1.0), 1e-9);
        // below 20 lx rounded up to two decimals, from 20 lx to one
        assertEquals(2.34, Utils.GetTMMeterValue("+0002.000E", 1.167), 1e-9);
        assertEquals(158.7, Utils.GetTMMeterValue("+0123.4E", 1.286), 1e-9);
        // an exact short product is not stepped up by the rounding error of its scaling
        assertEquals(1.1, Utils.GetTMMeterValue("+0002.2E", 0.5), 1e-9);
        assertEquals(1.24, Utils.RoundDobule(1.231, 2), 1e-9);
    }

    @Test
    public void tm203FrameWithoutItsMarkersReadsZero() {
        assertEquals(0, Utils.GetTMMeterValue(null, 1.0), 0);
        assertEquals(0, Utils.GetTMMeterValue("0123.4", 1.0), 0);
        assertEquals(0, Utils.GetTMMeterValue("E0123.4+", 1.0), 0);
        assertEquals(0, Utils.GetTMMeterValue("+01x3.4E", 1.0), 0);
    }

    @Test
    public void ut382FrameDecodesItsSegmentDigitsAndDecimalPoint() {
        byte[] frame = new byte[19];
        frame[2] = 0x0; frame[3] = 0x6;         // 1
        frame[4] = 0xE; frame[5] = 0x5 | 0x8;   // 2, decimal point before it
        frame[6] = 0xC; frame[7] = 0x7;         // 3
        frame[8] = 0x5; frame[9] = 0x6;         // 4
        assertEquals(432.1, Utils.GetUTMeterValue(frame, frame.length), 1e-9);
        assertEquals(0, Utils.GetUTMeterValue(frame, 18), 0);
    }
}

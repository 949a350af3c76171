/*
 * Checks UnitUtil's weight and height conversion and formatting under unit codes set through its
 * static setters, which the @After method puts back to 1.
 */
package gz.calrovia.lsecg.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class UnitUtilTest {
    @After
    public void reset() {
        // The unit codes are class-wide state, so they are reset after each test or later tests
        // would format with these.
        UnitUtil.setLengthUnit(1);
        UnitUtil.setWeightUnit(1);
    }

    @Test
    public void weightsConvertBothWaysInTheChosenUnit() {
        UnitUtil.setWeightUnit(3);
        // 65 kg × 2.2046 ≈ 143.30 lb, which shows as 143.3.
        assertEquals(143.3, UnitUtil.toDisplayWeight(65), 1e-9);
        assertEquals(65.0, UnitUtil.toKg(UnitUtil.toDisplayWeight(65)), 0.05);
        assertEquals("143.3lb", UnitUtil.formatWeight(65));
        UnitUtil.setWeightUnit(4);
        // 143.3 lb is 10 stone (140 lb) plus 3.3 lb, shown as 3 lb.
        assertEquals("10 st 3 lb", UnitUtil.formatWeight(65));
        UnitUtil.setWeightUnit(99); // unknown code
        assertEquals("65.0kg", UnitUtil.formatWeight(65));
    }

    @Test
    public void heightsSplitIntoFeetInchesAndTenths() {
        // 170.18 cm / 2.54 = 67.0 in, which is 5 ft 7 in with no tenths.
        assertArrayEquals(new int[]{5, 7, 0}, UnitUtil.toFeetInches(170.18));
        assertArrayEquals(new int[]{6, 0, 0}, UnitUtil.toFeetInches(182.87)); // 71.996 in rounds up
        assertEquals(170.18, UnitUtil.inchesToCm(5 * 12f + 7), 1e-4);
        UnitUtil.setLengthUnit(2);
        assertEquals(UnitUtil.LengthUnit.IMPERIAL, UnitUtil.getLengthUnit());
        assertEquals("5'7\"", UnitUtil.formatHeight(0, 170.18));
        // 80 cm / 2.54 = 31.496 in, shown to one decimal as 31.5.
        assertEquals("31.5 in", UnitUtil.formatLength(0, 80));
    }
}

/*
 * Checks StringUtils.validateIdNumber on valid 18-character ID numbers and on one failing case per
 * check: empty input, length, characters, region code, birth date and check character. Each case
 * expects its own message.
 */
package com.tormero.anlvassistant.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The ID-number check of the guest screens (StringUtils.validateIdNumber): "" passes, anything else is the message shown. */
public class IdNumberCheckTest {

    @Test
    public void idNumberIsCheckedForLengthDigitsRegionBirthDateAndCheckCharacter() {
        assertEquals("", StringUtils.validateIdNumber("440304198503151231"));
        assertEquals("", StringUtils.validateIdNumber("11010519491231002X"));
        // A lowercase x is accepted as the final check character, like X.
        assertEquals("", StringUtils.validateIdNumber("11010519491231002x"));

        assertEquals("请输入身份证号", StringUtils.validateIdNumber(""));
        assertEquals("身份证号应为18位", StringUtils.validateIdNumber("44030419850315123"));
        assertEquals("身份证号应为18位", StringUtils.validateIdNumber("440304850315123")); // old 15-digit numbers
        // The 17th character is Y, not a digit, so the format check fails.
        assertEquals("身份证号格式不正确，前17位应为数字，最后一位为数字或X", StringUtils.validateIdNumber("4403041985031512Y1"));
        // Region code 99 is rejected, although the rest of the number is well formed.
        assertEquals("身份证号的地区码不正确", StringUtils.validateIdNumber("990304198503151239"));
        assertEquals("身份证号中的出生日期不正确", StringUtils.validateIdNumber("440304198502301234")); // 30 February
        assertEquals("身份证号中的出生日期不正确", StringUtils.validateIdNumber("440304299903151233")); // not born yet
        // It differs from the first valid number only in its last character, so only the check
        // character fails.
        assertEquals("身份证号校验位不正确，请核对", StringUtils.validateIdNumber("440304198503151232"));
    }
}

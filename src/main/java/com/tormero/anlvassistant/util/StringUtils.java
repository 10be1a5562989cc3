package com.tormero.anlvassistant.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

/**
 * String checks used by the input screens.
 */
public class StringUtils {

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Chinese characters, optionally joined by '·' as in the names of some ethnic minorities
     * (e.g. 阿依古丽·买买提).
     */
    private static final Pattern CHINESE = Pattern.compile("^[\u4e00-\u9fa5]+(·[\u4e00-\u9fa5]+)*$");
    private static final Pattern ID_NUMBER = Pattern.compile("^\\d{17}[\\dXx]$");
    /** Weights of the first 17 digits of a PRC ID number (GB 11643). */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /** Check character for each weighted sum modulo 11. */
    private static final char[] ID_CHECK_CHARS = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    /** Province-level codes an ID number may start with. */
    private static final String PROVINCE_CODES =
            ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,50,51,52,53,54,61,62,63,64,65,71,81,82,";

    /**
     * True for null and for a string of length 0.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits.
     */
    public static boolean isValidPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * True when the text is made of Chinese characters only (a '·' may join two runs of them).
     */
    public static boolean isChinese(String text) {
        return text != null && CHINESE.matcher(text).matches();
    }

    /**
     * Checks an 18-character PRC resident ID number (GB 11643): 17 digits and a check character
     * (digit or X, either case), a known province code, a real birth date between 1900-01-01 and
     * today, and the check character the weighted sum of the first 17 digits gives. Returns "" when
     * the number passes, otherwise the message to show. The old 15-digit numbers are no longer
     * valid and are refused.
     */
    public static String validateIdNumber(String idNumber) {
        if (isEmpty(idNumber)) {
            return "请输入身份证号";
        }
        if (idNumber.length() != 18) {
            return "身份证号应为18位";
        }
        if (!ID_NUMBER.matcher(idNumber).matches()) {
            return "身份证号格式不正确，前17位应为数字，最后一位为数字或X";
        }
        if (!PROVINCE_CODES.contains("," + idNumber.substring(0, 2) + ",")) {
            return "身份证号的地区码不正确";
        }
        if (!isValidBirthDate(idNumber.substring(6, 14))) {
            return "身份证号中的出生日期不正确";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNumber.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        if (Character.toUpperCase(idNumber.charAt(17)) != ID_CHECK_CHARS[sum % 11]) {
            return "身份证号校验位不正确，请核对";
        }
        return "";
    }

    /**
     * yyyyMMdd: a date that exists, not before 1900 and not after today.
     */
    private static boolean isValidBirthDate(String yyyyMMdd) {
        int year = Integer.parseInt(yyyyMMdd.substring(0, 4));
        int month = Integer.parseInt(yyyyMMdd.substring(4, 6));
        int day = Integer.parseInt(yyyyMMdd.substring(6, 8));
        if (year < 1900 || month < 1 || month > 12 || day < 1) {
            return false;
        }
        Calendar birth = new GregorianCalendar(year, month - 1, 1);
        if (day > birth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        birth.set(Calendar.DAY_OF_MONTH, day);
        return !birth.after(Calendar.getInstance());
    }
}

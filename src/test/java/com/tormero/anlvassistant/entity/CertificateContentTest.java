/*
 * Checks that CertificateContent turns recognised form rows, mapped from label to text, into
 * upload fields. Each row of the table holds a label, its text, the expected field and the
 * expected value, and a null field means the row must not appear in getParams. Text is trimmed,
 * compact dates are written with dashes, and unreadable dates and unknown labels are dropped.
 * Empty or null input gives an empty map.
 */
package com.tormero.anlvassistant.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tormero.anlvassistant.AlApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CertificateContentTest {

    @Test
    public void formRowsBecomeUploadFields() {
        // Config loading is asserted first, so a failed load shows up here and not as missing
        // fields further down.
        assertTrue(((AlApplication) RuntimeEnvironment.getApplication()).initConfig());
        // form row label, its text, the upload field and its value (none: left out)
        String[][] table = {
                {"证件号码", " E12345678 ", "certificateNumber", "E12345678"},
                {"姓名", "约翰·史密斯", "name", "约翰·史密斯"},
                {"英文名", "JOHN", "englishName", "JOHN"},
                {"出生日期", "19800304", "birthTime", "1980-03-04"},
                {"入境日期", "unknown", null, null},
                {"签证停留期限", "2025-01-01", "stayingTime", "2025-01-01"},
                {"备注", "unknown label", null, null}};
        // rows is a LinkedHashMap, so it is handed over in table order. expected can be a HashMap
        // because Map.equals ignores order.
        Map<String, String> rows = new LinkedHashMap<>();
        Map<String, String> expected = new HashMap<>();
        for (String[] row : table) {
            rows.put(row[0], row[1]);
            // For example, " E12345678 " is expected trimmed to "E12345678", and "19800304" is
            // expected to become "1980-03-04".
            if (row[2] != null) expected.put(row[2], row[3]);
        }
        assertEquals(expected, new CertificateContent(rows).getParams());

        // A slashed date is neither converted nor passed through as it is; the field is left out.
        rows.put("出生日期", "1980/03/04");
        assertFalse(new CertificateContent(rows).getParams().containsKey("birthTime"));
        assertTrue(new CertificateContent(new HashMap<>()).getParams().isEmpty());
        assertTrue(new CertificateContent(null).getParams().isEmpty());
    }
}

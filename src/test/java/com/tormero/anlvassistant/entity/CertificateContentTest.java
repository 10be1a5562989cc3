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
        assertTrue(((AlApplication) RuntimeEnvironment.getApplication()).initConfig());
        Map<String, String> rows = new LinkedHashMap<>();
        rows.put("证件号码", " E12345678 ");
        rows.put("姓名", "约翰·史密斯");
        rows.put("英文名", "JOHN");
        rows.put("出生日期", "19800304");
        rows.put("入境日期", "unknown");
        rows.put("签证停留期限", "2025-01-01");
        rows.put("备注", "unknown label");

        Map<String, String> expected = new HashMap<>();
        expected.put("certificateNumber", "E12345678");
        expected.put("name", "约翰·史密斯");
        expected.put("englishName", "JOHN");
        expected.put("birthTime", "1980-03-04");
        expected.put("stayingTime", "2025-01-01");
        assertEquals(expected, new CertificateContent(rows).getParams());

        rows.put("出生日期", "1980/03/04");
        assertFalse(new CertificateContent(rows).getParams().containsKey("birthTime"));
        assertTrue(new CertificateContent(new HashMap<>()).getParams().isEmpty());
        assertTrue(new CertificateContent(null).getParams().isEmpty());
    }
}

/*
 * Checks CertificateUtils' mapping from recognised label/value pairs to upload fields, per
 * certificate type. It also covers the type-code and person-category tables, AppState's type names
 * and ImageUtils' shrinking of a large upload picture. Before each test the config is loaded.
 * buildCertificateFields writes isForeign and isForeignPassport into the shared flags map, and the
 * tests read them back after each call.
 */
package com.tormero.anlvassistant.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.tormero.anlvassistant.AlApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class CertificateUtilsTest {

    /**
     * Holds the generated pictures; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void loadLabelMap() {
        // Runs before every test, so each test starts with the label map loaded.
        assertTrue(((AlApplication) RuntimeEnvironment.getApplication()).initConfig());
    }

    /**
     * JUnit makes a new test object per method, so flags starts empty in each test and keeps the
     * values of the latest fields call.
     */
    private final Map<String, Boolean> flags = new HashMap<>();

    private static Map<String, String> map(String... pairs) {
        Map<String, String> map = new LinkedHashMap<>();
        // Takes label, value pairs in order into a LinkedHashMap; an odd count throws on pairs[i +
        // 1].
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    /** The upload fields of a certificate of the type whose label/value pairs were recognised. */
    private Map<String, String> fields(int type, String... recognised) {
        return CertificateUtils.buildCertificateFields(map(recognised), type, flags);
    }

    @Test
    public void visaAndBackPageMapsKeepOnlyTheirLabels() {
        // One page goes to both mappers. mapVisaFields keeps 签证种类 and 证件号码 as visaType and
        // visaNumber, mapPassportFields keeps 证件号码 and 签发次数, and 姓名 is dropped by both.
        Map<String, String> page = map("签证种类", "L", "证件号码", "V1234567", "签发次数", "02", "姓名", "王小明");
        assertEquals(map("visaType", "L", "visaNumber", "V1234567"), CertificateUtils.mapVisaFields(page));
        assertEquals(map("visaNumber", "V1234567", "issuingCount", "02"), CertificateUtils.mapPassportFields(page));
    }

    @Test
    public void domesticFieldsAreDecodedAndDatesWritten() {
        // Type 2: "19900102" becomes "1990-01-02", 英文姓名 is dropped and the type code 11 is
        // appended.
        Map<String, String> domestic = fields(2, "姓名", "王小明", "出生", "19900102",
                "公民身份号码", "110101199001020011", "英文姓名", "WANG, XIAOMING", "住址", "北京");
        // in the order of the domestic fields, the type last; no English name for a domestic certificate
        assertEquals(map("certificateNumber", "110101199001020011", "name", "王小明", "birthTime", "1990-01-02",
                "address", "北京", "certificateType", "11").toString(), domestic.toString());
        // The comparison above uses toString, since Map.equals would ignore the field order that
        // the comment states.
        assertFalse(flags.get("isForeign"));
        assertFalse(flags.get("isForeignPassport"));

        // an unreadable date is left out
        assertFalse(fields(2, "出生", "1990年1月2日").containsKey("birthTime"));
    }

    @Test
    public void passportsAreForeignUnlessChinese() {
        // Type 13 with nationality CHN gets code "93", keeps the name and sets neither flag.
        Map<String, String> chinese = fields(13, "本国姓名", "王小明", "国籍代码", "CHN", "护照号码", "E12345678");
        assertEquals("93", chinese.get("certificateType"));
        assertEquals("王小明", chinese.get("name"));
        assertFalse(flags.get("isForeign"));
        assertFalse(flags.get("isForeignPassport"));

        // With USA, "SMITH, JOHN PAUL" splits at the comma into surname SMITH and given name JOHN
        // PAUL. The range "20240101-20250101" gives its end date, the name from 本国姓名 is left out,
        // and the type code is blank.
        Map<String, String> foreign = fields(13, "本国姓名", "JOHN SMITH",
                "国籍代码", "USA", "英文姓名", "SMITH, JOHN PAUL", "停留期限", "20240101-20250101", "入境时间", "2024-01-01");
        assertEquals(map("certificateType", "", "englishSurname", "SMITH", "englishName", "JOHN PAUL",
                "nationality", "USA", "entryTime", "2024-01-01", "stayingTime", "2025-01-01"), foreign);
        assertTrue(flags.get("isForeign"));
        assertTrue(flags.get("isForeignPassport"));
    }

    @Test
    public void englishNamesAndStayingTimesAreDecoded() {
        // names already given separately are kept; a single part is not split
        Map<String, String> given = fields(33, "英文姓名", "SMITH, JOHN", "英文名", "JACK", "国籍", "USA");
        // A separate 英文名 wins over the combined name, and then no surname is taken from the
        // combined one either.
        assertEquals("JACK", given.get("englishName"));
        assertFalse(given.containsKey("englishSurname"));
        // "SMITH" has no comma, so no given name is split off.
        assertFalse(fields(33, "英文姓名", "SMITH", "国籍", "USA").containsKey("englishName"));
        assertEquals("34", given.get("certificateType"));

        // a staying time: a single day, or the end of a compact range; any other range is blanked
        assertEquals("2025-01-01", fields(33, "停留期限", "20250101").get("stayingTime"));
        // A range written with dashed dates is kept as an empty value, not left out.
        assertEquals("", fields(33, "停留期限", "2024-01-01-2025-01-01").get("stayingTime"));
    }

    @Test
    public void typeCodesAndPersonCategoriesFollowTheType() {
        // With no fields the code comes from the type alone. For example, 13 gives "" here but
        // gave "93" above with nationality CHN.
        assertEquals("11", CertificateUtils.getCertificateType(null, 4));
        assertEquals("90", CertificateUtils.getCertificateType(null, 7));
        assertEquals("24", CertificateUtils.getCertificateType(null, 14));
        assertEquals("13", CertificateUtils.getCertificateType(null, 16));
        assertEquals("", CertificateUtils.getCertificateType(null, 10));
        assertEquals("", CertificateUtils.getCertificateType(null, 13));
        assertEquals("99", CertificateUtils.getCertificateType(null, -2));

        // Category 1 for CHN and 2 for another nationality on type 13. Without a nationality, 31
        // and -1 give 1, while -2 and 33 give 2.
        assertEquals(1, CertificateUtils.getPersonCategory(map("nationality", "CHN"), 13));
        assertEquals(2, CertificateUtils.getPersonCategory(map("nationality", "USA"), 13));
        assertEquals(1, CertificateUtils.getPersonCategory(map(), 31));
        assertEquals(1, CertificateUtils.getPersonCategory(map(), -1));
        assertEquals(2, CertificateUtils.getPersonCategory(map(), -2));
        assertEquals(2, CertificateUtils.getPersonCategory(map(), 33));
    }

    @Test
    public void typeNamesOfTheLists() {
        assertEquals("居民身份证", AppState.getCertificateTypeName(2));
        assertEquals("港澳台居民居住证(国徽页)", AppState.getCertificateTypeName(32));
        assertEquals("中国签证", AppState.getCertificateTypeName(12));
        assertEquals("其他证件(内宾)", AppState.getCertificateTypeName(-1));
        // Types 0 and 1 have no name and give an empty string.
        assertEquals("", AppState.getCertificateTypeName(0));
        assertEquals("", AppState.getCertificateTypeName(1));
    }

    @Test
    public void uploadCopyOfALargePictureLiesBesideIt() throws Exception {
        // 1600 x 1200 random opaque pixels (alpha forced to 0xff) compress poorly, so the JPEG is
        // large. The fixed seed 7 makes it the same file every run.
        int[] pixels = new int[1600 * 1200];
        Random random = new Random(7);
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        File large = new File(folder.getRoot(), "large.jpg");
        try (FileOutputStream out = new FileOutputStream(large)) {
            Bitmap.createBitmap(pixels, 1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The upload copy is expected as an absolute path in the same folder under a new name, at
        // most 40 KB and not empty.
        String prepared = ImageUtils.prepareUploadPath(large);
        File copy = new File(prepared);
        assertTrue(copy.isAbsolute());
        assertEquals(folder.getRoot().getAbsoluteFile(), copy.getParentFile());
        assertNotEquals(large.getName(), copy.getName());
        assertTrue(copy.length() > 0 && copy.length() <= 40 * 1024);

        // a small picture goes as it is
        assertEquals(copy.getCanonicalPath(), ImageUtils.prepareUploadPath(copy));
    }
}

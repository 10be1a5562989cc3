/*
 * Robolectric tests of the certificate flow: the main screen's scan entry opens a type list, a
 * type opens the camera, and the camera hands its shot to a check screen whose labelled rows hold
 * the recognised fields. Scenes are JPEG files generated on the fly, optionally with a text file
 * of recognised fields beside them. The scene path reaches CameraActivity_ through its
 * SCENE_PROPERTY, and gallery pictures come through GalleryProvider pointed at a temporary folder
 * by GALLERY_PROPERTY. The tests drive the screens through their views, move results between
 * activities with shadowOf, and check what AlServer recorded. Both properties are JVM-wide, so
 * they are cleared after the class.
 */
package com.tormero.anlvassistant.activity;

import static com.tormero.anlvassistant.activity.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.codbking.widget.DatePickDialog;
import com.kernal.passportreader.sdk.CameraActivity_;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.adapter.PicSelectAdapter;
import com.tormero.anlvassistant.host.GalleryProvider;
import com.tormero.anlvassistant.host.server.AlServer;
import com.tormero.anlvassistant.util.StoragePaths;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class CertificateCaptureTest {

    /**
     * Each test gets a fresh folder for its scenes and gallery, which JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @AfterClass
    public static void clearProperties() {
        System.clearProperty(CameraActivity_.SCENE_PROPERTY);
        System.clearProperty(GalleryProvider.GALLERY_PROPERTY);
    }

    @Before
    public void logIn() {
        // Every flow here starts from a logged-in main screen, so each test logs in first, passing
        // TestSupport.CAMERA_PHONE_STORAGE.
        TestSupport.startLoggedIn(TestSupport.CAMERA_PHONE_STORAGE);
    }

    /**
     * A JPEG of width x height (a gradient with noise, so it is well over 40 KB when large) in dir,
     * with the recognised fields beside it when fields is not null.
     */
    private static File scene(File dir, String name, int width, int height, String fields) throws IOException {
        // One int per pixel, stored row by row, so pixel (x, y) sits at index y * width + x.
        int[] pixels = new int[width * height];
        // The seed comes from the size, so the same width and height give the same picture and the
        // same JPEG size on every run.
        Random random = new Random(width * 31L + height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int noise = random.nextInt(48);
                // Alpha is opaque. Red rises from left to right plus noise, green rises from top
                // to bottom, and blue is the noise times 4. Red is at most 199 + 47 = 246 and blue
                // at most 47 * 4 = 188, so no channel spills into its neighbour.
                pixels[y * width + x] = 0xff000000 | ((x * 200 / width + noise) << 16) | ((y * 200 / height) << 8) | noise * 4;
            }
        }
        File picture = new File(dir, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Quality 90 combined with the noise keeps large pictures big; the upload test relies
            // on a 1600 x 1000 scene being over 40 KB.
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (fields != null) {
            // The fields file takes the picture's name with .txt and holds key=value lines in
            // UTF-8.
            Files.write(new File(dir, name + ".txt").toPath(), fields.getBytes(StandardCharsets.UTF_8));
        }
        return picture;
    }

    /** Starts the activity the caller started last, checking its class. */
    private static <T extends Activity> T follow(Activity caller, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // followed only once, in start order.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views exist when the
        // caller looks them up.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The main screen's certificate entry: the type list with picType 1. */
    private TypeSelectActivity_ openTypeList() throws IOException {
        // the main screen empties the app's picture folder on an io thread: wait for that
        File marker = new File(StoragePaths.ROOT_DIR, "marker");
        // The root folder is created if needed before the marker is placed, so the marker's
        // disappearance shows that the emptying has run.
        assertTrue(marker.getParentFile().isDirectory() || marker.getParentFile().mkdirs());
        assertTrue(marker.exists() || marker.createNewFile());
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // Waiting here keeps the emptying on the io thread from racing with the files the later
        // steps write.
        waitUntil("the picture folder emptied", () -> !marker.exists());
        main.findViewById(R.id.scanImage).performClick();
        // peek leaves the intent queued, so follow can still take it on the next line.
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals(1, intent.getIntExtra("picType", 0));
        return follow(main, TypeSelectActivity_.class);
    }

    /** The names the type list shows, each row laid out in turn. */
    private static List<TextView> typeRows(TypeSelectActivity_ screen) {
        RecyclerView list = screen.findViewById(R.id.typeSelectRecyclerView);
        // A RecyclerView binds only the rows that fit. Measuring it exactly 10000 px tall gives
        // every row a view holder, so findViewHolderForAdapterPosition returns non-null for each
        // position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 10000);
        List<TextView> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.picTypeTv));
        }
        return rows;
    }

    private static TextView typeRow(TypeSelectActivity_ screen, String name) {
        for (TextView row : typeRows(screen)) {
            if (row.getText().toString().equals(name)) return row;
        }
        // A missing type fails the test with its name instead of returning null.
        throw new AssertionError("no type " + name);
    }

    /** Picks the type, lets the camera shoot the scene and opens the check screen it hands over. */
    private PicSubmitActivity_ shoot(String type, File scene) throws IOException {
        // The property is set before the camera starts, because the camera reads the scene path
        // when it shoots.
        System.setProperty(CameraActivity_.SCENE_PROPERTY, scene.getPath());
        TypeSelectActivity_ types = openTypeList();
        typeRow(types, type).performClick();
        CameraActivity_ camera = follow(types, CameraActivity_.class);
        // The camera itself starts the check screen once the scene has been shot.
        return follow(camera, PicSubmitActivity_.class);
    }

    /** label -> value of the check screen's rows, in order. */
    private static Map<String, String> rows(PicSubmitActivity_ screen) {
        LinearLayout container = screen.findViewById(R.id.resultListView);
        // Rows with the same label collapse into one entry, the later value winning. Map equality
        // in the assertions ignores order, but the insertion order keeps failure messages in
        // screen order.
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            rows.put(((TextView) row.findViewById(R.id.resultItemKey)).getText().toString(),
                    ((TextView) row.findViewById(R.id.resultItemValue)).getText().toString());
        }
        return rows;
    }

    @Test
    public void typeListShowsTheNamesOpensTheCameraAndTheExamples() throws Exception {
        TypeSelectActivity_ types = openTypeList();
        List<String> names = new ArrayList<>();
        for (TextView row : typeRows(types)) names.add(row.getText().toString());
        // The type list shows these thirteen names in exactly this order.
        assertEquals(Arrays.asList("护照", "居民身份证", "临时身份证", "驾驶证", "台湾居民来往大陆通行证",
                "台湾居民来往大陆通行证(新版)", "港澳居民来往内地通行证", "港澳台居民居住证(人像页)", "外国人永久居留身份证",
                "户口簿", "军官证", "其他证件(内宾)", "其他证件(外宾)"), names);

        typeRow(types, "驾驶证").performClick();
        Intent camera = shadowOf(types).getNextStartedActivity();
        assertEquals(CameraActivity_.class.getName(), camera.getComponent().getClassName());
        // The picked type's nMainId and the main screen's picType of 1 both travel to the camera
        // in its intent.
        assertEquals(5, camera.getIntExtra("nMainId", 0));
        assertEquals(1, camera.getIntExtra("picType", 0));

        ((TextView) types.findViewById(R.id.right_btn_actionbar)).performClick();
        CertificateExamplesActivity_ examples = follow(types, CertificateExamplesActivity_.class);
        int[] ids = {R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4, R.id.iv5};
        // The example pictures load asynchronously; the wait ends only when all five views have a
        // drawable.
        waitUntil("the examples shown", () -> {
            for (int id : ids) {
                if (((ImageView) examples.findViewById(id)).getDrawable() == null) return false;
            }
            return true;
        });
    }

    @Test
    public void shotIsRecognisedIntoTheRowsOfItsKind() throws Exception {
        // domestic: an ID card with its portrait
        File idCard = scene(folder.getRoot(), "idcard", 640, 400,
                "姓名=王小明\n性别=男\n民族=汉\n出生=19900102\n住址=北京市东城区一号\n公民身份号码=110101199001020011\n");
        // The portrait is a separate scene named after the card with _head, which is why headPic
        // is expected to end in _head.jpg.
        scene(folder.getRoot(), "idcard_head", 120, 150, null);
        PicSubmitActivity_ check = shoot("居民身份证", idCard);
        // Raw field names are mapped to the screen's labels and order, and the raw birth date
        // 19900102 is shown as 1990-01-02.
        assertEquals(map("证件号码", "110101199001020011", "姓名", "王小明", "性别", "男", "民族", "汉",
                "出生日期", "1990-01-02", "住址", "北京市东城区一号"), rows(check));
        ImageView head = check.findViewById(R.id.headPhoto);
        ImageView certificate = check.findViewById(R.id.fullPhoto);
        assertEquals(View.VISIBLE, head.getVisibility());
        waitUntil("the photos shown", () -> head.getDrawable() instanceof BitmapDrawable && certificate.getDrawable() instanceof BitmapDrawable);
        assertTrue(check.getIntent().getStringExtra("headPic").endsWith("_head.jpg"));
        assertTrue(check.getIntent().getStringArrayListExtra("pics").get(0).endsWith("_cut.jpg"));

        // passport of a foreigner: no Chinese name, visa rows
        File passport = scene(folder.getRoot(), "passport", 640, 400,
                "英文姓名=SMITH, JOHN\n护照号码=E12345678\n国籍代码=USA\n性别=男\n出生=19800304\n");
        // With no portrait file the head photo is hidden. The Chinese name stays empty, "SMITH,
        // JOHN" splits at the comma into surname and given name, and the two visa rows are added
        // empty.
        check = shoot("护照", passport);
        assertEquals(map("姓名", "", "证件号码", "E12345678", "性别", "男", "英文姓", "SMITH", "英文名", "JOHN",
                "国籍", "USA", "出生日期", "1980-03-04", "签证种类", "", "签证号码", ""), rows(check));
        assertEquals(View.GONE, check.findViewById(R.id.headPhoto).getVisibility());

        // another foreign certificate: the foreign rows without visa rows
        File permit = scene(folder.getRoot(), "permit", 640, 400,
                "中文姓名=史密斯\n英文姓名=SMITH, ANNA\n证号=USA110079010101\n国籍=USA\n性别=女\n出生=19790101\n");
        // The permit gets the same foreign rows as the passport, with its Chinese name filled in,
        // but no visa rows.
        assertEquals(map("姓名", "史密斯", "证件号码", "USA110079010101", "性别", "女", "英文姓", "SMITH", "英文名", "ANNA",
                "国籍", "USA", "出生日期", "1979-01-01"), rows(shoot("外国人永久居留身份证", permit)));

        // residence card: the domestic rows and the back page's rows
        File residence = scene(folder.getRoot(), "residence", 640, 400,
                "姓名=陈大文\n性别=男\n出生=19850607\n住址=香港\n公民身份号码=810000198506070012\n");
        // The nation row stays empty because the fields give none, and the back page's two rows
        // follow, empty.
        assertEquals(map("证件号码", "810000198506070012", "姓名", "陈大文", "性别", "男", "民族", "",
                "出生日期", "1985-06-07", "住址", "香港", "签证号码", "", "签发次数", ""),
                rows(shoot("港澳台居民居住证(人像页)", residence)));

        // nothing recognised: the empty form of the kind
        File blank = scene(folder.getRoot(), "blank", 640, 400, null);
        // With no fields file the driving licence still gets its six rows, all empty.
        assertEquals(map("证件号码", "", "姓名", "", "性别", "", "民族", "", "出生日期", "", "住址", ""),
                rows(shoot("驾驶证", blank)));
    }

    /** The value field of the row with that label. */
    private static EditText field(PicSubmitActivity_ screen, String label) {
        return (EditText) row(screen, label).findViewById(R.id.resultItemValue);
    }

    private static View row(PicSubmitActivity_ screen, String label) {
        LinearLayout container = screen.findViewById(R.id.resultListView);
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            if (((TextView) row.findViewById(R.id.resultItemKey)).getText().toString().equals(label)) return row;
        }
        throw new AssertionError("no row " + label);
    }

    @Test
    public void fieldsAreEditedThroughTheirRows() throws Exception {
        File passport = scene(folder.getRoot(), "passport", 640, 400,
                "英文姓名=SMITH, JOHN\n护照号码=E12345678\n国籍代码=USA\n性别=男\n出生=19800304\n");
        PicSubmitActivity_ check = shoot("护照", passport);

        // a label focuses its field
        row(check, "证件号码").findViewById(R.id.resultItemKey).performClick();
        assertTrue(field(check, "证件号码").isFocused());

        // a date row opens the date picker, which writes the picked day
        row(check, "出生日期").findViewById(R.id.resultItemKey).performClick();
        // The date row opens a DatePickDialog, fetched here as the most recent dialog.
        DatePickDialog picker = (DatePickDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        DatePicker spinner = find(picker.getWindow().getDecorView(), DatePicker.class, null);
        // The picker opens on the year already in the field (1980-03-04).
        assertEquals(1980, spinner.getYear());
        // DatePicker months count from 0, so 4 is May and the field must then read 1981-05-06.
        spinner.updateDate(1981, 4, 6);
        // The confirm button is found by its text in the dialog's view tree.
        find(picker.getWindow().getDecorView(), Button.class, "确定").performClick();
        assertEquals("1981-05-06", field(check, "出生日期").getText().toString());

        // English names show in capitals
        EditText surname = field(check, "英文姓");
        surname.setText("smith");
        // Only the display is in capitals: the transformation turns "smith" into SMITH while the
        // stored text stays as typed.
        assertEquals("SMITH", surname.getTransformationMethod().getTransformation(surname.getText(), surname).toString());
    }

    @Test
    public void uploadSendsTheCompressedPicturesAndTheFields() throws Exception {
        // A 1600 x 1000 scene exceeds both the 800 x 600 bounds and the 40 KB limit checked below,
        // so the upload must both scale and compress.
        File idCard = scene(folder.getRoot(), "idcard", 1600, 1000,
                "姓名=王小明\n性别=男\n民族=汉\n出生=19900102\n住址=北京市东城区一号\n公民身份号码=110101199001020011\n");
        scene(folder.getRoot(), "idcard_head", 700, 860, null);
        assertTrue(idCard.length() > 40 * 1024);
        PicSubmitActivity_ check = shoot("居民身份证", idCard);
        // Editing a field on the check screen must reach the upload, as the address in the
        // recorded content shows.
        field(check, "住址").setText("北京市东城区二号");
        check.findViewById(R.id.right_btn_actionbar).performClick();
        // The check screen finishes only after a successful upload.
        waitUntil("the upload", check::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());

        List<Map<String, Object>> records = AlServer.records();
        assertEquals(1, records.size());
        Map<String, Object> record = records.get(0);
        assertEquals("transferPhoto", record.get("kind"));
        assertEquals("110101199001020011", record.get("certificateNumber"));
        Map<String, Object> content = (Map<String, Object>) record.get("certificateContent");
        // The content carries the type code "11" and the fields under server keys, with the edited
        // address rather than the recognised one.
        assertEquals(map("certificateType", "11", "certificateNumber", "110101199001020011", "name", "王小明",
                "gender", "男", "nation", "汉", "birthTime", "1990-01-02", "address", "北京市东城区二号"), content);
        List<String> parts = new ArrayList<>();
        // Every uploaded file except the seeded drafts' photos must belong to this record, be at
        // most 40 KB and decode to at most 800 x 600.
        for (Map<String, Object> file : AlServer.files()) {
            if ("draftPhoto".equals(file.get("kind"))) continue; // the seeded drafts' photos
            assertTrue(((List<?>) record.get("fileIds")).contains(file.get("id")));
            byte[] data = (byte[]) file.get("data");
            assertTrue(data.length <= 40 * 1024);
            Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
            assertTrue(picture.getWidth() <= 800 && picture.getHeight() <= 600);
            parts.add((String) file.get("partName"));
        }
        // The head photo is sent first, then the certificate photo.
        assertEquals(Arrays.asList("headPhoto", "certificatePhoto"), parts);

        // a server error: its message shows and the screen stays
        check = shoot("居民身份证", idCard);
        // After the restart the server answers with the message waited for below; the screen stays
        // open and no record is stored.
        AlServer.stop();
        AlServer.start();
        check.findViewById(R.id.right_btn_actionbar).performClick();
        waitUntil("the server's message", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(check.isFinishing());
        assertTrue(AlServer.records().isEmpty());
    }

    /** Clicks upload and answers the message that stopped it. */
    private static String uploadStoppedBy(PicSubmitActivity_ check) {
        // Uses TestSupport.tap for the upload, then reads the message that stopped it.
        TestSupport.tap(check.findViewById(R.id.right_btn_actionbar));
        String message = TestSupport.dialogMessage();
        // Answering the message closes it, so the next check can run.
        TestSupport.answerDialog(TestSupport.YES);
        return message;
    }

    @Test
    public void perFieldChecksGiveTheCodesMessages() throws Exception {
        File passport = scene(folder.getRoot(), "passport", 640, 400,
                "英文姓名=SMITH, JOHN\n护照号码=E12345678\n国籍代码=USA\n性别=男\n出生=19800304\n");
        PicSubmitActivity_ check = shoot("护照", passport);

        // an invalid field stops the upload with its message and takes the focus
        field(check, "性别").setText("M");
        assertEquals("性别填写不正确，请填写： ‘男’ 或 ‘女’", uploadStoppedBy(check));
        assertTrue(field(check, "性别").isFocused());
        field(check, "性别").setText("男");
        field(check, "姓名").setText("约翰@史密斯");
        assertEquals("姓名格式不正确，只能输入汉字、字母、数字、'.'、'·'、'-'、'—'", uploadStoppedBy(check));
        field(check, "姓名").setText("约翰•史密斯");   // a bullet counts as the middle dot
        field(check, "证件号码").setText("E123_45");
        assertEquals("证件号码格式不正确,只能输入数字、字母、'.'、'-'", uploadStoppedBy(check));
        field(check, "证件号码").setText("一二三四五六七八九十一");   // 22 GBK bytes
        assertEquals("证件号码不能超过20个字符", uploadStoppedBy(check));
        // Exactly 20 characters of digits, letters, '.' and '-', the longest number accepted.
        field(check, "证件号码").setText("E-1234.5678901234567");
        field(check, "英文姓").setText("O'NEIL");
        assertEquals("英文姓格式不正确，只能输入英文字母、空格符、横杆(-)、点号(.)", uploadStoppedBy(check));
        // Spaces, '-' and '.' are allowed in the English surname.
        field(check, "英文姓").setText("VAN DER-BERG.");
        field(check, "国籍").setText("U$A");
        assertEquals("国籍格式不正确，只能输入汉字、字母、数字、'.'、'·'、'-'、'—'", uploadStoppedBy(check));
        field(check, "国籍").setText("USA");
        field(check, "出生日期").setText("1980/03/");   // only digits and '-' are kept
        // Filtering happens as the text is typed: "1980/03/" keeps only 198003.
        assertEquals("198003", field(check, "出生日期").getText().toString());
        assertEquals("出生日期格式不正确,格式需如以下形式：\n1970-01-01\n或19700101", uploadStoppedBy(check));
        // An empty birth date passes, so the next stop comes from the visa number.
        field(check, "出生日期").setText("");
        // The space is outside the allowed digits, letters, '.' and '-'.
        field(check, "签证号码").setText("V 1");
        assertEquals("签证号码格式不正确,只能输入数字、字母、'.'、'-'", uploadStoppedBy(check));
        assertFalse(check.isFinishing());
        assertTrue(AlServer.records().isEmpty());
    }

    /** Delivers the result the finished screen set to the screen that started it. */
    private static void deliver(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        // receiveResult calls the caller's onActivityResult with the finished screen's request
        // intent, result code and data.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** Adds the extra photo through the type list (for a passport or residence card) and the camera. */
    private String addExtraPhoto(PicSubmitActivity_ check, String type, List<String> offered, File scene) {
        System.setProperty(CameraActivity_.SCENE_PROPERTY, scene.getPath());
        check.findViewById(R.id.addDeleteOtherPhotoBtn).performClick();
        TypeSelectActivity_ types = follow(check, TypeSelectActivity_.class);
        List<String> names = new ArrayList<>();
        for (TextView row : typeRows(types)) names.add(row.getText().toString());
        assertEquals(offered, names);
        typeRow(types, type).performClick();
        CameraActivity_ camera = follow(types, CameraActivity_.class);
        // Results are handed back down the stack: camera to the type list, then the type list to
        // the check screen.
        deliver(types, camera);
        deliver(check, types);
        // The camera's first picture path, so the caller can check later that the file has been
        // deleted.
        return shadowOf(camera).getResultIntent().getStringArrayListExtra("pics").get(0);
    }

    @Test
    public void extraPhotoFillsItsRowsAndIsDeletedAfterConfirming() throws Exception {
        File passport = scene(folder.getRoot(), "passport", 640, 400,
                "英文姓名=SMITH, JOHN\n护照号码=E12345678\n国籍代码=USA\n性别=男\n出生=19800304\n");
        PicSubmitActivity_ check = shoot("护照", passport);
        File visa = scene(folder.getRoot(), "visa", 640, 400, "签证种类=L\n证件号码=V1234567\n");
        // A passport is offered only the visa and the foreign "other" type; the visa's fields fill
        // the passport's empty visa rows.
        String visaPicture = addExtraPhoto(check, "中国签证", Arrays.asList("中国签证", "其他证件(外宾)"), visa);
        assertEquals("L", field(check, "签证种类").getText().toString());
        assertEquals("V1234567", field(check, "签证号码").getText().toString());
        ImageView extra = check.findViewById(R.id.otherPhoto);
        assertEquals(View.VISIBLE, extra.getVisibility());
        assertNotNull(extra.getDrawable());

        TestSupport.tap(check.findViewById(R.id.addDeleteOtherPhotoBtn));
        assertEquals("删除附加照片？", TestSupport.dialogMessage());
        TestSupport.answerDialog(TestSupport.YES);
        assertEquals(View.GONE, extra.getVisibility());
        // Confirming both hides the extra photo and deletes its file.
        assertFalse(new File(visaPicture).exists());

        // a residence card: its back page
        File residence = scene(folder.getRoot(), "residence", 640, 400,
                "姓名=陈大文\n性别=男\n出生=19850607\n住址=香港\n公民身份号码=810000198506070012\n");
        check = shoot("港澳台居民居住证(人像页)", residence);
        File back = scene(folder.getRoot(), "back", 640, 400, "证件号码=H12345678\n签发次数=02\n");
        // A residence card is offered the visa, its back page and the domestic "other" type; the
        // back page fills the visa number and issue-count rows.
        addExtraPhoto(check, "港澳台居民居住证(国徽页)", Arrays.asList("中国签证", "港澳台居民居住证(国徽页)", "其他证件(内宾)"), back);
        assertEquals("H12345678", field(check, "签证号码").getText().toString());
        assertEquals("02", field(check, "签发次数").getText().toString());

        // any other certificate: a plain photo straight from the camera
        File idCard = scene(folder.getRoot(), "idcard", 640, 400, "姓名=王小明\n公民身份号码=110101199001020011\n");
        check = shoot("居民身份证", idCard);
        check.findViewById(R.id.addDeleteOtherPhotoBtn).performClick();
        CameraActivity_ camera = follow(check, CameraActivity_.class);
        // For any other certificate the button opens the camera directly with nMainId -1, and the
        // fields recognised earlier stay unchanged.
        assertEquals(-1, camera.getIntent().getIntExtra("nMainId", 0));
        deliver(check, camera);
        assertEquals(View.VISIBLE, check.findViewById(R.id.otherPhoto).getVisibility());
        assertEquals("王小明", field(check, "姓名").getText().toString());
    }

    /** Waits until the viewer's preview stands upright (taller than wide) or lies. */
    private static void previewUpright(BigImageViewerActivity_ viewer, boolean upright) {
        ImageView preview = viewer.findViewById(R.id.bigPhotoView);
        waitUntil("the preview turned", () -> preview.getDrawable() instanceof BitmapDrawable
                && (preview.getDrawable().getIntrinsicHeight() > preview.getDrawable().getIntrinsicWidth()) == upright);
    }

    private static int[] size(String path) {
        // Decodes the file on disk, so the size shows whether a rotation was written back.
        Bitmap picture = BitmapFactory.decodeFile(path);
        return new int[]{picture.getWidth(), picture.getHeight()};
    }

    @Test
    public void viewerRotatesThePreviewAndRewritesTheFileOnlyWhenAsked() throws Exception {
        PicSubmitActivity_ check = shoot("驾驶证", scene(folder.getRoot(), "licence", 640, 400, null));
        String picture = check.getIntent().getStringArrayListExtra("pics").get(0);

        check.findViewById(R.id.fullPhoto).performClick();
        BigImageViewerActivity_ viewer = follow(check, BigImageViewerActivity_.class);
        // The 640 x 400 shot starts lying; each rotate turns the preview a quarter, so the preview
        // alternates between upright and lying.
        previewUpright(viewer, false);
        viewer.findViewById(R.id.rotateBtn).performClick();
        previewUpright(viewer, true);
        TestSupport.tap(viewer.findViewById(R.id.rotateBtn));
        previewUpright(viewer, false);
        TestSupport.tap(viewer.findViewById(R.id.rotateBtn));
        previewUpright(viewer, true);
        TestSupport.tap(viewer.findViewById(R.id.backBtn));
        assertEquals("图片是否要旋转？", TestSupport.dialogMessage());
        TestSupport.answerDialog(TestSupport.NO);
        assertTrue(viewer.isFinishing());
        // Answering no leaves the file at its shot size even after three turns.
        assertArrayEquals(new int[]{640, 400}, size(picture));

        TestSupport.tap(check.findViewById(R.id.fullPhoto));
        viewer = follow(check, BigImageViewerActivity_.class);
        viewer.findViewById(R.id.rotateBtn).performClick();
        TestSupport.tap(viewer.findViewById(R.id.backBtn));
        TestSupport.answerDialog(TestSupport.YES);
        waitUntil("the viewer closed", viewer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // Answering yes after one turn rewrites the file, swapping width and height.
        assertArrayEquals(new int[]{400, 640}, size(picture));
        deliver(check, viewer);
    }

    @Test
    public void galleryPictureIsUploadedAsADraft() throws Exception {
        GalleryProvider.install();
        File gallery = folder.newFolder("gallery");
        System.setProperty(GalleryProvider.GALLERY_PROPERTY, gallery.getPath());

        // no pictures: the code's message
        TypeSelectActivity_ types = openTypeList();
        types.findViewById(R.id.selectLocalPhoto).performClick();
        PicSelectActivity_ pictures = follow(types, PicSelectActivity_.class);
        // The gallery entry opens the picture list with picType 3.
        assertEquals(3, pictures.getIntent().getIntExtra("picType", 0));
        waitUntil("the pictures listed", () -> ((RecyclerView) pictures.findViewById(R.id.localPicSelectRecycleView)).getAdapter() != null);
        pictures.findViewById(R.id.right_btn_actionbar).performClick();
        // With an empty gallery, confirming shows this message, and answering it closes the list.
        assertEquals("没有照片可以上传,请先拍照", TestSupport.dialogMessage());
        TestSupport.answerDialog(TestSupport.YES);
        assertTrue(pictures.isFinishing());

        // newest first
        long now = System.currentTimeMillis();
        String[] names = {"old", "newest", "middle"};
        // Ages in milliseconds before now, so newest is newer than middle, which is newer than
        // old, whatever order the files were created in.
        long[] ages = {3_000_000, 0, 1_000_000};
        for (int i = 0; i < names.length; i++) {
            assertTrue(scene(gallery, names[i], 1280, 960, null).setLastModified(now - ages[i]));
        }
        types = openTypeList();
        types.findViewById(R.id.selectLocalPhoto).performClick();
        PicSelectActivity_ list = follow(types, PicSelectActivity_.class);
        RecyclerView grid = list.findViewById(R.id.localPicSelectRecycleView);
        waitUntil("the pictures listed", () -> grid.getAdapter() != null);
        PicSelectAdapter adapter = (PicSelectAdapter) grid.getAdapter();
        List<String> shown = new ArrayList<>();
        // Item 0 is left out; the pictures start at position 1.
        for (int i = 1; i < adapter.getItemCount(); i++) shown.add(new File(adapter.getItem(i).getName()).getName());
        assertEquals(Arrays.asList("newest.jpg", "middle.jpg", "old.jpg"), shown);

        list.findViewById(R.id.right_btn_actionbar).performClick();
        assertEquals("请选择所需上传的照片", ShadowToast.getTextOfLatestToast());
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 2000);
        // Given the newest-first order after item 0, position 2 is middle.jpg.
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imageView).performClick();
        TestSupport.tap(list.findViewById(R.id.right_btn_actionbar));
        assertEquals(Arrays.asList(new File(gallery, "middle.jpg").getPath()),
                shadowOf(list).getResultIntent().getStringArrayListExtra("pics"));
        deliver(types, list);
        assertTrue(types.isFinishing());

        waitUntil("the draft uploaded", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        List<Map<String, Object>> drafts = AlServer.drafts();
        assertEquals(5, drafts.size()); // the four seeded ones and this
        // The new draft is the fifth, has type 2 and refers to a tempPhoto in its content.
        assertEquals(2, drafts.get(4).get("type"));
        assertTrue(((String) drafts.get(4).get("content")).contains("tempPhoto"));
        Map<String, Object> photo = AlServer.files().get(4);
        assertEquals("draftPhoto", photo.get("kind"));
        // The draft's photo is compressed to the same 40 KB limit as the uploads.
        assertTrue(((byte[]) photo.get("data")).length <= 40 * 1024);
        // The gallery still holds all three originals after the upload.
        assertEquals(Arrays.asList("middle.jpg", "newest.jpg", "old.jpg"), Arrays.asList(sorted(gallery.list())));
    }

    private static String[] sorted(String[] names) {
        Arrays.sort(names);
        return names;
    }

    /** The first view of the type under root (with that text, when text is not null). */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        // Matching by text casts to TextView, so a text is passed only when the searched type is a
        // TextView.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        // Searches depth-first, so the first match in child order wins.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Map<String, String> map(String... pairs) {
        Map<String, String> map = new LinkedHashMap<>();
        // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }
}

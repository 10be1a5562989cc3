/*
 * Shows the traveller's head photo, certificate photo and recognised certificate fields so the
 * user can correct them, then uploads everything as one multipart request. loadData runs first: it
 * reads the photo paths and recognition JSON from the intent, builds displayResults through
 * buildResultMap, and draws one editable row per entry with renderResultItems. The upload button
 * reads the rows back by their labels and validates each through validateField. It then compresses
 * the photos on an IO thread and sends them with the merged field JSON. The paths in headPicPath,
 * certificatePicPath and otherPicPath are shared between the viewer callbacks in onActivityResult,
 * the upload and the cleanup in onDestroy.
 */
package com.tormero.anlvassistant.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import timber.log.Timber;

import com.amulyakhare.textdrawable.TextDrawable;
import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.activity.base.StepActivity;
import com.tormero.anlvassistant.entity.CertificateContent;
import com.tormero.anlvassistant.update.ResultCallback;
import com.tormero.anlvassistant.util.AppState;
import com.tormero.anlvassistant.util.ByteLengthUtils;
import com.tormero.anlvassistant.util.CertificateUtils;
import com.tormero.anlvassistant.util.ChannelUtil;
import com.tormero.anlvassistant.util.DateUtils;
import com.tormero.anlvassistant.util.FileUtils;
import com.tormero.anlvassistant.util.ImageUtils;
import com.tormero.anlvassistant.util.JsonUtils;
import com.tormero.anlvassistant.util.MaskTransformation;
import com.tormero.anlvassistant.util.StoragePaths;
import com.tormero.anlvassistant.util.StringUtils;
import com.tormero.anlvassistant.util.WindowResizeHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.kernal.passportreader.sdk.CameraActivity_;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PicSubmitActivity extends StepActivity {

    TextView step1Button;
    TextView certificatePicView;
    TextView step2Button;
    TextView step3Button;
    ImageView headPicImage;
    TextView headPicTipText;
    ImageView certificatePicImage;
    LinearLayout resultContainer;
    ImageView otherPicAddButton;
    ImageView otherPicImage;
    TextView hintText;

    /**
     * The three photo paths are replaced by the compressed copies during upload, so the success
     * cleanup deletes the files that were actually sent.
     */
    private String headPicPath = null;
    private String certificatePicPath = null;
    RequestOptions glideOptions = new RequestOptions();
    /**
     * Sent as the remakeCount part; this class never changes it from 0.
     */
    private int sourceType = 0;
    /**
     * Filled from AppState.getCurrentStep() in loadData and used to look up the certificate type
     * name and person category.
     */
    private int certificateTypeId = -1;
    /**
     * Label-to-value pairs in display order; renderResultItems creates one row per entry, so the
     * row labels are these keys.
     */
    private LinkedHashMap<String, Object> displayResults = null;

    /**
     * Comma-separated field order for the rows; the foreign list replaces this one when isForeign
     * is true. Fields with no entry in fieldLabels produce no row.
     */
    private String domesticFieldNames = "certificateNumber,name,gender,nation,birthTime,address,visaNumber,issuingCount";
    private String foreignFieldNames = "name,certificateNumber,gender,englishSurname,englishName,nationality,birthTime,visaType,visaNumber,issuingAuthority,entryTime,entryPort,stayingTime";

    private LinkedHashMap<String, String> fieldLabels = null;

    /**
     * Recognised fields keyed by field name; the upload merges the edited values into it and sends
     * the whole map as JSON.
     */
    private Map<String, String> ocrResult = null;
    private SparseIntArray codeMap = null;
    private String otherPicPath = null;
    /**
     * When false, compressImage deletes each original photo after writing a smaller copy.
     */
    private Boolean isLocal = null;
    private Boolean isForeign = false;
    private Boolean isForeignPassport = false;
    private Boolean isResidenceCard = false;

    /**
     * Writes a compressed copy to a randomly suffixed path. A positive result returns the new
     * file, 0 returns the untouched original, and a negative result returns null, which the upload
     * reports as a compression failure.
     */
    private File compressImage(String filepath) {
        String newPicPath = FileUtils.addRandomSuffix(filepath);
        int result = ImageUtils.compressFile(new File(filepath), newPicPath);
        if (!isLocal && result > 0) {
            //删除原始照片
            FileUtils.deleteFile(filepath);
        }
        if (result > 0) {
            return new File(newPicPath);
        } else if (result == 0) {
            return new File(filepath);
        } else {
            return null;
        }
    }

    /**
     * Replaces any inserted text with its digits-and-hyphens subset, so typed or pasted characters
     * of other kinds are dropped.
     */
    InputFilter digitsFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            return filterDigits(source);
        }
    };

    /**
     * Keeps only digits and '-'. For example, "1970/01/01" becomes "19700101", because both
     * slashes are dropped.
     */
    private String filterDigits(CharSequence source) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < source.length(); i++) {
            String s = String.valueOf(source.charAt(i));
            if (Character.isDigit(source.charAt(i)) || s.equals("-")) {
                sb.append(String.valueOf(source.charAt(i)));
            }
        }
        return sb.toString();
    }


    @Override
    protected void refresh() {

    }

    /**
     * Returns an error message naming the label, or "" when the value is empty or every character
     * is allowed. For example, "Li Ming" fails on the space, which is neither a letter, a digit
     * nor one of the listed punctuation marks.
     */
    private String validateName(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            for (int i = 0; i < value.length(); i++) {
                String ch = String.valueOf(value.charAt(i));
                if (!Character.isLetterOrDigit(value.charAt(i)) &&
                        !Pattern.matches("^[\u4e00-\u9fa5]+$", ch) &&
                        !"-".equals(ch) &&
                        !"—".equals(ch) &&
                        !".".equals(ch) &&
                        !"·".equals(ch)) {
                    return key + "格式不正确，只能输入汉字、字母、数字、'.'、'·'、'-'、'—'";
                }
            }
        }
        return "";
    }

    /**
     * Like validateName, but allows only letters, digits, '.' and '-', so a space or '/' produces
     * the error.
     */
    private String validateNumber(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            for (int i = 0; i < value.length(); i++) {
                String ch = String.valueOf(value.charAt(i));
                if (!Character.isLetterOrDigit(value.charAt(i)) &&
                        !".".equals(ch) &&
                        !"-".equals(ch)
                        ) {
                    return key + "格式不正确,只能输入数字、字母、'.'、'-'";
                }
            }
        }
        return "";
    }


    /**
     * Unlike validateName, this also accepts space characters, so two-word English names pass.
     */
    private String validateEnglish(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            for (int i = 0; i < value.length(); i++) {
                if (!Character.isLetterOrDigit(value.charAt(i)) &&
                        !Character.isSpaceChar(value.charAt(i)) &&
                        '-' != value.charAt(i) &&
                        '.' != value.charAt(i)
                        ) {
                    return key + "格式不正确，只能输入英文字母、空格符、横杆(-)、点号(.)";
                }
            }
        }
        return "";
    }

    /**
     * Maps the displayed label to a field name through AlApplication.getMapProperty and applies
     * the matching rule. An unmapped label passes with "". Each date field returns "" when empty,
     * because the empty value skips the parse and falls through to the still-empty result.
     */
    private String validateField(String key, String value) {
        String fieldName = AlApplication.getMapProperty(key);
        String result = "";
        if (StringUtils.isEmpty(fieldName)) {
            return "";
        }
        if ("certificateType".equals(fieldName)) {
            return validateName(key, value);
        } else if ("certificateNumber".equals(fieldName)) {
            result = validateNumber(key, value);
            if (TextUtils.isEmpty(result)) {
                // The limit is in GBK bytes, not characters: 21 ASCII characters are 21 bytes and
                // fail, while a Chinese character counts as two bytes.
                if (ByteLengthUtils.byteLength(value, "GBK") > 20) {
                    return key + "不能超过20个字符";
                }
            }
            return result;
        } else if ("name".equals(fieldName)) {
            return validateName(key, value);
        } else if ("gender".equals(fieldName)) {
            // An empty gender passes, as do exactly "男" or "女"; anything else sets the message
            // that is returned at the end.
            if (TextUtils.isEmpty(value) || ("男".equals(value) || "女".equals(value))) {
            } else {
                result = "性别填写不正确，请填写： ‘男’ 或 ‘女’";
            }
        } else if ("nation".equals(fieldName)) {
            return validateName(key, value);
        } else if ("birthTime".equals(fieldName)) {
            try {
                if (!StringUtils.isEmpty(value)) {
                    DateUtils.parseDate(value);
                    return "";
                }
            } catch (ParseException e) {
                Timber.e(e);
                return "出生日期格式不正确,格式需如以下形式：\n1970-01-01\n或19700101";
            }
        } else if ("address".equals(fieldName)) {
            return validateName(key, value);
        } else if ("englishSurname".equals(fieldName) || "englishName".equals(fieldName)) {
            return validateEnglish(key, value);
        } else if ("nationality".equals(fieldName)) {
            return validateName(key, value);
        } else if ("visaType".equals(fieldName)) {
            return validateName(key, value);
        } else if ("visaNumber".equals(fieldName)) {
            return validateNumber(key, value);
        } else if ("issuingAuthority".equals(fieldName)) {
            return validateName(key, value);
        } else if ("entryTime".equals(fieldName)) {
            try {
                if (!StringUtils.isEmpty(value)) {
                    DateUtils.parseDate(value);
                    return "";
                }
            } catch (ParseException e) {
                Timber.e(e);
                return "入境时间格式不正确,格式需如以下所示：\n1970-01-01\n或19700101";
            }
        } else if ("entryPort".equals(fieldName)) {
            return validateName(key, value);
        } else if ("stayingTime".equals(fieldName)) {
            try {
                if (!StringUtils.isEmpty(value)) {
                    DateUtils.parseDate(value);
                    return "";
                }
            } catch (ParseException e) {
                Timber.e(e);
                return "签字停留期限格式不正确,格式需如以下所示：\n1970-01-01\n19700101";
            }
        }
        return result;
    }

    /**
     * Finds the first row whose label equals key and overwrites its value. The date picker uses
     * this to write its result back into the row it was opened from.
     */
    private void setResultValue(String key, String value) {
        for (int i = 0; i < resultContainer.getChildCount(); i++) {
            View item = resultContainer.getChildAt(i);
            TextView keyText = item.findViewById(R.id.resultItemKey);
            if (keyText.getText().toString().equals(key)) {
                TextView valueText = item.findViewById(R.id.resultItemValue);
                valueText.setText(value);
                break;
            }
        }
    }

    /**
     * The right button is labelled for upload here, but its click handler is attached later in
     * loadData.
     */
    private void initTitleBar() {
        this.setStatusBarStyle(R.color.colorTitleBar2);
        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.VISIBLE);
        titleText.setText("上传照片");
        rightBtn.setText("上传");

        WindowResizeHelper.attach(mThis);
    }

    /**
     * Clears the field in finally, so the path is forgotten even if the delete throws and the add
     * button state stays consistent with it.
     */
    private void deleteOtherPic() {
        try {
            if (!TextUtils.isEmpty(this.otherPicPath)) {
                File file = new File(this.otherPicPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        } finally {
            this.otherPicPath = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The optional extra photo is removed when the screen closes, whether or not it was
        // uploaded.
        deleteOtherPic();
    }

    /**
     * Fills fieldLabels and then displayResults. isResidenceCard must be set before this runs,
     * because it decides whether the visa and issuing-count labels exist.
     */
    void buildResultMap(Boolean isForeign, Boolean isForeignPassport) {

        this.fieldLabels = new LinkedHashMap<>();
        fieldLabels.put("certificateType", "证件类型");
        fieldLabels.put("certificateNumber", "证件号码");
        fieldLabels.put("name", "姓名");
        fieldLabels.put("gender", "性别");
        fieldLabels.put("nation", "民族");
        fieldLabels.put("birthTime", "出生日期");
        fieldLabels.put("address", "住址");

        fieldLabels.put("englishSurname", "英文姓");
        fieldLabels.put("englishName", "英文名");
        fieldLabels.put("nationality", "国籍");

        // Only these flags add visa labels. Without a label, those fields are skipped below, so no
        // row appears for them.
        if (isForeignPassport != null && isForeignPassport) {
            fieldLabels.put("visaType", "签证种类");
            fieldLabels.put("visaNumber", "签证号码");
        }

        if (this.isResidenceCard) {
            fieldLabels.put("visaNumber", "签证号码");
            fieldLabels.put("issuingCount", "签发次数");
        }

        Timber.d("englishMap:%s", JsonUtils.toJson(this.ocrResult));

        // A null isForeign is treated as domestic.
        String fieldNames = isForeign != null && isForeign ? this.foreignFieldNames : this.domesticFieldNames;
        String[] fieldArray = fieldNames.trim().split(",");
        this.displayResults = new LinkedHashMap<>();

        String fieldName = null;
        String fieldLabel = null;
        // Example: for a domestic card with ocrResult {name: "张三"}, the rows are 证件号码 → "", 姓名 →
        // "张三", 性别 → "" and so on. visaNumber and issuingCount are skipped unless the
        // residence-card labels were added.
        for (String field : fieldArray) {
            fieldName = field;
            if (this.ocrResult.get(fieldName) != null) {
                fieldLabel = this.fieldLabels.get(fieldName);
                if (TextUtils.isEmpty(fieldLabel)) {
                    continue;
                }
                this.displayResults.put(fieldLabel, this.ocrResult.get(fieldName));
            } else {
                // A certificateType without a recognised value falls back to the type name mapped
                // from certificateTypeId, or to an empty string when no name is mapped.
                if ("certificateType".equals(fieldName)) {
                    String certificateType = AlApplication.getMapProperty(String.valueOf(this.certificateTypeId));

                    fieldLabel = this.fieldLabels.get(fieldName);
                    if (TextUtils.isEmpty(fieldLabel)) {
                        continue;
                    }
                    if (certificateType != null) {
                        this.displayResults.put(fieldLabel, certificateType);
                    } else {
                        this.displayResults.put(fieldLabel, "");
                    }
                } else {
                    fieldLabel = this.fieldLabels.get(fieldName);
                    if (TextUtils.isEmpty(fieldLabel)) {
                        continue;
                    }
                    this.displayResults.put(fieldLabel, "");
                }

            }
        }

    }

    /**
     * True only when a path was passed and the file still exists on disk. The head photo views are
     * hidden and the headPhoto part is left out otherwise.
     */
    boolean hasHeadPic() {
        if (TextUtils.isEmpty(this.headPicPath)) {
            return false;
        }
        File file = new File(this.headPicPath);
        if (!file.exists()) {
            return false;
        }
        return true;
    }

    void loadData() {
        initTitleBar();

        setStep(3, 4);

        // Caching is turned off because the viewer can rotate a photo and save it under the same
        // path. The reload after that must decode the file again instead of reusing a cached
        // image.
        this.glideOptions = this.glideOptions
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .placeholder(
                        TextDrawable.builder().beginConfig().fontSize((int) getResources().getDimension(R.dimen.activity_middle_textsize)).endConfig()
                                .buildRect("加载中...", Color.BLACK));

        String hintStr = "证件信息（请核对旅客信息）";
        SpannableString styledText = new SpannableString(hintStr);
        // "证件信息" has 4 characters, so the span covers indices 4 to 13, which makes only the
        // nine-character parenthetical red.
        styledText.setSpan(new ForegroundColorSpan(Color.RED), 4, 4 + "（请核对旅客信息）".length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        hintText.setText(styledText);

        Intent intent = getIntent();
        this.certificateTypeId = AppState.getCurrentStep();
        this.headPicPath = intent.getStringExtra("headPic");
        // Assumes the "pics" list is present and has at least one entry; its first item is the
        // certificate photo.
        this.certificatePicPath = getIntent().getStringArrayListExtra("pics").get(0);

        String resultText = intent.getStringExtra("recogResult");
        this.isLocal = intent.getBooleanExtra("local", false);

        if (!hasHeadPic()) {
            headPicImage.setVisibility(View.GONE);
            headPicTipText.setVisibility(View.GONE);
        }

        String certificateType = CertificateUtils.getCertificateType(null, this.certificateTypeId);
        Map<String, Boolean> map = new HashMap<>();
        // Without recognition JSON, ocrResult holds only the certificate type, and isForeign comes
        // from the person category. Any category other than 1 counts as foreign.
        if (TextUtils.isEmpty(resultText)) {
            this.ocrResult = new HashMap<>();
            this.ocrResult.put("certificateType", certificateType);
            this.isForeign = CertificateUtils.getPersonCategory(this.ocrResult, this.certificateTypeId) != 1;
        } else {
            // The helper also fills map with the isForeign and isForeignPassport flags read just
            // below.
            ocrResult = CertificateUtils.buildCertificateFields(JsonUtils.fromJson(resultText, HashMap.class), this.certificateTypeId, map);

            this.isForeign = map.get("isForeign");
            this.isForeignPassport = map.get("isForeignPassport");
        }
        // 31: residence card type, see the "isGwtResidenceCard" extra
        this.isResidenceCard = this.certificateTypeId == 31;

        buildResultMap(this.isForeign, this.isForeignPassport);
        showPics();
        renderResultItems();

        // Cancelling the progress dialog calls the base class dispose() so the upload is
        // abandoned.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dispose();
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastDoubleClick()) return;
                final Map<String, String> fields = new HashMap<>();
                // Rows are read back in display order, keyed by their label text. Validation stops
                // at the first bad row and moves focus there.
                for (int i = 0; i < resultContainer.getChildCount(); i++) {
                    View resultView = resultContainer.getChildAt(i);
                    String key = ((TextView) resultView.findViewById(R.id.resultItemKey)).getText().toString().trim();
                    // A '•' is turned into '·' before validation, so names typed with that bullet
                    // pass validateName.
                    String value = ((TextView) resultView.findViewById(R.id.resultItemValue)).getText().toString().trim().replace("•", "·");
                    String message = validateField(key, value);
                    if (!TextUtils.isEmpty(message)) {
                        PicSubmitActivity.this.showMessage("提示", message, null);
                        resultView.findViewById(R.id.resultItemValue).requestFocus();
                        return;
                    }
                    fields.put(key, value);
                }

                dialog.show();

                // The body runs on Schedulers.io(), so file checks, compression and request
                // building stay off the main thread. Failures go to onError, and the error
                // consumer shows err.getMessage() in a dialog.
                final Observable<String> obs = Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> observer) throws Exception {
                        CertificateContent certificateContent = new CertificateContent(fields);
                        // The edited values overwrite the recognised ones in ocrResult, which is
                        // then serialised as the JSON params part.
                        ocrResult.putAll(certificateContent.getParams());
                        Timber.d("result:%s", JsonUtils.toJson(ocrResult));
                        RequestBody params = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                                JsonUtils.toJson(ocrResult));

                        // 使用FormData完成文件上传
                        List<MultipartBody.Part> formDatas = new ArrayList<>(2);
                        //上传头像照
                        if (hasHeadPic()) {
                            File headPicFile = null;
                            try {
                                if (!TextUtils.isEmpty(headPicPath)) {
                                    headPicFile = new File(headPicPath);
                                }
                            } catch (Exception e) {
                                Timber.e(e);
                            }
                            if (headPicFile == null || !headPicFile.exists()) {
                                observer.onError(new Exception("未获取到头像照"));
                                return;
                            }
                            // The head photo is optional, but once it exists it must compress
                            // successfully or the whole upload is aborted.
                            headPicFile = compressImage(headPicFile.getAbsolutePath());
                            if (headPicFile == null) {
                                observer.onError(new Exception("压缩头像图片失败。"));
                                return;
                            }
                            headPicPath = headPicFile.getAbsolutePath();
                            RequestBody requestFile = RequestBody.create(MediaType.parse("image/png"), headPicFile);
                            formDatas.add(MultipartBody.Part.createFormData("headPhoto", headPicFile.getName(), requestFile));
                        }

                        //上传其它照片
                        if (!TextUtils.isEmpty(otherPicPath)) {
                            File otherPicFile = new File(otherPicPath);
                            if (otherPicFile.exists()) {

                                otherPicFile = compressImage(otherPicFile.getAbsolutePath());
                                if (otherPicFile == null) {
                                    observer.onError(new Exception("压缩其它图片失败。"));
                                    return;
                                }
                                otherPicPath = otherPicFile.getAbsolutePath();
                                RequestBody requestFile = RequestBody.create(MediaType.parse("image/png"), otherPicFile);
                                formDatas.add(MultipartBody.Part.createFormData("otherPhoto", otherPicFile.getName(), requestFile));
                            }
                        }
                        // 上传证件照
                        File certificatePicFile = null;
                        try {
                            if (!TextUtils.isEmpty(certificatePicPath)) {
                                certificatePicFile = new File(certificatePicPath);
                            }
                        } catch (Exception e) {
                            Timber.e(e);
                        }

                        // Unlike the head photo, the certificate photo is required; without it the
                        // upload fails before any request is sent.
                        if (certificatePicFile == null || !certificatePicFile.exists()) {
                            observer.onError(new Exception("未获取到证件照"));
                            return;
                        }

                        certificatePicFile = compressImage(certificatePicFile.getAbsolutePath());
                        if (certificatePicFile == null) {
                            observer.onError(new Exception("压缩证件图片失败。"));
                            return;
                        }
                        certificatePicPath = certificatePicFile.getAbsolutePath();
                        RequestBody requestFile =
                                RequestBody.create(
                                        MediaType.parse("image/png"),
                                        certificatePicFile);
                        formDatas.add(MultipartBody.Part.createFormData("certificatePhoto", certificatePicFile.getName(), requestFile));

                        String certificateNumber = certificateContent.getCertificateNumber();
                        // The certificate number is sent as the certificateCode part.
                        RequestBody certificateCode = RequestBody.create(MediaType.parse("text/plain"), certificateNumber);
                        RequestBody remakeCount = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(sourceType));
                        RequestBody infoSource = RequestBody.create(MediaType.parse("text/plain"), "1");

                        RequestBody clientVersion = RequestBody.create(MediaType.parse("text/plain"), ChannelUtil.getChannel(mThis));

                        // The traveller type is recomputed from the merged ocrResult, so edited
                        // values are taken into account.
                        int personCategory = CertificateUtils.getPersonCategory(ocrResult, certificateTypeId);
                        RequestBody travellerType = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(personCategory));

                        // The multipart photo parts and the text parts go to addTransferPhotos.
                        // The success callback emits the message that the main-thread consumer
                        // shows.
                        sendRequest(AlApplication.component.addTransferPhotos(formDatas, travellerType, certificateCode, params, clientVersion, infoSource, remakeCount), true, true, new ResultCallback<String>() {
                            @Override
                            public void onSuccess(String response) {
                                observer.onNext("上传成功");
                                // Only photos under StoragePaths.ROOT_DIR are deleted after
                                // upload. Files outside that root are left in place.
                                if (!TextUtils.isEmpty(certificatePicPath) && certificatePicPath.startsWith(StoragePaths.ROOT_DIR)) {
                                    FileUtils.deleteFile(certificatePicPath);
                                }
                                if (!TextUtils.isEmpty(headPicPath) && headPicPath.startsWith(StoragePaths.ROOT_DIR)) {
                                    FileUtils.deleteFile(headPicPath);
                                }
                                if (!TextUtils.isEmpty(otherPicPath) && otherPicPath.startsWith(StoragePaths.ROOT_DIR)) {
                                    FileUtils.deleteFile(otherPicPath);
                                }
                                // RESULT_OK tells the caller the upload finished before this
                                // screen closes.
                                PicSubmitActivity.this.setResult(RESULT_OK);
                                PicSubmitActivity.this.finish();
                            }
                        });

                    }
                });
                obs.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String response) throws Exception {
                                dialog.dismiss();
                                PicSubmitActivity.this.showMessage(response);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable err) throws Exception {
                                dialog.dismiss();
                                PicSubmitActivity.this.showMessage("提示", err.getMessage(), null);
                            }
                        });
            }
        });
    }

    void showPics() {
        this.loadImage(this.headPicPath, this.headPicImage);
        this.loadImage(this.certificatePicPath, this.certificatePicImage);
        // The extra photo starts hidden; it appears only after a photo comes back for request 4.
        this.otherPicImage.setVisibility(View.GONE);
    }

    /**
     * An empty path leaves the ImageView as it is; otherwise Glide loads with the no-cache options
     * from loadData.
     */
    private void loadImage(String picPath, ImageView iv) {
        if (!TextUtils.isEmpty(picPath)) {
            Glide.with(mThis)
                    .load(picPath)
                    .apply(this.glideOptions)
                    .into(iv);
        }
    }

    /**
     * Request 14 makes onActivityResult reload the head photo after the viewer returns, since the
     * viewer may have rotated it.
     */
    void headPicView() {
        if (isFastDoubleClick()) return;
        BigImageViewerActivity_.intentBuilder(mThis)
                .extra("filepath", this.headPicPath)
                .extra("canRotate", true)
                .startForResult(14);
    }

    /**
     * Request 12 triggers the certificate photo reload.
     */
    void certificatePicView() {
        if (isFastDoubleClick()) return;
        BigImageViewerActivity_.intentBuilder(mThis)
                .extra("filepath", this.certificatePicPath)
                .extra("canRotate", true)
                .startForResult(12);
    }

    /**
     * The same button adds or removes the extra photo. With no photo, it opens a capture screen
     * under request 4; with one, it asks before deleting it and restores the add icon.
     */
    void otherPicAddButton() {
        if (isFastDoubleClick()) return;
        if (TextUtils.isEmpty(this.otherPicPath)) {
            // Foreign passports and residence cards go through a type selection that returns
            // recognition results for the extra page. Other certificates just take a plain photo.
            if (this.isForeignPassport) {
                // 启动签证页面识别
                TypeSelectActivity_.createBuilder(mThis)
                        .extra("picType", 2)
                        .extra("isForeign", this.isForeign)
                        .startForResult(4);
            } else if (this.isResidenceCard) {
                TypeSelectActivity_.createBuilder(mThis)
                        .extra("picType", 2)
                        .extra("isGwtResidenceCard", this.isResidenceCard)
                        .startForResult(4);
            } else {
                // 拍摄其它图片
                CameraActivity_.intent(mThis)
                        .extra("picType", 2)
                        .extra("nMainId", -1)
                        .startForResult(4);
            }
        } else {
            PicSubmitActivity.this.showMessageCancel("提示", "删除附加照片？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PicSubmitActivity.this.deleteOtherPic();
                    otherPicAddButton.setBackgroundResource(R.drawable.selector_icon_add);
                    otherPicImage.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Request 13 triggers the extra photo reload.
     */
    void otherPicImage() {
        if (isFastDoubleClick()) return;
        BigImageViewerActivity_.intentBuilder(mThis)
                .extra("filepath", this.otherPicPath)
                .extra("canRotate", true)
                .startForResult(13);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 4:
                    // This local shadows the field; the field is set only at the end, and only
                    // when a photo actually came back.
                    String otherPicPath = null;
                    List<String> pics = data.getStringArrayListExtra("pics");
                    if (pics != null && pics.size() > 0) {
                        otherPicPath = pics.get(0);
                    }

                    // Visa page results (type 12) and back page results fill existing rows by
                    // label. Fields without a label or without a matching row are ignored.
                    if (this.isForeignPassport || this.isResidenceCard) {
                        String resultText = data.getStringExtra("recogResult");
                        if (!TextUtils.isEmpty(resultText)) {
                            // AppState.getProgress() picks the mapper: 12 uses the visa mapping,
                            // and any other value uses the passport mapping. Both return fields
                            // keyed by field name.
                            Map<String, String> result = 12 == AppState.getProgress() ? CertificateUtils.mapVisaFields(JsonUtils.fromJson(resultText, HashMap.class)) : CertificateUtils.mapPassportFields(JsonUtils.fromJson(resultText, HashMap.class));
                            for (Map.Entry<String, String> item : result.entrySet()) {
                                String itemLabel = this.fieldLabels.get(item.getKey());
                                if (TextUtils.isEmpty(itemLabel)) {
                                    continue;
                                }
                                for (int i = 0; i < resultContainer.getChildCount(); i++) {
                                    View resultView = resultContainer.getChildAt(i);
                                    if (((TextView) resultView.findViewById(R.id.resultItemKey)).getText().toString().equals(itemLabel)) {
                                        ((EditText) (resultView.findViewById(R.id.resultItemValue))).setText(item.getValue());
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Once an extra photo is set, the button switches to the delete icon, so the
                    // next tap takes the deletion branch of otherPicAddButton.
                    if (!TextUtils.isEmpty(otherPicPath)) {
                        otherPicAddButton.setBackgroundResource(R.drawable.selector_icon_del);
                        this.otherPicImage.setVisibility(View.VISIBLE);
                        this.otherPicImage.setImageBitmap(ImageUtils.decodeBitmap(otherPicPath));
                        this.otherPicPath = otherPicPath;
                    }
                    break;
                case 12:
                    // The viewer may have rotated the photo in place, and the disabled cache makes
                    // this reload show the new orientation.
                    loadImage(this.certificatePicPath, this.certificatePicImage);
                    break;
                case 13:
                    loadImage(this.otherPicPath, this.otherPicImage);
                    break;
                case 14:
                    loadImage(this.headPicPath, this.headPicImage);
                    break;
            }
        }
    }

    /**
     * Rebuilds every row from displayResults. The filters and input types are set before setText,
     * and TextView applies input filters to setText as well, so recognised values are filtered
     * too.
     */
    void renderResultItems() {
        resultContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mThis);
        for (Map.Entry<String, Object> entry : this.displayResults.entrySet()) {
            View resultView = inflater.inflate(R.layout.item_scan_result_text, null);
            final TextView keyText = resultView.findViewById(R.id.resultItemKey);
            final EditText valueText = resultView.findViewById(R.id.resultItemValue);
            if ("住址".equals(entry.getKey())) {
                valueText.setSingleLine(false);
                valueText.setMinLines(3);
                // The 35-character limit also cuts a longer recognised address when the value is
                // set below. A lone newline insertion is dropped, so Enter does not break the line
                // even though the field wraps.
                valueText.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(35),
                        new InputFilter() {
                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                if (source.toString().contentEquals("\n")) {   //判断是否回车，返回空即将回车过滤
                                    return "";
                                }
                                return source;
                            }
                        }
                });
            } else if ("英文姓".equals(entry.getKey()) || "英文名".equals(entry.getKey())) {
                valueText.setTransformationMethod(new MaskTransformation());
            } else if ("出生日期".equals(entry.getKey()) || "入境日期".equals(entry.getKey()) || "签证停留期限".equals(entry.getKey())) {
                // With the digits filter, a recognised "1970.01.01" is stored as "19700101", which
                // DateUtils.parseDate is expected to accept per the validation message.
                valueText.setFilters(new InputFilter[]{digitsFilter});
                valueText.setInputType(InputType.TYPE_CLASS_DATETIME);

                if (TextUtils.isEmpty(valueText.getText().toString())) {
                    valueText.setText(valueText.getText());
                }

                // Date rows cannot be typed into; a tap opens the picker instead. That is why the
                // label click handler below falls back to performClick.
                valueText.setFocusable(false);
                valueText.setFocusableInTouchMode(false);
                valueText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Date d = null;
                        try {
                            // A value that does not parse leaves d null, which is passed to the
                            // picker as its start date.
                            d = DateUtils.parseDate(valueText.getText().toString());
                        } catch (ParseException e) {
                        }
                        DatePickDialog dialog = new DatePickDialog(mThis);
                        //设置上下年分限制
                        dialog.setYearLimt(100);
                        //设置标题
                        dialog.setTitle("选择 " + keyText.getText());
                        //设置开始日期
                        dialog.setStartDate(d);
                        //设置日期类型
                        dialog.setType(DateType.TYPE_YMD);
                        //设置选择回调
                        dialog.setOnChangeLisener(null);
                        //设置点击确定按钮回调
                        dialog.setOnSureLisener(new OnSureLisener() {
                            @Override
                            public void onSure(Date date) {
                                // Calendar.MONTH is zero-based, so picking 5 March 2001 gives
                                // month 2 and the string "2001-03-05". A null date falls back to
                                // the current day.
                                Calendar ca = Calendar.getInstance();
                                if (date != null) {
                                    ca.setTime(date);
                                }
                                int year = ca.get(Calendar.YEAR);
                                int month = ca.get(Calendar.MONTH);
                                int day = ca.get(Calendar.DATE);
                                String result = String.format("%04d-%02d-%02d", year, month + 1, day);
                                setResultValue(entry.getKey(), result);
                            }
                        });
                        dialog.show();
                    }
                });
            } else if ("签发次数".equals(entry.getKey())) {
                valueText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            keyText.setText(entry.getKey());
            valueText.setText(entry.getValue().toString());

            keyText.setClickable(true);
            // Tapping the label focuses an editable value and forces the soft keyboard. For date
            // rows it triggers the value's click, which opens the picker.
            keyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (valueText.isFocusable()) {
                        valueText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (imm != null) {// 显示输入法
                            imm.showSoftInput(valueText, InputMethodManager.SHOW_FORCED);
                        }
                    } else {
                        valueText.performClick();
                    }
                }
            });
            resultContainer.addView(resultView);
        }
    }
}

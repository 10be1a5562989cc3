/*
 * Edits one draft record: it loads an existing Draft passed in the launching intent, or creates a
 * new one, and fills the form from the draft's JSON content. The draft's photos are downloaded off
 * the main thread, with a shared progress dialog. On save, the JSON is rebuilt from the form and
 * compared with the stored content. A changed draft is written locally through RealmHelper, sent
 * to the server, and the server's copy is stored again. The activity fields are the state shared
 * by these steps: draft, the photo paths and uris, photoPicked, dataChanged and photoLoadStates.
 * init must run after the view fields are bound and before any other method, because it builds the
 * maps, the Glide options and the draft that the rest reads.
 */
package com.tormero.anlvassistant.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import timber.log.Timber;

import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

import com.amulyakhare.textdrawable.TextDrawable;
import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.activity.base.TitleActivity;
import com.tormero.anlvassistant.update.ResultCallback;
import com.tormero.anlvassistant.d.PhotoListener;
import com.tormero.anlvassistant.entity.Draft;
import com.tormero.anlvassistant.entity.PhotoType;
import com.tormero.anlvassistant.util.AppState;
import com.tormero.anlvassistant.util.CertificateUtils;
import com.tormero.anlvassistant.util.DateUtils;
import com.tormero.anlvassistant.util.DraftUtils;
import com.tormero.anlvassistant.util.FileUtils;
import com.tormero.anlvassistant.util.ImageUtils;
import com.tormero.anlvassistant.util.JsonUtils;
import com.tormero.anlvassistant.util.MaskTransformation;
import com.tormero.anlvassistant.util.RealmHelper;
import com.tormero.anlvassistant.util.WindowResizeHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.realm.Realm;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 草稿信息
 */
public class DraftActivity extends TitleActivity {

    /**
     * View references read throughout the class; no statement here assigns them, so they must
     * already be bound when init runs, since bindFieldViews and loadDraftData dereference them
     * immediately.
     */
    ScrollView scrollView;
    RelativeLayout travellerTypeLayout;
    LinearLayout certificateNumberLayout;
    LinearLayout nameLayout;
    RelativeLayout genderLayout;
    LinearLayout nationLayout;
    LinearLayout birthTimeLayout;
    LinearLayout addressLayout;
    LinearLayout phoneNumberLayout;
    LinearLayout englishSurnameLayout;
    LinearLayout englishNameLayout;
    LinearLayout visaNumberLayout;
    LinearLayout issuingCountLayout;
    LinearLayout receptionCompanyLayout;
    LinearLayout remarkLayout;
    LinearLayout certificatePhotoContainer;
    LinearLayout otherPhotoContainer;
    LinearLayout headPhotoContainer;
    ToggleSwitch travellerTypeSwitch;
    EditText certificateNumberInput;
    EditText nameInput;
    ToggleSwitch genderSwitch;
    EditText nationInput;
    TextView birthTimeText;
    EditText addressInput;
    EditText remarkInput;
    EditText englishSurnameInput;
    EditText englishNameInput;
    EditText receptionCompanyInput;
    EditText phoneNumberInput;
    EditText visaNumberInput;
    EditText issuingCountInput;
    ImageView headPhotoView;
    ImageButton certificateAddButton;
    ImageView certificatePhotoView;
    ImageView otherPhotoView;
    ImageButton otherAddButton;

    /**
     * Keyed by PhotoType.type() with one entry per photo that loadPhotos starts; values follow the
     * 0/1/2 scheme used in photoLoadListener, and the progress dialog closes when no entry is
     * still 0.
     */
    private SparseIntArray photoLoadStates;
    /**
     * The record being edited: taken from the intent or freshly built in loadDraftData;
     * collectFormContent replaces its content string on every save.
     */
    private Draft draft;
    /**
     * Maps content-JSON keys to the views that show them; built by bindFieldViews and used by
     * fillFields to apply recognition results.
     */
    private Map<String, View> fieldViews;

    /**
     * Recomputed at the end of loadDraftData through DraftUtils.isNewDraft; save uses it to choose
     * addDraft or updateDraftNoPhoto, and the result consumers skip clearing the disk cache when
     * it is true.
     */
    private boolean isNewDraft = true;
    /**
     * Applied only to drafts created in loadDraftData; loaded drafts keep their own type.
     */
    private int draftType = 1;
    /**
     * Written under the certificatePhoto, otherPhoto and headPhoto keys of the saved content; they
     * start as the values in the loaded content and are replaced when onActivityResult receives a
     * new picture.
     */
    String certificatePhotoPath, otherPhotoPath, headPhotoPath;
    /**
     * Set when a picture is picked, or for the other photo when its download finishes;
     * collectFormContent puts them first and then overwrites the same keys with the paths.
     */
    private String headPhotoUri = "", certificatePhotoUri = "", otherPhotoUri = "";
    /**
     * Stored under the "tempPhoto" key of the content JSON by collectFormContent.
     */
    private String tempPhotoPath = "";
    /**
     * Captured from the draft at the end of loadDraftData and copied onto the server's result for
     * new drafts, so the stored record keeps the serial number generated or loaded here.
     */
    private String serialNumber = "";
    /**
     * collectionType comes from the loaded content and decides the read-only layout;
     * certificateType comes from the content or from recognition and is both saved and compared
     * when detecting changes.
     */
    private String collectionType = "", certificateType = "";
    /**
     * showExtraFields decides whether the visa and issuing-count rows appear when the traveller
     * switch is at position 0.
     */
    private Boolean isForeign = false, isForeignPassport = false, showExtraFields = false;
    /**
     * Every path listed here is deleted once an upload attempt succeeds or fails.
     */
    private List<String> tempFilePaths;

    /**
     * Selects the branch in onActivityResult for request code 6: 3 treats the result as the
     * certificate picture, 4 as the second picture.
     */
    private int pickMode;

    /**
     * photoPicked is set by any OK result for request 6 and forces an upload even when no text
     * changed; dataChanged is recomputed by collectFormContent on each save.
     */
    private boolean photoPicked = false, dataChanged = false;

    /**
     * Replaced in init by a configured copy; every Glide load in this class applies it.
     */
    RequestOptions requestOptions = new RequestOptions();
    /**
     * Receives results from loadPhoto on the main thread, records each photo's state, and closes
     * the progress dialog when the last pending photo settles.
     */
    PhotoListener photoLoadListener = new PhotoListener() {
        @Override
        public void onPhotoLoaded(View inputView, PhotoType type) {
            // A null view still has its state recorded below, so the dialog count stays correct.
            if (inputView != null) {
                Glide.with(mThis).load(
                        DraftUtils.getDraftPath(draft, type)
                ).apply(requestOptions).into((ImageView) inputView);
            }

            // 0: loading, 1: failed, 2: loaded
            photoLoadStates.put(type.type(), 2);
            // Counts entries that are no longer loading; with states {certificate: 2, other: 0,
            // head: 1} the count is 2 of 3, so the dialog stays open until the other photo
            // reports.
            int loadedCount = 0;
            for (int index = 0; index < photoLoadStates.size(); index++) {
                if (0 != photoLoadStates.valueAt(index)) {
                    loadedCount++;
                }
            }
            // The progress dialog closes once every tracked photo has loaded or failed.
            if (loadedCount == photoLoadStates.size()) {
                dialog.dismiss();
            }

            // Only the other photo records its local draft path as otherPhotoUri, and its add
            // button switches to the delete icon.
            if (type == PhotoType.OTHER) {
                otherPhotoUri = DraftUtils.getDraftPath(draft, type);
                otherAddButton.setBackgroundResource(R.drawable.selector_icon_del);
            }
        }

        @Override
        public void onPhotoError(Throwable throwable, PhotoType type) {
            photoLoadStates.put(type.type(), 1);
            Timber.e(throwable);

            // isDestroyed exists from API 17 on; once the activity is destroyed the dialog and
            // message are skipped, but the failure state above has already been stored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && isDestroyed()) {
                return;
            }

            // indexOfValue(0) is negative only when no photo is still loading; for example, failed
            // plus loaded means dismiss, while failed plus loading keeps the dialog.
            if (photoLoadStates.indexOfValue(0) < 0) {
                dialog.dismiss();
            }
            showMessage("图片加载失败");
        }
    };

    /**
     * Order matters here: the field map, the photo state array and the Glide options must exist
     * before loadDraftData, because loadDraftData calls loadPhotos, which writes to
     * photoLoadStates and starts loads that later use requestOptions.
     */
    public void init() {
        bindFieldViews();

        tempFilePaths = new ArrayList<String>();
        photoLoadStates = new SparseIntArray();
        // DiskCacheStrategy.NONE makes Glide reread the file at each load instead of a cached
        // copy; the placeholder and error are text drawables sized from the middle text dimension.
        requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE)
         .placeholder(TextDrawable.builder().beginConfig()
        .fontSize((int) getResources().getDimension(R.dimen.activity_middle_textsize))
        .endConfig().buildRect("加载中...", Color.BLACK))
        .error(TextDrawable.builder().beginConfig()
        .textColor(Color.RED)
        .fontSize((int) getResources().getDimension(R.dimen.activity_middle_textsize))
        .endConfig().buildRect("加载失败", Color.GRAY));

        initTitleBar();
        loadDraftData();

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // Posted so the scroll runs after layout, when the content height is known, bringing the
        // form back to the top after the setText calls above.
        scrollView.post(new Runnable() {

            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * Configures input rules and the traveller-type listener, then either fills the form from the
     * intent's draft or creates a new draft; in both cases it ends by fixing isNewDraft and
     * serialNumber.
     */
    private void loadDraftData() {
        // Two filters: at most 35 characters, and an insertion that is exactly one newline is
        // replaced by "" so Enter adds nothing; text containing a newline among other characters
        // is not matched.
        addressInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(35), new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return source.toString().contentEquals("\n") ? "" : source;
            }
        }});

        // Same newline rule as the address field, with a 125-character limit.
        remarkInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(125), new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return source.toString().contentEquals("\n") ? "" : source;
            }
        }});

        // A transformation method changes only what is displayed; getText still returns the typed
        // text, which collectFormContent upper-cases itself.
        englishSurnameInput.setTransformationMethod(new MaskTransformation());
        englishNameInput.setTransformationMethod(new MaskTransformation());

        // Position 0 shows nation, address and phone and hides the English names and reception
        // company, with the visa and issuing rows following showExtraFields; any other position
        // does the reverse, always showing the visa row and always hiding issuing count.
        travellerTypeSwitch.setOnToggleSwitchChangeListener(new ToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChangeListener(int position, boolean isChecked) {
                if (0 == position) {
                    nationLayout.setVisibility(View.VISIBLE);
                    addressLayout.setVisibility(View.VISIBLE);
                    phoneNumberLayout.setVisibility(View.VISIBLE);
                    englishSurnameLayout.setVisibility(View.GONE);
                    englishNameLayout.setVisibility(View.GONE);
                    receptionCompanyLayout.setVisibility(View.GONE);

                    if (!showExtraFields) {
                        visaNumberLayout.setVisibility(View.GONE);
                        issuingCountLayout.setVisibility(View.GONE);
                    } else {
                        visaNumberLayout.setVisibility(View.VISIBLE);
                        issuingCountLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    nationLayout.setVisibility(View.GONE);
                    addressLayout.setVisibility(View.GONE);
                    phoneNumberLayout.setVisibility(View.GONE);
                    issuingCountLayout.setVisibility(View.GONE);

                    englishSurnameLayout.setVisibility(View.VISIBLE);
                    englishNameLayout.setVisibility(View.VISIBLE);
                    receptionCompanyLayout.setVisibility(View.VISIBLE);
                    visaNumberLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // The draft arrives as the serializable "data" extra; without it a new draft is created in
        // the else branch.
        Intent intent = getIntent();
        draft = (Draft) intent.getSerializableExtra("data");
        if (draft != null) {
            String content = draft.getContent();
            certificatePhotoPath = CertificateUtils.getJsonString(content, "certificatePhoto", true);
            otherPhotoPath = CertificateUtils.getJsonString(draft.getContent(), "otherPhoto", true);
            headPhotoPath = CertificateUtils.getJsonString(draft.getContent(), "headPhoto", true);

            // Downloads start before the fields are filled; their results arrive later on the main
            // thread through photoLoadListener.
            loadPhotos(certificatePhotoPath, otherPhotoPath, headPhotoPath);

            // The modifier and modification time are stamped when the draft is opened, not when it
            // is saved.
            draft.setModifyPerson(AlApplication.getCurrentUser().getName());
            draft.setModifyPersonId(AlApplication.getCurrentUser().getId());
            draft.setModifyTime(DateUtils.formatDate(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss"));

            certificateNumberInput.setText(CertificateUtils.getJsonString(content, "certificateNumber", true));
            nameInput.setText(CertificateUtils.getJsonString(content, "name", true));
            // Only "女" selects position 1; any other stored value, including empty, shows position
            // 0, which collectFormContent later writes back as "男".
            genderSwitch.setCheckedTogglePosition("女".equals(CertificateUtils.getJsonString(content, "gender", true)) ? 1 : 0);
            nationInput.setText(CertificateUtils.getJsonString(content, "nation", true));
            birthTimeText.setText(CertificateUtils.getJsonString(content, "birthTime", true));
            addressInput.setText(CertificateUtils.getJsonString(content, "address", true));
            remarkInput.setText(CertificateUtils.getJsonString(content, "remark", true));
            englishSurnameInput.setText(CertificateUtils.getJsonString(content, "englishSurname", true));
            englishNameInput.setText(CertificateUtils.getJsonString(content, "englishName", true));
            visaNumberInput.setText(CertificateUtils.getJsonString(content, "visaNumber", true));
            issuingCountInput.setText(CertificateUtils.getJsonString(content, "issuingCount", true));
            receptionCompanyInput.setText(CertificateUtils.getJsonString(content, "receptionCompany", true));
            phoneNumberInput.setText(CertificateUtils.getJsonString(content, "phoneNumber", true));

            // Taken from the stored content so the switch listener can show the visa and issuing
            // rows for this certificate type.
            certificateType = CertificateUtils.getJsonString(content, "certificateType", true);
            showExtraFields = isPassportCertificate(certificateType);
            // A container stays hidden when its path is empty, so only photos recorded in the
            // draft are shown.
            if (TextUtils.isEmpty(otherPhotoPath)) {
                otherPhotoContainer.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(certificatePhotoPath)) {
                certificatePhotoContainer.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(headPhotoPath)) {
                headPhotoContainer.setVisibility(View.GONE);
            }

            // For collection type "200" or "208", the identity fields are made read-only: their
            // rows get the activity background and stop taking input.
            collectionType = CertificateUtils.getJsonString(content, "collectionType", true);
            if (isSpecialCollectionType(collectionType)) {
                certificateNumberLayout.setBackgroundResource(R.color.activity_bg);
                certificateNumberLayout.setClickable(false);
                certificateNumberInput.setEnabled(false);

                nameLayout.setBackgroundResource(R.color.activity_bg);
                nameLayout.setClickable(false);
                nameInput.setEnabled(false);

                travellerTypeLayout.setBackgroundResource(R.color.activity_bg);
                travellerTypeSwitch.setEnabled(false);
                travellerTypeSwitch.setClickable(false);

                genderLayout.setBackgroundResource(R.color.activity_bg);
                genderSwitch.setEnabled(false);
                genderSwitch.setClickable(false);

                nationLayout.setBackgroundResource(R.color.activity_bg);
                nationLayout.setClickable(false);
                nationInput.setEnabled(false);

                birthTimeLayout.setBackgroundResource(R.color.activity_bg);
                birthTimeLayout.setClickable(false);
                birthTimeText.setEnabled(false);
                birthTimeText.setClickable(false);

                addressLayout.setBackgroundResource(R.color.activity_bg);
                addressLayout.setClickable(false);
                addressInput.setEnabled(false);
            }

            // Defaults to 1 when the stored value is absent or not numeric; Integer.valueOf throws
            // NumberFormatException for both, which is swallowed here.
            int travellerType = 1;
            try {
                travellerType = Integer.valueOf(CertificateUtils.getJsonString(content, "travellerType", true));
            } catch (NumberFormatException e) {
            }

            // Stored value 1 selects position 0 and 2 selects position 1; collectFormContent adds
            // 1 back to the position when saving.
            travellerTypeSwitch.setCheckedTogglePosition(travellerType - 1);
            isForeign = travellerType != 1;
        } else {
            // A new draft starts at switch position 0 with no head photo, gets a random UUID
            // serial number and is stamped with the current user and time as creator.
            travellerTypeSwitch.setCheckedTogglePosition(0);
            headPhotoContainer.setVisibility(View.GONE);

            draft = new Draft();
            draft.setType(draftType);
            draft.setEffectiveMark(1);
            draft.setSerialNumber(UUID.randomUUID().toString());
            draft.setCreatePerson(AlApplication.getCurrentUser().getName());
            draft.setCreatePersonId(AlApplication.getCurrentUser().getId());
            draft.setCreateTime(DateUtils.formatDate(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss"));
        }

        // Both branches meet here, so a loaded draft can also count as new if DraftUtils reports
        // it so.
        isNewDraft = DraftUtils.isNewDraft(draft);
        serialNumber = draft.getSerialNumber();
        certificateAddButton.setVisibility(View.GONE);
        otherAddButton.setVisibility(View.GONE);
    }


    private void initTitleBar() {
        setStatusBarStyle(R.color.colorTitleBar1);

        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText("保存");

        titleText.setText("草稿");

        WindowResizeHelper.attach(mThis);
    }

    /**
     * On the io scheduler, checks the draft's local file for this photo type and downloads url
     * there only when the file is missing or empty; the listener is then called on the main thread
     * with the view and type.
     */
    void loadPhoto(final String url, final ImageView view, final PhotoType type, final PhotoListener listener) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                File file = new File(DraftUtils.getDraftPath(draft, type));
                if (!(file.exists() && file.length() > 0)) {
                    // A non-empty message from the download is treated as failure and routed to
                    // onPhotoError instead of onNext.
                    String errorMsg = ImageUtils.downloadImage(mThis, url, file.getAbsolutePath(), true);
                    if (!TextUtils.isEmpty(errorMsg)) {
                        e.onError(new Exception(errorMsg));
                        return;
                    }
                }
                // The emitted value is ignored; the event only signals that the local file is
                // ready.
                e.onNext("");
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
          .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
          .subscribe(new Consumer<String>() {
              @Override
              public void accept(String s) throws Exception {
                  if (listener != null) {
                      listener.onPhotoLoaded(view, type);
                  }
              }

          }, new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                  Timber.e(throwable);
                  if (listener != null) {
                      listener.onPhotoError(throwable, type);
                  }
              }
          });
    }

    /**
     * Shows the progress dialog and starts one download for each non-empty path. Each state is set
     * to 0 before its load starts, and results are delivered through the main-thread scheduler
     * after this method returns, so the listener always sees every pending photo.
     */
    void loadPhotos(String certificatePhoto, String otherPhoto, String headPhoto) {
        dialog.show();

        boolean needLoad = false;
        if (!TextUtils.isEmpty(certificatePhoto)) {
            needLoad = true;
            photoLoadStates.put(PhotoType.CERTIFICATE.type(), 0);
            loadPhoto(certificatePhoto, certificatePhotoView, PhotoType.CERTIFICATE, photoLoadListener);
        }
        if (!TextUtils.isEmpty(otherPhoto)) {
            needLoad = true;
            photoLoadStates.put(PhotoType.OTHER.type(), 0);
            loadPhoto(otherPhoto, otherPhotoView, PhotoType.OTHER, photoLoadListener);
        }
        if (!TextUtils.isEmpty(headPhoto)) {
            needLoad = true;
            photoLoadStates.put(PhotoType.HEAD.type(), 0);
            loadPhoto(headPhoto, headPhotoView, PhotoType.HEAD, photoLoadListener);
        }

        // With no paths at all, no callback would ever close the dialog, so it is dismissed here.
        if (!needLoad) {
            dialog.dismiss();
        }
    }

    /**
     * Applies a key-to-value map to the bound views; keys without a view are ignored. The
     * traveller switch moves to 1 only for the string "true", and gender moves to 1 only for "女".
     */
    @SuppressWarnings("Duplicates")
    void fillFields(Map<String, String> fields) {
        for (Map.Entry<String ,String> e : fields.entrySet()) {
            View fieldView = fieldViews.get(e.getKey());
            if (fieldView instanceof TextView) {
                ((TextView)fieldView).setText(e.getValue());
            } else if (fieldView instanceof ToggleSwitch) {
                if (travellerTypeSwitch == fieldView) {
                    travellerTypeSwitch.setCheckedTogglePosition(Boolean.valueOf(e.getValue()) ? 1 : 0);
                } else if (genderSwitch == fieldView) {
                    genderSwitch.setCheckedTogglePosition("女".equals(e.getValue()) ? 1 : 0);
                }
            }
        }
    }

    /**
     * True only for "200" or "208"; null and any other value give false.
     */
    boolean isSpecialCollectionType(String collectionType) {
        return "200".equals(collectionType) || "208".equals(collectionType);
    }

    /**
     * Shows the draft's local head-photo file in the full-screen viewer, unless the click counts
     * as a fast double click.
     */
    void openHeadPhoto() {
        if (!isFastDoubleClick()) {
            BigImageViewerActivity_.intentBuilder(mThis)
                .extra("filepath", DraftUtils.getDraftPath(draft, PhotoType.HEAD))
            .start();
        }
    }

    /**
     * True only for "39"; null and any other value give false.
     */
    boolean isPassportCertificate(String certificateType) {
        return "39".equals(certificateType);
    }

    /**
     * Opens the viewer on the local certificate-photo file path of the draft.
     */
    void openCertificatePhoto() {
        if (!isFastDoubleClick()) {
            BigImageViewerActivity_.intentBuilder(mThis)
                .extra("filepath", DraftUtils.getDraftPath(draft, PhotoType.CERTIFICATE))
            .start();
        }
    }

    /**
     * Opens the viewer on the local other-photo file path of the draft.
     */
    void openOtherPhoto() {
        if (!isFastDoubleClick()) {
            BigImageViewerActivity_.intentBuilder(mThis)
                .extra("filepath", DraftUtils.getDraftPath(draft, PhotoType.OTHER))
            .start();
        }
    }

    /**
     * The keys match those written by collectFormContent, so one map serves both stored content
     * and recognition results.
     */
    void bindFieldViews() {
        fieldViews = new HashMap<String, View>();
        fieldViews.put("travellerType", travellerTypeSwitch);
        fieldViews.put("certificateNumber", certificateNumberInput);
        fieldViews.put("name", nameInput);
        fieldViews.put("gender", genderSwitch);
        fieldViews.put("nation", nationInput);
        fieldViews.put("birthTime", birthTimeText);
        fieldViews.put("address", addressInput);
        fieldViews.put("remark", remarkInput);
        fieldViews.put("englishSurname", englishSurnameInput);
        fieldViews.put("englishName", englishNameInput);
        fieldViews.put("receptionCompany", receptionCompanyInput);
        fieldViews.put("phoneNumber", phoneNumberInput);
        fieldViews.put("visaNumber", visaNumberInput);
        fieldViews.put("issuingCount", issuingCountInput);
    }

    /**
     * Reads every field, sets dataChanged by comparing with the draft's current content, then
     * replaces that content with freshly built JSON; any exception is logged, and the draft's
     * content is left as it was.
     */
    void collectFormContent() {
        try {
            // Position plus 1 gives the stored form: position 0 becomes "1" and position 1 becomes
            // "2".
            int travellerType = travellerTypeSwitch.getCheckedTogglePosition() + 1;
            String certificateNumber = certificateNumberInput.getText().toString().trim();
            String name = nameInput.getText().toString().trim();
            String gender = genderSwitch.getCheckedTogglePosition() == 0 ? "男" : "女";
            String nation = nationInput.getText().toString().trim();
            String birthTime = birthTimeText.getText().toString().trim();
            String address = addressInput.getText().toString().trim();
            String remark = remarkInput.getText().toString().trim();
            // English names are stored upper-case, so typing "smith" over a stored "SMITH" counts
            // as no change.
            String englishSurname = englishSurnameInput.getText().toString().trim().toUpperCase();
            String englishName = englishNameInput.getText().toString().trim().toUpperCase();
            String receptionCompany = receptionCompanyInput.getText().toString().trim();
            String phoneNumber = phoneNumberInput.getText().toString().trim();
            String visaNumber = visaNumberInput.getText().toString().trim();
            String issuingCount = issuingCountInput.getText().toString().trim();

            if (draft != null) {
                String content = draft.getContent();
                // The old values are read before setContent below replaces the content, so the
                // comparison is against what was loaded or last saved.
                String originalTravellerType = CertificateUtils.getJsonString(content, "travellerType", true);
                String originalCertificateType = CertificateUtils.getJsonString(content, "certificateType", true);
                String originalCertificateNumber = CertificateUtils.getJsonString(content, "certificateNumber", true);
                String originalName = CertificateUtils.getJsonString(content, "name", true);
                String originalGender = CertificateUtils.getJsonString(content, "gender", true);
                String originalNation = CertificateUtils.getJsonString(content, "nation", true);
                String originalBirthTime = CertificateUtils.getJsonString(content, "birthTime", true);
                String originalAddress = CertificateUtils.getJsonString(content, "address", true);
                String originalRemark = CertificateUtils.getJsonString(content, "remark", true);
                String originalEnglishSurname = CertificateUtils.getJsonString(content, "englishSurname", true);
                String originalEnglishName = CertificateUtils.getJsonString(content, "englishName", true);
                String originalReceptionCompany = CertificateUtils.getJsonString(content, "receptionCompany", true);
                String originalPhoneNumber = CertificateUtils.getJsonString(content, "phoneNumber", true);
                String originalVisaNumber = CertificateUtils.getJsonString(content, "visaNumber", true);
                String originalIssuingCount = CertificateUtils.getJsonString(content, "issuingCount", true);

                // Any differing field marks the draft as changed; for example, editing the name
                // from "张三" to "李四" sets dataChanged even if everything else matches.
                if (!(originalTravellerType.equals(String.valueOf(travellerType))
                 && certificateType.equals(originalCertificateType)
                 && certificateNumber.equals(originalCertificateNumber)
                 && name.equals(originalName)
                 && gender.equals(originalGender)
                 && nation.equals(originalNation)
                 && birthTime.equals(originalBirthTime)
                 && address.equals(originalAddress)
                 && remark.equals(originalRemark)
                 && englishSurname.equals(originalEnglishSurname)
                 && englishName.equals(originalEnglishName)
                 && receptionCompany.equals(originalReceptionCompany)
                 && phoneNumber.equals(originalPhoneNumber)
                 && visaNumber.equals(originalVisaNumber)
                 && issuingCount.equals(originalIssuingCount))) {
                    dataChanged = true;
                } else {
                    dataChanged = false;
                }
            } else {
                dataChanged = true;
            }

            // Each key is written from the trimmed form values, so the next comparison sees
            // exactly what was saved here.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("travellerType", String.valueOf(travellerType));
            jsonObject.put("certificateNumber", certificateNumber);
            jsonObject.put("name", name);
            jsonObject.put("gender", gender);
            jsonObject.put("nation", nation);
            jsonObject.put("birthTime", birthTime);
            jsonObject.put("address", address);
            jsonObject.put("remark", remark);
            jsonObject.put("englishSurname", englishSurname);
            jsonObject.put("englishName", englishName);
            jsonObject.put("visaNumber", visaNumber);
            jsonObject.put("issuingCount", issuingCount);
            jsonObject.put("receptionCompany", receptionCompany);
            jsonObject.put("phoneNumber", phoneNumber);
            jsonObject.put("headPhoto", headPhotoUri);
            jsonObject.put("certificatePhoto", certificatePhotoUri);
            jsonObject.put("otherPhoto", otherPhotoUri);
            jsonObject.put("tempPhoto", tempPhotoPath);
            jsonObject.put("collectionType", collectionType);
            jsonObject.put("certificateType", certificateType);
            // These three keys were already put above; the later put overwrites them with the
            // paths, which are those of the loaded draft content unless a pick replaced them.
            jsonObject.put("certificatePhoto", certificatePhotoPath);
            jsonObject.put("otherPhoto", otherPhotoPath);
            jsonObject.put("headPhoto", headPhotoPath);

            // save relies on this running before DraftUtils.fillDraftParams, which reads the
            // updated draft.
            draft.setContent(jsonObject.toString());
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Runs on the io scheduler. With nothing changed and no photo picked, it reports "保存成功" and
     * finishes without any write. Otherwise it stores the draft locally with the unUpload flag,
     * sends it to the server, stores the server's copy, and finishes. The two main-thread
     * consumers at the end close the dialog and show the outcome.
     */
    void save() {
        if (isFastDoubleClick()) {
            return;
        }

        dialog.show();
        Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // Filled by DraftUtils.fillDraftParams from the draft after collectFormContent has
                // rebuilt its content.
                final Map<String, String> params = new HashMap<String, String>(16);

                // 收集表单信息
                collectFormContent();

                if (dataChanged || photoPicked) {
                    DraftUtils.fillDraftParams(draft, params);
                    // save to local db first
                    draft.setUnUpload(1);
                    // The local write happens before the request, so a failed upload still leaves
                    // the draft stored with unUpload set to 1.
                    RealmHelper.saveDraftAsync(draft, new Realm.Transaction.OnSuccess() {
                        @Override
                        public void onSuccess() {
                            if (isNewDraft) {
                                // New drafts go to addDraft; the result is stored locally after it
                                // receives this screen's serial number.
                                sendRequest(AlApplication.component.addDraft(params), true, true, new ResultCallback<Draft>() {
                                    @Override
                                    public void onSuccess(Draft result) {
                                        // Temporary files are removed on success here and on
                                        // failure below.
                                        for (String tempFilePath : tempFilePaths) {
                                            FileUtils.deleteFile(tempFilePath);
                                        }

                                        result.setSerialNumber(serialNumber);
                                        RealmHelper.saveDraftAsync(result, new Realm.Transaction.OnSuccess() {
                                            @Override
                                            public void onSuccess() {
                                                // The message is emitted before finishing; the
                                                // success consumer then dismisses the dialog and
                                                // shows it.
                                                e.onNext("上传成功");
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        }, new Realm.Transaction.OnError() {
                                            @Override
                                            public void onError(Throwable error) {
                                                // A failure to store the server's copy is reported
                                                // as a plain message, and the activity stays open.
                                                e.onNext(error.getMessage());
                                                Timber.e(error);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                        // The error reaches the error consumer, which shows the
                                        // throwable's message; the result is still set to
                                        // RESULT_OK, but the activity is not finished.
                                        e.onError(error);
                                        Timber.e(error);

                                        for (String tempFilePath : tempFilePaths) {
                                            FileUtils.deleteFile(tempFilePath);
                                        }

                                        setResult(RESULT_OK);
                                    }
                                });
                            } else {
                                // Existing drafts use updateDraftNoPhoto, and the server's result
                                // is stored without changing its serial number.
                                sendRequest(AlApplication.component.updateDraftNoPhoto(params), true, true, new ResultCallback<Draft>() {
                                    @Override
                                    public void onSuccess(Draft result) {
                                        for (String tempFilePath : tempFilePaths) {
                                            FileUtils.deleteFile(tempFilePath);
                                        }

                                        RealmHelper.saveDraftAsync(result, new Realm.Transaction.OnSuccess() {
                                            @Override
                                            public void onSuccess() {
                                                e.onNext("上传成功");
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        }, new Realm.Transaction.OnError() {
                                            @Override
                                            public void onError(Throwable error) {
                                                e.onNext(error.getMessage());
                                                Timber.e(error);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                        e.onError(error);
                                        Timber.e(error);

                                        for (String tempFilePath : tempFilePaths) {
                                            FileUtils.deleteFile(tempFilePath);
                                        }

                                        setResult(RESULT_OK);
                                    }
                                });
                            }
                        }
                    }, new Realm.Transaction.OnError() {
                        @Override
                        public void onError(Throwable error) {
                            // If the first local write fails, no request is sent; the error
                            // message is shown and temporary files are deleted.
                            e.onNext(error.getMessage());
                            Timber.e(error);

                            for (String tempFilePath : tempFilePaths) {
                                FileUtils.deleteFile(tempFilePath);
                            }
                        }
                    });
                } else {
                    // Unchanged drafts skip the database and the server entirely.
                    e.onNext("保存成功");
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
          .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
          .subscribe(new Consumer<String>() {
              @Override
              public void accept(String result) throws Exception {
                  // When a picture was picked, Glide's memory cache is cleared, and its disk cache
                  // too for drafts that are not new, on both success and error.
                  if (photoPicked) {
                      if (!isNewDraft) {
                          ImageUtils.clearDiskCache(mThis);
                      }

                      ImageUtils.clearMemory(mThis);
                  }

                  dialog.dismiss();
                  showMessage(result);
              }

          }, new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                  if (photoPicked) {
                      if (!isNewDraft) {
                          ImageUtils.clearDiskCache(mThis);
                      }

                      ImageUtils.clearMemory(mThis);
                  }

                  dialog.dismiss();
                  // Errors are shown with a "提示" title and the throwable's message.
                  showMessage("提示", throwable.getMessage(), null);
              }
         });
    }

    /**
     * Moves focus to the certificate-number input and forces the soft keyboard open; the other
     * focus methods follow the same pattern for their own inputs.
     */
    void focusCertificateNumber() {
        if (isFastDoubleClick()) {
            return;
        }

        certificateNumberInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(imm != null){
            imm.showSoftInput(certificateNumberInput, InputMethodManager.SHOW_FORCED);
        }
    }

    void focusName() {
        if (isFastDoubleClick()) {
            return;
        }

        nameInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(imm != null){
            imm.showSoftInput(nameInput, InputMethodManager.SHOW_FORCED);
        }
    }

    void focusNation() {
        if (isFastDoubleClick()) {
            return;
        }

        nationInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(imm != null){
            imm.showSoftInput(nationInput, InputMethodManager.SHOW_FORCED);
        }
    }

    void focusAddress() {
        if (isFastDoubleClick()) {
            return;
        }

        addressInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(imm != null){
            imm.showSoftInput(addressInput, InputMethodManager.SHOW_FORCED);
        }
    }

    void focusPhoneNumber() {
        if (isFastDoubleClick()) {
            return;
        }

        phoneNumberInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(imm != null){
            imm.showSoftInput(phoneNumberInput, InputMethodManager.SHOW_FORCED);
        }
    }

    void focusEnglishSurname() {
        if (isFastDoubleClick()) {
            return;
        }

        englishSurnameInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(imm != null){
            imm.showSoftInput(englishSurnameInput, InputMethodManager.SHOW_FORCED);
        }
    }

    void focusEnglishName() {
        if (isFastDoubleClick()) {
            return;
        }

        englishNameInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(imm != null){
            imm.showSoftInput(englishNameInput, InputMethodManager.SHOW_FORCED);
        }
    }

    void focusReceptionCompany() {
        if (isFastDoubleClick()) {
            return;
        }

        receptionCompanyInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(imm != null){
            imm.showSoftInput(receptionCompanyInput, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Only RESULT_OK results for request code 6 are handled; photoPicked is set before checking
     * pickMode, so it is set even when pickMode is neither 3 nor 4.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 6:
                    photoPicked = true;
                    switch (pickMode) {
                        case 3:
                            // Only the first entry of the "pics" list is used; a null or empty
                            // list leaves the certificate photo unchanged.
                            List<String> singlePics = data.getStringArrayListExtra("pics");
                            String certificatePic = null;
                            if (singlePics != null) {
                                certificatePic = singlePics.size() > 0 ? singlePics.get(0) : null;
                            }

                            String certificateRecogResult = data.getStringExtra("recogResult");

                            // The recognition JSON is parsed into a map and turned into form
                            // fields for the current step, while moreFields returns the foreign
                            // flags.
                            if (!TextUtils.isEmpty(certificateRecogResult)) {
                                Map<String, Boolean> moreFields = new HashMap<String, Boolean>();
                                Map<String, String> autoFilledFields = CertificateUtils.buildCertificateFields(JsonUtils.fromJson(certificateRecogResult, HashMap.class), AppState.getCurrentStep(), moreFields);
                                certificateType = autoFilledFields.get("certificateType");
                                isForeignPassport = moreFields.get("isForeignPassport");
                                isForeign = moreFields.get("isForeign");
                                // Written as "true" or "false" so that fillFields' Boolean.valueOf
                                // moves the traveller switch to position 1 only when the flag is
                                // true.
                                autoFilledFields.put("travellerType", String.valueOf(isForeign));
                                fillFields(autoFilledFields);
                            } else {
                                // Without a recognition result, the certificate type comes from
                                // the current step alone.
                                certificateType = CertificateUtils.getCertificateType(null, AppState.getCurrentStep());
                            }

                            // Recomputed from the new certificate type so the visa and issuing
                            // rows match it immediately.
                            showExtraFields = isPassportCertificate(certificateType);
                            if (showExtraFields) {
                                visaNumberLayout.setVisibility(View.VISIBLE);
                                issuingCountLayout.setVisibility(View.VISIBLE);
                            } else {
                                // visaNumberLayout is not hidden here, so it keeps its previous
                                // visibility.
                                issuingCountLayout.setVisibility(View.GONE);
                            }

                            if (!TextUtils.isEmpty(certificatePic)) {
                                // Both the path and the uri take the picked file, so the saved
                                // content and the displayed image refer to the same picture.
                                certificatePhotoPath = certificatePhotoUri = certificatePic;
                                Glide.with(mThis).load(certificatePhotoUri).apply(requestOptions).into(certificatePhotoView);
                            }

                            // Read even when the extra is absent: a null hides the container, and
                            // when saved, JSONObject.put with a null value removes the "headPhoto"
                            // key.
                            headPhotoPath = headPhotoUri = data.getStringExtra("headPic");

                            if (!TextUtils.isEmpty(headPhotoUri)) {
                                headPhotoContainer.setVisibility(View.VISIBLE);
                                Glide.with(mThis).load(headPhotoUri).apply(requestOptions).into(headPhotoView);
                            } else {
                                headPhotoContainer.setVisibility(View.GONE);
                            }

                            break;
                        // Handles the second picture: the recognition result is mapped as visa
                        // fields when AppState.getProgress() returns 12 and as passport fields
                        // otherwise.
                        case 4:
                            try {
                                List<String> secondPics = data.getStringArrayListExtra("pics");
                                String sPic = null;
                                if (secondPics != null) {
                                    sPic = secondPics.size() > 0 ? secondPics.get(0) : null;
                                }

                                String sRecogResult = data.getStringExtra("recogResult");
                                if (!TextUtils.isEmpty(sRecogResult)) {
                                    Map<String, String> secondApInfo = JsonUtils.fromJson(sRecogResult, HashMap.class);
                                    Map<String, String> autoFilledFields = 12 == AppState.getProgress() ? CertificateUtils.mapVisaFields(secondApInfo) : CertificateUtils.mapPassportFields(secondApInfo);
                                    fillFields(autoFilledFields);
                                }

                                // A picked picture becomes both the saved path and the displayed
                                // uri, and the add button switches to the delete icon.
                                if (!TextUtils.isEmpty(sPic)) {
                                    otherPhotoPath = otherPhotoUri = sPic;
                                    Glide.with(mThis).load(otherPhotoUri).apply(requestOptions).into(otherPhotoView);
                                    otherAddButton.setBackgroundResource(R.drawable.selector_icon_del);
                                }
                            } catch (Exception e) {
                                Timber.e(e);
                            }

                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Same focus-and-keyboard pattern, applied to the remark input.
     */
    void focusRemark() {
        if (isFastDoubleClick()) {
            return;
        }

        remarkInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(imm != null){
            imm.showSoftInput(remarkInput, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Opens a year-month-day picker starting at the date in the text; text that does not parse
     * leaves the start date null.
     */
    void showBirthDatePicker() {
        if (isFastDoubleClick()) {
            return;
        }

        Date present = null;
        try {
            present = DateUtils.parseDate(birthTimeText.getText().toString());
        } catch (ParseException e) {
        }

        DatePickDialog dialog = new DatePickDialog(mThis);
        dialog.setYearLimt(100);
        dialog.setTitle("选择 出生日期");
        dialog.setStartDate(present);
        dialog.setType(DateType.TYPE_YMD);
        dialog.setOnChangeLisener(null);
        dialog.setOnSureLisener(new OnSureLisener() {
            @Override
            public void onSure(Date date) {
                // A null date leaves the calendar at the current time, so today's date is written.
                Calendar cal = Calendar.getInstance();
                if (date != null) {
                    cal.setTime(date);
                }

                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int dateOfMonth = cal.get(Calendar.DATE);
                // Calendar months start at 0, hence the plus one: a pick of 5 March 1990 gives
                // month 2 and the text "1990-03-05".
                String dateTime = String.format("%04d-%02d-%02d", year, month + 1, dateOfMonth);
                birthTimeText.setText(dateTime);
            }
        });
        dialog.show();
    }

    /**
     * Click handler for the birth-date row; it only opens the picker.
     */
    void onBirthTimeClick() {
        showBirthDatePicker();
    }
}

/*
 * Helpers for drafts stored as one folder per serial number under the draft directory. They build
 * photo paths, turn image files into multipart upload parts, copy draft fields into request
 * parameters and delete draft folders. cleanOrphanDrafts first asks RealmHelper to clear expired
 * drafts. It then deletes each folder whose name has no effective draft, so records and folders
 * stay matched.
 */
package com.tormero.anlvassistant.util;

import android.content.Context;
import android.text.TextUtils;

import com.tormero.anlvassistant.entity.Draft;
import com.tormero.anlvassistant.entity.PhotoType;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class DraftUtils {

    public static String getDraftPath(Draft draft, PhotoType type) {
        // Creates the draft folder on first use; mkdir makes only the last level, so DRAFT_DIR
        // must already exist.
        File dir = new File(StoragePaths.DRAFT_DIR, draft.getSerialNumber());
        if (!dir.exists()) dir.mkdir();
        // For serial "A1" and a type whose toString is "X", this gives DRAFT_DIR + "A1/X".
        return StoragePaths.DRAFT_DIR + draft.getSerialNumber() + "/" + type.toString();
    }

    /**
     * Returns null when the image does not exist. When prepareUploadPath gives a different
     * canonical path, that path is added to compressedPath and the file at it is uploaded in place
     * of the original. The part is always labelled image/png.
     */
    public static MultipartBody.Part buildUploadPart(Context context, String imagePath, List<String> compressedPath, String partName) {
        File file = new File(imagePath);
        if (!file.exists()) return null;
        String canonicalPath = ImageUtils.prepareUploadPath(file);
        try {
            if (!file.getCanonicalPath().equals(canonicalPath)) {
                compressedPath.add(canonicalPath);
                file = new File(canonicalPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), file);
        return MultipartBody.Part.createFormData(partName, file.getName(), requestBody);
    }

    public static void cleanOrphanDrafts() {
        RealmHelper.clearExpiredDrafts();
        File[] files = new File(StoragePaths.DRAFT_DIR).listFiles();
        if (files != null) {
            for (File file : files) {
                // Folder names are read as serial numbers, the same layout getDraftPath builds.
                if (!RealmHelper.hasEffectiveDraft(file.getName())) {
                    // Passing true removes the folder itself as well as the files directly inside
                    // it.
                    FileUtils.clearDirectory(file, true);
                }
            }
        }
    }

    /**
     * id is added only when non-empty. type and every certificate field are always put, with
     * values read from the draft's content JSON through CertificateUtils.getJsonString.
     */
    public static void fillDraftParams(Draft draft, Map<String, String> args) {
        String certificateJson = draft.getContent();
        if (!TextUtils.isEmpty(draft.getId()))
            args.put("id", draft.getId());
        args.put("type", String.valueOf(draft.getType()));
        args.put("travellerType", CertificateUtils.getJsonString(certificateJson, "travellerType", true));
        args.put("certificateType", CertificateUtils.getJsonString(certificateJson, "certificateType", true));
        args.put("certificateNumber", CertificateUtils.getJsonString(certificateJson, "certificateNumber", true));
        args.put("name", CertificateUtils.getJsonString(certificateJson, "name", true));
        args.put("gender", CertificateUtils.getJsonString(certificateJson, "gender", true));
        args.put("nation", CertificateUtils.getJsonString(certificateJson, "nation", true));
        args.put("birthTime", CertificateUtils.getJsonString(certificateJson, "birthTime", true));
        args.put("address", CertificateUtils.getJsonString(certificateJson, "address", true));
        args.put("remark", CertificateUtils.getJsonString(certificateJson, "remark", true));
        args.put("englishSurname", CertificateUtils.getJsonString(certificateJson, "englishSurname", true));
        args.put("englishName", CertificateUtils.getJsonString(certificateJson, "englishName", true));
        args.put("visaNumber", CertificateUtils.getJsonString(certificateJson, "visaNumber", true));
        args.put("issuingCount", CertificateUtils.getJsonString(certificateJson, "issuingCount", true));
        args.put("receptionCompany", CertificateUtils.getJsonString(certificateJson, "receptionCompany", true));
        args.put("phoneNumber", CertificateUtils.getJsonString(certificateJson, "phoneNumber", true));
    }

    public static boolean isNewDraft(Draft draft) {
        // An id stored as the text "null" counts the same as an empty one.
        return TextUtils.isEmpty(draft.getId()) || "null".equals(draft.getId());
    }

    public static void deleteDraft(Draft draft) {
        // 删除草稿文件夹
        FileUtils.clearDirectory(new File(StoragePaths.DRAFT_DIR + draft.getSerialNumber()), draft.getEffectiveMark() != 1);
    }

}

/*
 * Turns OCR results into the standard certificate field map. Raw keys are renamed through the
 * application's key mapping, and buildCertificateFields then picks the domestic or foreign field
 * list from the card type or nationality. It keeps only those fields in a fixed order, normalises
 * the dates and writes the code from getCertificateType, reporting its decisions through the
 * caller's flag map. Smaller helpers rename visa-page fields, classify the person and read a JSON
 * value.
 */
package com.tormero.anlvassistant.util;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.tormero.anlvassistant.AlApplication;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import base.log.Logger;

/**
 * @Describe 证件相关的工具类
 */

public class CertificateUtils {

    //内宾证件类型
    private static String domesticTypeCodes = "1,2,3,4,5,6,7,8,16,22,31,32,1000";
    //内宾对应字段
    private static String domesticKeys = "certificateType,certificateNumber,name,gender,nation,birthTime,address," +
            "visaNumber,issuingCount";
    //外宾字段
    private static String foreignKeys = "certificateType,name,certificateNumber,gender,englishSurname,englishName," +
            "nationality,birthTime,visaType,visaNumber,issuingAuthority,entryTime,entryPort,stayingTime";
    //签证页字段映射
    private static Map<String, String> visaFieldMap = new HashMap<>();
    //签发次数字段映射
    private static Map<String, String> visaCountFieldMap = new HashMap<>();

    static {
        visaFieldMap.put("证件号码", "visaNumber");
        visaFieldMap.put("签证种类", "visaType");
    }

    static {
        visaCountFieldMap.put("证件号码", "visaNumber");
        visaCountFieldMap.put("签发次数", "issuingCount");
    }

    /**
     * 将签证页字段转为标准证件字段
     *
     * @param fields 原识别后的数据
     * @return
     */
    public static Map<String, String> mapVisaFields(Map<String, String> fields) {
        // Keys with no entry in visaFieldMap are skipped, so input holding only unknown labels
        // gives an empty map. Values pass through unchanged, nulls included.
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, String> f : fields.entrySet()) {
            String key = f.getKey();
            String newKey = visaFieldMap.get(key);
            if (!TextUtils.isEmpty(newKey)) {
                result.put(newKey, f.getValue());
            }
        }
        return result;
    }

    /**
     * 将证件字段转为标准证件字段
     *
     * @param fields 原识别后的数据
     * @return
     */
    public static Map<String, String> mapPassportFields(Map<String, String> fields) {
        // Same renaming as mapVisaFields but through visaCountFieldMap, so the number label
        // becomes visaNumber and the issue-count label becomes issuingCount.
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, String> f : fields.entrySet()) {
            String key = f.getKey();
            String newKey = visaCountFieldMap.get(key);
            if (!TextUtils.isEmpty(newKey)) {
                result.put(newKey, f.getValue());
            }
        }
        return result;
    }


    /**
     * 获取登记人类型
     *
     * @param map
     * @return 1居民，2旅客
     */
    public static int getPersonCategory(Map<String, String> map, int sourceType) {
        // Reads nationality by its standard name, so keys must already be decoded. For a passport
        // (13), CHN gives 1 and any other or missing value gives 2. Type 33 and every unlisted
        // code also give 2.
        int type;
        switch (sourceType) {
            case 13:
                if ("CHN".equals(map.get("nationality")))
                    type = 1;
                else
                    type = 2;
                break;
            case 33:
                type = 2;
                break;
            case -1:
            case 2:
            case 4:
            case 5:
            case 7:
            case 16:
            case 31:
            case 32:
                type = 1;
                break;
            default:
                type = 2;
                break;
        }
        return type;
    }

    /**
     * 返回证件对应的ocr字段
     *
     * @param map
     * @param certificateType
     * @param flagMap
     * @return
     */
    public static Map<String, String> buildCertificateFields(Map<String, String> map, Integer certificateType, Map<String, Boolean> flagMap) {
        LinkedHashMap<String, String> rawMap = CertificateUtils.decodeKeys(map);

        boolean hasEnglishName = !TextUtils.isEmpty(rawMap.get("englishNames")) &&
                TextUtils.isEmpty(rawMap.get("englishName")) && TextUtils.isEmpty(rawMap.get("englishSurname"));
        //根据英文名称拆分后英文名和英文姓
        if (hasEnglishName) {
            // Split only when both parts are empty. The first comma part becomes the surname and
            // the last becomes the given name: "LI, XIAO, MING" gives surname LI and name MING,
            // and the middle part is dropped. A value with no comma is left unsplit.
            String[] nameArr = rawMap.get("englishNames").split(",");
            if (nameArr.length >= 2) {
                rawMap.put("englishName", nameArr[nameArr.length - 1].trim());
                rawMap.put("englishSurname", nameArr[0].trim());
            }
        }
        //将原识别的结果按证件字段整理
        LinkedHashMap<String, String> certificateFieldMap = new LinkedHashMap<>();
        if (rawMap != null) {
            //内宾证件类型字典
            SparseIntArray typeArray = new SparseIntArray();
            // Builds a lookup of the domestic type codes. get with default -1 returns 1 only for
            // listed codes, so type 13 counts as foreign unless nationality is CHN.
            for (String s : domesticTypeCodes.split(",")) {
                typeArray.put(Integer.valueOf(s), 1);
            }
            String fieldStr;
            boolean isForeign;
            //判断是内宾还是外宾
            if (typeArray.get(certificateType, -1) == 1 || "CHN".equals(rawMap.get("nationality"))) {
                fieldStr = domesticKeys;
                isForeign = false;
            } else {
                fieldStr = foreignKeys;
                isForeign = true;
            }
            flagMap.put("isForeign", isForeign);

            // Output follows the order of the chosen key list, not the input. Keys missing from
            // the recognition result are left out rather than written as empty.
            for (String k : fieldStr.trim().split(",")) {
                if (rawMap.get(k) == null)
                    continue;
                try {
                    String value = rawMap.get(k);
                    if ("birthTime".equals(k)) {
                        Date date = DateUtils.parseDate(value);
                        value = DateUtils.formatDate(date, "yyyy-MM-dd");
                    } else if ("stayingTime".equals(k)) {
                        // A value longer than ten characters is read as a start-end range split on
                        // '-', and only the end date is kept. Anything that does not split into
                        // exactly two parts becomes empty.
                        if (value.length() > 10) {
                            String[] arr = value.split("-");
                            if (arr.length != 2)
                                value = "";
                            else {
                                Date date = DateUtils.parseDate(arr[1]);
                                value = DateUtils.formatDate(date, "yyyy-MM-dd");
                            }
                        } else {
                            Date date = DateUtils.parseDate(value);
                            value = DateUtils.formatDate(date, "yyyy-MM-dd");
                        }
                    }
                    certificateFieldMap.put(k, value);
                } catch (Exception e) {
                    // A date that fails to parse drops only that field; the remaining keys are
                    // still processed.
                    Logger.logException(e);
                }
            }
        }

        //证件类型与原信息中有区别
        String strCertificateType = getCertificateType(rawMap, certificateType);
        // Written after the loop, so the computed code replaces any recognised certificateType
        // value, even when the code is empty.
        certificateFieldMap.put("certificateType", strCertificateType);
        //如果是护照识别，并且证件类型不是中国护照则将姓名字段移除
        boolean isForeignPassport;
        // A passport read with nationality USA gets an empty code, so its name field is removed
        // and isForeignPassport is true. A CHN passport keeps its name and gets code 93.
        if (certificateType == 13 && !"93".equals(strCertificateType)) {
            isForeignPassport = true;
            certificateFieldMap.remove("name");
        } else {
            isForeignPassport = false;
        }
        flagMap.put("isForeignPassport", isForeignPassport);
        return certificateFieldMap;
    }

    /**
     * 获取证件类型
     *
     * @param map
     * @param sourceType 采集类型
     * @return
     */
    public static String getCertificateType(Map<String, String> map, int sourceType) {
        String type = "";
        // Card types 2 and 4 share code 11. A passport gets 93 only for nationality CHN and
        // otherwise stays empty, as do types 10 and 25. Unknown types fall back to 99.
        switch (sourceType) {
            case 2:
            case 4:
                type = "11";
                break;
            case 7:
                type = "90";
                break;
            case 5:
                type = "99";
                break;
            case 13:
                if (map != null && "CHN".equals(map.get("nationality")))
                    type = "93";
                break;
            case 14:
                type = "24";
                break;
            case 16:
                type = "13";
                break;
            case 10:
            case 25:
                //这两类不设置证件类型
                break;
            case 33:
                type = "34";
                break;
            default:
                type = "99";
                break;
        }
        return type;
    }

    /**
     * 将原识别结果的键转换为正常key
     *
     * @param map
     * @return
     */
    public static LinkedHashMap<String, String> decodeKeys(Map<String, String> map) {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        if (map != null) {
            for (Map.Entry<String, String> f : map.entrySet()) {
                String key = f.getKey();
                // If two raw keys map to the same name, the later value overwrites the earlier one
                // but keeps the first one's position.
                result.put(AlApplication.getMapProperty(key), f.getValue());
            }
        }
        return result;
    }


    /**
     * 获取json字段
     *
     * @param jsonStr
     * @param key
     * @return
     */
    public static String getJsonString(String jsonStr, String key, boolean returnEmptyWhenNull) {
        String value = "";
        try {
            JSONObject object = new JSONObject(jsonStr);
            // Malformed JSON or a missing key is logged and leaves the empty default. An explicit
            // JSON null comes back from getString as the text null, which the flag below may
            // blank.
            value = object.getString(key);
        } catch (Exception e) {
            Logger.logException(e);
        }
        if ((value == null || "null".equals(value)) && returnEmptyWhenNull)
            value = "";
        return value;
    }

}

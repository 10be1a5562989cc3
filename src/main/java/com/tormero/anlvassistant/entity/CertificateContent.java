/*
 * Holds the fields read from an identity document. The constructor maps raw recognition keys onto
 * named properties through AlApplication.getMapProperty, trims each value, and parses the three
 * date properties with DateUtils.parseDate. getParams goes the other way: it turns every non-null
 * field back into a string map keyed by property name, with dates written as yyyy-MM-dd. Setters
 * let callers correct single fields between these two steps, and the changes show up in the next
 * getParams call.
 */
package com.tormero.anlvassistant.entity;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.util.DateUtils;
import com.tormero.anlvassistant.util.StringUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CertificateContent {
    private static final String TAG = "CertificateContent";

    String convertResult;
    /**
     * 证件类型
     */
    String certificateType;

    /**
     * 证件号码
     */
    String certificateNumber;

    /**
     * 姓名
     */
    String name;

    /**
     * 性别
     */
    String gender;

    /**
     * 民族
     */
    String nation;

    /**
     * 出生日期
     */
    Date birthTime;

    /**
     * 地址
     */
    String address;

    /**
     * 英文姓
     */
    String englishSurname;

    /**
     * 英文名
     */
    String englishName;

    /**
     * 国籍
     */
    String nationality;

    /**
     * 签注类型
     */
    String visaType;

    /**
     * 签注号
     */
    String visaNumber;

    /**
     * 签发机构
     */
    String issuingAuthority;

    /**
     * 入境时间
     */
    Date entryTime;

    /**
     * 入境口岸
     */
    String entryPort;

    /**
     * 逗留期限
     */
    Date stayingTime;

    /**
     * A null or empty map leaves every field null. Each entry's key is translated to a property
     * name, and the value is stored in the matching field. Keys that translate to an empty name,
     * or to a name that matches no branch, are ignored. If two keys map to the same property, the
     * one iterated last wins, so the result depends on the map's iteration order.
     */
    public CertificateContent(Map<String, String> map) {
        if (map == null) {
            return;
        }
        if (map.isEmpty()) return;

        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            // Values must be non-null, because a null value throws here before the key is even
            // looked up.
            String value = entry.getValue().trim();
            // The key names are not used directly; only the translated property name picks the
            // field.
            String property = AlApplication.getMapProperty(key);
            if (StringUtils.isEmpty(property)) continue;

            if ("certificateType".equals(property)) {
                this.certificateType = value;
            } else if ("certificateNumber".equals(property)) {
                this.certificateNumber = value;
            } else if ("name".equals(property)) {
                this.name = value;
            } else if ("gender".equals(property)) {
                this.gender = value;
            } else if ("nation".equals(property)) {
                this.nation = value;
            } else if ("birthTime".equals(property)) {
                // If a date fails to parse, the stack trace is printed, the field stays null (or
                // keeps an earlier value from a duplicate key), and the loop moves on to the next
                // entry.
                try {
                    this.birthTime = DateUtils.parseDate(value);
                } catch (ParseException e) {
                    e.printStackTrace();
                    continue;
                }
            } else if ("address".equals(property)) {
                this.address = value;
            } else if ("englishSurname".equals(property)) {
                this.englishSurname = value;
            } else if ("englishName".equals(property)) {
                this.englishName = value;
            } else if ("nationality".equals(property)) {
                this.nationality = value;
            } else if ("visaType".equals(property)) {
                this.visaType = value;
            } else if ("visaNumber".equals(property)) {
                this.visaNumber = value;
            } else if ("issuingAuthority".equals(property)) {
                this.issuingAuthority = value;
            } else if ("entryTime".equals(property)) {
                try {
                    this.entryTime = DateUtils.parseDate(value);
                } catch (ParseException e) {
                    e.printStackTrace();
                    continue;
                }
            } else if ("entryPort".equals(property)) {
                this.entryPort = value;
            } else if ("stayingTime".equals(property)) {
                try {
                    this.stayingTime = DateUtils.parseDate(value);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getAddress() {
        return address;
    }

    public Date getBirthTime() {
        return birthTime;
    }

    public String getCertificateNumber() {
        return certificateNumber;
    }

    public String getCertificateType() {
        return certificateType;
    }

    public String getConvertResult() {
        return convertResult;
    }

    public String getEnglishName() {
        return englishName;
    }

    public String getEnglishSurname() {
        return englishSurname;
    }

    public String getEntryPort() {
        return entryPort;
    }

    public Date getEntryTime() {
        return entryTime;
    }

    public String getGender() {
        return gender;
    }

    public String getIssuingAuthority() {
        return issuingAuthority;
    }

    public String getName() {
        return name;
    }

    public String getNation() {
        return nation;
    }

    public String getNationality() {
        return nationality;
    }

    /**
     * Builds a new map on every call, with one entry per non-null field under its property name.
     * Empty strings are still included, and convertResult is never added. For example, a content
     * with only name "A" and a birthTime set gives {"name":"A","birthTime":"1990-05-01"}, and an
     * all-null content gives an empty map.
     */
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        if (this.certificateType != null) {
            params.put("certificateType", certificateType);
        }
        if (this.certificateNumber != null) {
            params.put("certificateNumber", certificateNumber);
        }
        if (this.name != null) {
            params.put("name", name);
        }
        if (this.gender != null) {
            params.put("gender", gender);
        }
        if (this.nation != null) {
            params.put("nation", nation);
        }
        if (this.birthTime != null) {
            // All three dates use this same day-only pattern, so any time of day held in the Date
            // is dropped.
            params.put("birthTime", DateUtils.formatDate(birthTime, "yyyy-MM-dd"));
        }
        if (this.address != null) {
            params.put("address", address);
        }
        if (this.englishSurname != null) {
            params.put("englishSurname", englishSurname);
        }
        if (this.englishName != null) {
            params.put("englishName", englishName);
        }
        if (this.nationality != null) {
            params.put("nationality", nationality);
        }
        if (this.visaType != null) {
            params.put("visaType", visaType);
        }
        if (this.visaNumber != null) {
            params.put("visaNumber", visaNumber);
        }
        if (this.issuingAuthority != null) {
            params.put("issuingAuthority", issuingAuthority);
        }
        if (this.entryTime != null) {
            params.put("entryTime", DateUtils.formatDate(entryTime, "yyyy-MM-dd"));
        }
        if (this.entryPort != null) {
            params.put("entryPort", entryPort);
        }
        if (this.stayingTime != null) {
            params.put("stayingTime", DateUtils.formatDate(stayingTime, "yyyy-MM-dd"));
        }
        return params;
    }

    public Date getStayingTime() {
        return stayingTime;
    }

    public String getVisaNumber() {
        return visaNumber;
    }

    public String getVisaType() {
        return visaType;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBirthTime(Date birthTime) {
        this.birthTime = birthTime;
    }

    public void setCertificateNumber(String certificateNumber) {
        this.certificateNumber = certificateNumber;
    }

    public void setCertificateType(String certificateType) {
        this.certificateType = certificateType;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public void setEnglishSurname(String englishSurname) {
        this.englishSurname = englishSurname;
    }

    public void setEntryPort(String entryPort) {
        this.entryPort = entryPort;
    }

    public void setEntryTime(Date entryTime) {
        this.entryTime = entryTime;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setIssuingAuthority(String issuingAuthority) {
        this.issuingAuthority = issuingAuthority;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public void setStayingTime(Date stayingTime) {
        this.stayingTime = stayingTime;
    }

    public void setVisaNumber(String visaNumber) {
        this.visaNumber = visaNumber;
    }

    public void setVisaType(String visaType) {
        this.visaType = visaType;
    }
}

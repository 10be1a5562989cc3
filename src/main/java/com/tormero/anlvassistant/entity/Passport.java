/*
 * Holds the fields read from one passport: holder names, birth data, sex, issue data, validity,
 * number, nation and country code, two text lines, a type, a cropped image kept as a String, and
 * an error code with its message. Every member is a getter/setter pair with no validation or
 * parsing, so dates stay as text. Field names keep their underscores, and any mapper that matches
 * keys to field names depends on these exact spellings; the getters and setters follow them as
 * well.
 */
package com.tormero.anlvassistant.entity;

public class Passport {
    /**
     * Primitive int, so it reads 0 when never set, and a caller cannot tell an unset code from an
     * explicit 0.
     */
    private int error_code;
    /**
     * Set independently of error_code; nothing here keeps the two consistent.
     */
    private String error_msg;
    /**
     * Like the other dates, kept as an unparsed String in whatever format the setter received.
     */
    private String birthday;
    private String birthplace;
    private String country_code;
    /**
     * Held as a String, so any image data must already be encoded as text before it is set.
     */
    private String cropped_image;
    private String first_name;
    private String issue_date;
    private String issue_place;
    private String last_name;
    /**
     * Kept as given; nothing here splits these lines or checks them against the other fields.
     */
    private String passport_line1;
    private String passport_line2;
    private String passport_nation;
    private String passport_number;
    private String sex;
    private String type;
    private String validity;

    public String getBirthday() {
        return birthday;
    }

    public String getBirthplace() {
        return birthplace;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getCropped_image() {
        return cropped_image;
    }

    public int getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getIssue_date() {
        return issue_date;
    }

    public String getIssue_place() {
        return issue_place;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getPassport_line1() {
        return passport_line1;
    }

    public String getPassport_line2() {
        return passport_line2;
    }

    public String getPassport_nation() {
        return passport_nation;
    }

    public String getPassport_number() {
        return passport_number;
    }

    public String getSex() {
        return sex;
    }

    public String getType() {
        return type;
    }

    public String getValidity() {
        return validity;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setBirthplace(String birthplace) {
        this.birthplace = birthplace;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public void setCropped_image(String cropped_image) {
        this.cropped_image = cropped_image;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setIssue_date(String issue_date) {
        this.issue_date = issue_date;
    }

    public void setIssue_place(String issue_place) {
        this.issue_place = issue_place;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setPassport_line1(String passport_line1) {
        this.passport_line1 = passport_line1;
    }

    public void setPassport_line2(String passport_line2) {
        this.passport_line2 = passport_line2;
    }

    public void setPassport_nation(String passport_nation) {
        this.passport_nation = passport_nation;
    }

    public void setPassport_number(String passport_number) {
        this.passport_number = passport_number;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }
}

/*
 * Holds one guest's check-in registration as a Realm database record. It covers identity and
 * document data, photo references, room and group, visa and entry details, check-in and check-out
 * times, audit fields, and upload state. Realm persists every field except the two marked @Ignore.
 * The rest of the class is plain getters and setters, with no checks or derived values, so callers
 * must fill and keep the fields consistent themselves. A record is addressed by its serialNumber
 * key, so code that saves, looks up or updates a registration goes through that value.
 */
package com.tormero.anlvassistant.entity;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * @描述 入住人员登记 数据库实体类
 */
public class TravellerRegistration extends RealmObject {
    /**
     * serialNumber is the Realm primary key, so it must be unique per stored registration. Saving
     * a second object with the same key via copyToRealm fails, while copyToRealmOrUpdate
     * overwrites the existing row with the new field values.
     */
    @PrimaryKey
    //编号
    protected String serialNumber;
    //姓名
    protected String name;
    //英文名
    protected String englishName;
    //英文姓
    protected String englishSurname;
    //性别
    protected int gender;
    //证件类型
    protected String certificateType;
    //证件号码
    protected String certificateNumber;
    //证件照
    protected String certificatePhoto;
    //头像照
    protected String headPhoto;
    //其他照
    protected String otherPhoto;
    //房间编号
    protected String roomId;
    //房间
    protected String roomNumber;
    //拼音
    private String pinyin;
    //客源类型
    protected int travellerType;
    //团队
    protected String groupSerialNumber;
    //团队名称
    protected String groupName;
    //备注
    protected String remark;
    //入住时间
    protected Date checkinTime;
    //退房时间
    protected Date checkoutTime;
    //退房状态
    private int checkoutState;
    //已住时间
    protected Date stayingTime;
    //已住天数
    protected int stayDays;
    //是否草稿
    private boolean isDraft;
    //入住登记员
    protected String checkinRegistrar;
    //入住登记员id
    protected String checkinRegistrarId;
    //核验编号，不存入数据库
    @Ignore
    protected String verificationId;

    //是否选中，不存入数据库
    private @Ignore
    boolean isSelect = false;

    //信息来源
    protected int infoSource;

    //民族
    protected String nation;
    //签发机关
    protected String issuingAuthority;
    //国籍
    protected String nationality;
    //地区
    protected String area;
    //地址
    protected String address;
    //出生时间
    protected Date birthTime;
    //检查照
    protected String checkPhoto;
    //检查结果
    protected String checkResult;
    //签证类型
    protected String visaType;
    //签证号
    protected String visaNumber;
    //入境口岸
    protected String entryPort;
    //入境时间
    protected Date entryTime;
    //创建人
    protected String createPerson;
    //创建人Id
    protected String createPersonId;
    //创建时间
    protected Date createTime;
    //修改人
    protected String modifyPerson;
    //修改人Id
    protected String modifyPersonId;
    //修改时间
    protected Date modifyTime;
    //退房登记人
    protected String checkoutRegistrar;
    //退房登记人Id
    protected String checkoutRegistrarId;
    //采集类型
    protected String collectionType;
    //入住登记类型
    protected int registrationType;
    //电话号码
    protected String phoneNumber;
    //接待单位
    protected String receptionCompany;
    //接待人员
    protected String receptionPerson;
    //饭店代码
    protected String hotelCode;
    //上传状态
    private int uploadState;
    //上传时间
    protected Date uploadTime;
    //入店登记时间
    protected Date inRegistrationTime;
    //离开登记时间
    protected Date leaveTime;


    public String getAddress() {
        return address;
    }

    public String getArea() {
        return area;
    }

    public Date getBirthTime() {
        return birthTime;
    }

    public String getCertificateNumber() {
        return certificateNumber;
    }

    public String getCertificatePhoto() {
        return certificatePhoto;
    }

    public String getCertificateType() {
        return certificateType;
    }

    public String getCheckPhoto() {
        return checkPhoto;
    }

    public String getCheckResult() {
        return checkResult;
    }

    public String getCheckinRegistrar() {
        return checkinRegistrar;
    }

    public String getCheckinRegistrarId() {
        return checkinRegistrarId;
    }

    public Date getCheckinTime() {
        return checkinTime;
    }

    public String getCheckoutRegistrar() {
        return checkoutRegistrar;
    }

    public String getCheckoutRegistrarId() {
        return checkoutRegistrarId;
    }

    /**
     * Returns the stored check-out state code as set by callers; nothing in this class sets it
     * from checkoutTime or from the other check-out fields.
     */
    public int getCheckoutState() {
        return checkoutState;
    }

    public Date getCheckoutTime() {
        return checkoutTime;
    }

    public String getCollectionType() {
        return collectionType;
    }

    public String getCreatePerson() {
        return createPerson;
    }

    public String getCreatePersonId() {
        return createPersonId;
    }

    public Date getCreateTime() {
        return createTime;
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

    /**
     * Returns the raw stored gender code; the class puts no range on it, so callers decide what
     * each number means.
     */
    public int getGender() {
        return gender;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupSerialNumber() {
        return groupSerialNumber;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public String getHotelCode() {
        return hotelCode;
    }

    public Date getInRegistrationTime() {
        return inRegistrationTime;
    }

    public int getInfoSource() {
        return infoSource;
    }

    public String getIssuingAuthority() {
        return issuingAuthority;
    }

    /**
     * Returns leaveTime, which is kept separately from outRegistrationTime and checkoutTime;
     * nothing here links the three, so each must be set on its own.
     */
    public Date getLeaveTime() {
        return leaveTime;
    }

    public String getModifyPerson() {
        return modifyPerson;
    }

    public String getModifyPersonId() {
        return modifyPersonId;
    }

    public Date getModifyTime() {
        return modifyTime;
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

    public String getOtherPhoto() {
        return otherPhoto;
    }

    /**
     * Reads outRegistrationTime, a persisted field declared at the bottom of the class beneath the
     * setters, not among the other fields.
     */
    public Date getOutRegistrationTime() {
        return outRegistrationTime;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getReceptionCompany() {
        return receptionCompany;
    }

    public String getReceptionPerson() {
        return receptionPerson;
    }

    public int getRegistrationType() {
        return registrationType;
    }

    public String getRemark() {
        return remark;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Returns the stored day count as set by callers; it is not computed from checkinTime or
     * stayingTime, so it goes stale unless whoever changes those times also updates it.
     */
    public int getStayDays() {
        return stayDays;
    }

    public Date getStayingTime() {
        return stayingTime;
    }

    public int getTravellerType() {
        return travellerType;
    }

    /**
     * Reads updateTime, declared at the end of the class; it is stored apart from modifyTime and
     * neither setter touches the other.
     */
    public Date getUpdateTime() {
        return updateTime;
    }

    /**
     * Returns the stored upload state code; together with uploadTime it records upload progress,
     * but this class does not tie the two together.
     */
    public int getUploadState() {
        return uploadState;
    }

    public Date getUploadTime() {
        return uploadTime;
    }

    public String getVerificationId() {
        return verificationId;
    }

    public String getVisaNumber() {
        return visaNumber;
    }

    public String getVisaType() {
        return visaType;
    }

    /**
     * Getter for the persisted isDraft flag; the accessor pair is isDraft() and setDraft(),
     * following the boolean naming style rather than the field name.
     */
    public boolean isDraft() {
        return isDraft;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setBirthTime(Date birthTime) {
        this.birthTime = birthTime;
    }

    public void setCertificateNumber(String certificateNumber) {
        this.certificateNumber = certificateNumber;
    }

    public void setCertificatePhoto(String certificatePhoto) {
        this.certificatePhoto = certificatePhoto;
    }

    public void setCertificateType(String certificateType) {
        this.certificateType = certificateType;
    }

    public void setCheckPhoto(String checkPhoto) {
        this.checkPhoto = checkPhoto;
    }

    public void setCheckResult(String checkResult) {
        this.checkResult = checkResult;
    }

    public void setCheckinRegistrar(String checkinRegistrar) {
        this.checkinRegistrar = checkinRegistrar;
    }

    public void setCheckinRegistrarId(String checkinRegistrarId) {
        this.checkinRegistrarId = checkinRegistrarId;
    }

    public void setCheckinTime(Date checkinTime) {
        this.checkinTime = checkinTime;
    }

    public void setCheckoutRegistrar(String checkoutRegistrar) {
        this.checkoutRegistrar = checkoutRegistrar;
    }

    public void setCheckoutRegistrarId(String checkoutRegistrarId) {
        this.checkoutRegistrarId = checkoutRegistrarId;
    }

    /**
     * Stores the check-out state code as given, with no validation and no update of checkoutTime
     * or the check-out registrar fields.
     */
    public void setCheckoutState(int checkoutState) {
        this.checkoutState = checkoutState;
    }

    /**
     * Only assigns the time; checkoutState, checkoutRegistrar and checkoutRegistrarId are not
     * changed with it, so callers recording a check-out must set those too.
     */
    public void setCheckoutTime(Date checkoutTime) {
        this.checkoutTime = checkoutTime;
    }

    public void setCollectionType(String collectionType) {
        this.collectionType = collectionType;
    }

    public void setCreatePerson(String createPerson) {
        this.createPerson = createPerson;
    }

    public void setCreatePersonId(String createPersonId) {
        this.createPersonId = createPersonId;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * Sets the persisted draft flag; on a managed object this, like the other setters, must be
     * called inside a Realm write transaction.
     */
    public void setDraft(boolean draft) {
        isDraft = draft;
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

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupSerialNumber(String groupSerialNumber) {
        this.groupSerialNumber = groupSerialNumber;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public void setHotelCode(String hotelCode) {
        this.hotelCode = hotelCode;
    }

    public void setInRegistrationTime(Date inRegistrationTime) {
        this.inRegistrationTime = inRegistrationTime;
    }

    public void setInfoSource(int infoSource) {
        this.infoSource = infoSource;
    }

    public void setIssuingAuthority(String issuingAuthority) {
        this.issuingAuthority = issuingAuthority;
    }

    /**
     * Sets only leaveTime; outRegistrationTime and checkoutTime stay as they were.
     */
    public void setLeaveTime(Date leaveTime) {
        this.leaveTime = leaveTime;
    }

    public void setModifyPerson(String modifyPerson) {
        this.modifyPerson = modifyPerson;
    }

    public void setModifyPersonId(String modifyPersonId) {
        this.modifyPersonId = modifyPersonId;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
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

    public void setOtherPhoto(String otherPhoto) {
        this.otherPhoto = otherPhoto;
    }

    /**
     * Writes outRegistrationTime, whose field sits after the setters; it is persisted like the
     * fields declared at the top.
     */
    public void setOutRegistrationTime(Date outRegistrationTime) {
        this.outRegistrationTime = outRegistrationTime;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setReceptionCompany(String receptionCompany) {
        this.receptionCompany = receptionCompany;
    }

    public void setReceptionPerson(String receptionPerson) {
        this.receptionPerson = receptionPerson;
    }

    public void setRegistrationType(int registrationType) {
        this.registrationType = registrationType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    /**
     * Sets the primary key; do this before the object is first saved, because Realm does not allow
     * the primary key of an already managed object to be changed.
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Stores the given day count as is; no check against negative values or against the stored
     * check-in and check-out times.
     */
    public void setStayDays(int stayDays) {
        this.stayDays = stayDays;
    }

    public void setStayingTime(Date stayingTime) {
        this.stayingTime = stayingTime;
    }

    public void setTravellerType(int travellerType) {
        this.travellerType = travellerType;
    }

    /**
     * Sets updateTime only; modifyTime and modifyPerson are separate fields and must be set on
     * their own if both are kept.
     */
    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Stores the upload state code as given; uploadTime is not set by this call.
     */
    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public void setUploadTime(Date uploadTime) {
        this.uploadTime = uploadTime;
    }

    public void setVerificationId(String verificationId) {
        this.verificationId = verificationId;
    }

    public void setVisaNumber(String visaNumber) {
        this.visaNumber = visaNumber;
    }

    public void setVisaType(String visaType) {
        this.visaType = visaType;
    }

    //退房登记时间
    protected Date outRegistrationTime;
    //更新时间
    protected Date updateTime;


}

/*
 * Realm-stored record of one job, keyed by id. It holds the owning user, a status, a server value,
 * two type codes, a creation time as a long, paths to an original photo and its cut and head
 * versions, paths to a second photo and its cut, an error message and two result strings. Besides
 * getters and setters, copy overwrites every field of this object with another Task's values,
 * producing a second object with the same data.
 */
package com.tormero.anlvassistant.entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Task extends RealmObject {
    /**
     * Realm primary key, so ids must be unique among stored Tasks.
     */
    @PrimaryKey
    private String id;
    private String userId;
    /**
     * status, server, ocrType and otherOcrType are bare ints with no named constants here, so
     * callers define their values; when unset they read 0.
     */
    private int status;
    private int server;
    private int ocrType;
    private int otherOcrType;
    /**
     * A long with no unit fixed here; when unset it reads 0.
     */
    private long createTime;
    private String originPhotoPath;//原照片地址
    private String cutPhotoPath; //剪切后照片
    private String headPhotoPath; //头像照片
    private String otherPhotoPath; //其他照片
    private String otherCutPhotoPath; //其他照片裁剪

    private String errorMsg;//错误信息
    /**
     * Two free-form result strings; no format is enforced on either.
     */
    private String result1;
    private String result2;

    /**
     * Copies all fifteen fields from task, including id, so the copy shares the source's primary
     * key. Reading through the source's getters allows a Realm-managed Task to be the source. A
     * null task throws NullPointerException on the first getter call.
     */
    public void copy(Task task) {
        this.id = task.getId();
        this.server = task.getServer();
        this.ocrType = task.getOcrType();
        this.otherOcrType = task.getOtherOcrType();
        this.status = task.getStatus();
        this.userId = task.getUserId();
        this.createTime = task.getCreateTime();
        this.originPhotoPath = task.getOriginPhotoPath();
        this.cutPhotoPath = task.getCutPhotoPath();
        this.headPhotoPath = task.getHeadPhotoPath();
        this.otherPhotoPath = task.getOtherPhotoPath();
        this.otherCutPhotoPath = task.getOtherCutPhotoPath();
        this.result1 = task.getResult1();
        this.result2 = task.getResult2();
        this.errorMsg = task.getErrorMsg();
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCutPhotoPath() {
        return cutPhotoPath;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getHeadPhotoPath() {
        return headPhotoPath;
    }

    public String getId() {
        return id;
    }

    public int getOcrType() {
        return ocrType;
    }

    public String getOriginPhotoPath() {
        return originPhotoPath;
    }

    public String getOtherCutPhotoPath() {
        return otherCutPhotoPath;
    }

    public int getOtherOcrType() {
        return otherOcrType;
    }

    public String getOtherPhotoPath() {
        return otherPhotoPath;
    }

    public String getResult1() {
        return result1;
    }

    public String getResult2() {
        return result2;
    }

    public int getServer() {
        return server;
    }

    public int getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCutPhotoPath(String cutPhotoPath) {
        this.cutPhotoPath = cutPhotoPath;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setHeadPhotoPath(String headPhotoPath) {
        this.headPhotoPath = headPhotoPath;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOcrType(int ocrType) {
        this.ocrType = ocrType;
    }

    public void setOriginPhotoPath(String originPhotoPath) {
        this.originPhotoPath = originPhotoPath;
    }

    public void setOtherCutPhotoPath(String otherCutPhotoPath) {
        this.otherCutPhotoPath = otherCutPhotoPath;
    }

    public void setOtherOcrType(int otherOcrType) {
        this.otherOcrType = otherOcrType;
    }

    public void setOtherPhotoPath(String otherPhotoPath) {
        this.otherPhotoPath = otherPhotoPath;
    }

    public void setResult1(String result1) {
        this.result1 = result1;
    }

    public void setResult2(String result2) {
        this.result2 = result2;
    }

    public void setServer(int server) {
        this.server = server;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

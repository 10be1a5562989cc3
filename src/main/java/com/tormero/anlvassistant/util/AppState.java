/*
 * Holds process-wide static state shared between the collection screens: the current step and
 * progress, the image paths and recognised document objects remembered for each screen, and the
 * queues of pending and failed tasks. Every member is static, so any screen can set a value and a
 * later screen can read it back. Nothing here clears the remembered values, so they last until
 * they are overwritten or the process ends. It also turns numeric certificate-type and task-status
 * codes into display text, reading localised strings through the application instance.
 */
package com.tormero.anlvassistant.util;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.entity.Idcard;
import com.tormero.anlvassistant.entity.Passport;
import com.tormero.anlvassistant.entity.QrCodeData;
import com.tormero.anlvassistant.entity.Task;

import java.util.ArrayDeque;

/**
 * @Describe 应用状态信息
 */
public class AppState {
    /**
     * 处理状态
     */
    public static boolean ready = false;
    /**
     * 当前服务器序号
     */
    public static int serverIndex = 0;

    /**
     * 当前操作步骤
     */
    private static int currentStep;

    /**
     * 当前信息采集进度
     */
    private static int progress;

    /**
     * "正面" 界面被记住的参数
     */
    private static String frontImagePath;
    /**
     * "背面" 界面被记住的参数
     */
    private static String backImagePath;
    /**
     * "人像" 界面被记住的参数
     */
    private static String portraitImagePath;
    /**
     * "二维码" 界面被记住的参数
     */
    private static QrCodeData qrCodeData;
    /**
     * "二代证" 界面被记住的参数
     */
    private static Idcard idcard;
    /**
     * "护照" 界面被记住的参数
     */
    private static Passport passport;
    /**
     * "处理" 等待队列
     */
    public static ArrayDeque<Task> taskQueue = new ArrayDeque<>();
    /**
     * Companion to taskQueue for tasks that did not succeed. Both are public mutable deques handed
     * straight to callers, and ArrayDeque throws on null elements, so a Task must be non-null to
     * be queued.
     */
    public static ArrayDeque<Task> failedQueue = new ArrayDeque<>();

    /**
     * 获取当前步骤
     *
     * @return
     */
    public static int getCurrentStep() {
        return currentStep;
    }

    /**
     * 设置当前步骤
     *
     * @param currentStep
     */
    public static void setCurrentStep(int currentStep) {
        AppState.currentStep = currentStep;
    }

    public static void setIdcard(Idcard idcard) {
        AppState.idcard = idcard;
    }

    public static void setPassport(Passport passport) {
        AppState.passport = passport;
    }

    public static void setQrCodeData(QrCodeData qrCodeData) {
        AppState.qrCodeData = qrCodeData;
    }

    public static void setFrontImagePath(String frontImagePath) {
        AppState.frontImagePath = frontImagePath;
    }

    public static void setBackImagePath(String backImagePath) {
        AppState.backImagePath = backImagePath;
    }


    /**
     * 判断是否应用已就绪
     *
     * @return
     */
    public static boolean isApplicationReady() {
        // Readiness is judged only by whether a logged-in user is present; the ready flag above is
        // neither read nor written here.
        return AlApplication.getCurrentUser() != null;
    }

    public static int getProgress() {
        return progress;
    }

    /**
     * Codes are the same card-type numbers that CertificateUtils switches on. For example, 13
     * gives the passport string and -2 gives the foreign-guest fallback text. Most names come from
     * string resources, so the application instance must already exist.
     */
    public static String getCertificateTypeName(int cardType) {
        switch (cardType) {
            case 2:
                return AlApplication.getInstance().getString(R.string.ID_card);
            case 4:
                return AlApplication.getInstance().getString(R.string.tempIdCard);
            case 5:
                return AlApplication.getInstance().getString(R.string.china_driver);
            case 7:
                return AlApplication.getInstance().getString(R.string.militaryOfficerCard);
            case 10:
                return AlApplication.getInstance().getString(R.string.TRTTTMTP);
            case 12:
                return "中国签证";
            case 13:
                return AlApplication.getInstance().getString(R.string.passport);
            case 14:
                return AlApplication.getInstance().getString(R.string.HRPR);
            case 16:
                return AlApplication.getInstance().getString(R.string.residencebooklet);
            case 25:
                return AlApplication.getInstance().getString(R.string.NTRTTTMTP);
            case 31:
                return AlApplication.getInstance().getString(R.string.GWT_RESP_01);
            case 32:
                return AlApplication.getInstance().getString(R.string.GWT_RESP_02);
            case 33:
                return AlApplication.getInstance().getString(R.string.Permanent_Residence_Permit_for_Aliens_Portrait_Page);
            case -1:
                return "其他证件(内宾)";
            case -2:
                return "其他证件(外宾)";
        }
        // Any code not listed, such as 1 or 3, yields an empty string rather than null, so callers
        // can display the result directly.
        return "";
    }

    /**
     * Status codes fall into two groups: 1 and 2 for the OCR stage, and 17 to 20 for the sending
     * stage. For example, 18 shows as sending in progress.
     */
    public static String getTaskStatusText(int status) {
        switch (status) {
            case 1:
                return "等待OCR识别";
            case 2:
                return "OCR识别中";
            case 17:
                return "等待发送";
            case 18:
                return "发送中";
            case 19:
                return "发送成功";
            case 20:
                return "发送失败";
        }
        // Unlisted statuses, such as 3 or 21, give an empty string.
        return "";
    }

    public static void setPortraitImagePath(String portraitImagePath) {
        AppState.portraitImagePath = portraitImagePath;
    }

    public static String getFrontImagePath() {
        return frontImagePath;
    }

    public static void setProgress(int progress) {
        AppState.progress = progress;
    }

    public static String getBackImagePath() {
        return backImagePath;
    }

    public static String getPortraitImagePath() {
        return portraitImagePath;
    }

    public static Idcard getIdcard() {
        return idcard;
    }

    public static Passport getPassport() {
        return passport;
    }

    public static QrCodeData getQrCodeData() {
        return qrCodeData;
    }
}

/*
 * Holds one process-wide set of card recognition options, reached through getInstance and filled
 * by chained setters that each store one value and return the same object. The two initLanguage
 * methods differ: they write a static field on RecogService rather than this object, so their
 * effect is global and does not depend on the instance.
 */
package kernal.idcard.camera;

import android.content.Context;

import kernal.idcard.android.RecogService;

/**
 * Ocr证件识别配置类
 */

public class CardOcrRecogConfigure {
    /**
     * The three int fields, the save path and isSaveCut are not set in the constructor, so they
     * start at 0, null and false until a setter runs.
     */
    public int nMainId;
    public int nSubID;
    public int nCropType;
    public int flag;
    public SavePath savePath;
    public boolean isSaveFullPic;
    public boolean isSaveHeadPic;
    public boolean isOpenIDCopyFuction;
    public boolean isSetIDCardRejectType;
    public boolean isOpenGetThaiFeatureFuction;
    public boolean isSaveCut;
    public boolean ThaiCodeJpgPath;
    /**
     * Volatile so a thread that sees a non-null reference in the unlocked check also sees the
     * fully constructed object.
     */
    private static volatile CardOcrRecogConfigure instance = null;

    /**
     * Protected rather than private, so subclasses or same-package code can create instances
     * besides the shared one.
     */
    protected CardOcrRecogConfigure() {
        isOpenGetThaiFeatureFuction = false;
        isOpenIDCopyFuction = false;
        isSetIDCardRejectType = true;
        flag = 0;
        isSaveFullPic = true;
        isSaveHeadPic = false;
        ThaiCodeJpgPath = false;
    }

    public static CardOcrRecogConfigure getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner one stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (CardOcrRecogConfigure.class) {
                if (instance == null) {
                    instance = new CardOcrRecogConfigure();
                }
            }
        }
        return instance;
    }

    public CardOcrRecogConfigure initLanguage(int nTypeInitIDCard){
        RecogService.nTypeInitIDCard = nTypeInitIDCard;
        return this;
    }

    public CardOcrRecogConfigure initLanguage(Context context){
        // Only language zh with country CN or TW selects 3; anything else, for example zh with
        // country HK or en with US, selects 4.
        if((context.getResources().getConfiguration().locale.getLanguage().equals("zh") && context.getResources().getConfiguration().locale.getCountry().equals("CN")) ||
                (context.getResources().getConfiguration().locale.getLanguage().equals("zh") && context.getResources().getConfiguration().locale.getCountry().equals("TW"))){
            RecogService.nTypeInitIDCard = 3;
        }else {
            RecogService.nTypeInitIDCard = 4;
        }
        return this;
    }

    public CardOcrRecogConfigure setFlag(int flag){
        this.flag = flag;
        return this;
    }

    public CardOcrRecogConfigure setOpenGetThaiFeatureFuction(boolean openGetThaiFeatureFuction){
        isOpenGetThaiFeatureFuction = openGetThaiFeatureFuction;
        return this;
    }

    public CardOcrRecogConfigure setOpenIDCopyFuction(boolean openIDCopyFuction){
        isOpenIDCopyFuction = openIDCopyFuction;
        return this;
    }

    public CardOcrRecogConfigure setSaveCut(boolean saveCut){
        isSaveCut = saveCut;
        return this;
    }

    public CardOcrRecogConfigure setSaveFullPic(boolean saveFullPic){
        isSaveFullPic = saveFullPic;
        return this;
    }

    public CardOcrRecogConfigure setSaveHeadPic(boolean saveHeadPic){
        isSaveHeadPic = saveHeadPic;
        return this;
    }

    public CardOcrRecogConfigure setSavePath(SavePath savePath){
        this.savePath = savePath;
        return this;
    }

    public CardOcrRecogConfigure setSetIDCardRejectType(boolean setIDCardRejectType){
        isSetIDCardRejectType = setIDCardRejectType;
        return this;
    }

    public CardOcrRecogConfigure setThaiCodeJpgPath(boolean thaiCodeJpgPath){
        ThaiCodeJpgPath = thaiCodeJpgPath;
        return this;
    }

    public CardOcrRecogConfigure setnCropType(int nCropType){
        this.nCropType = nCropType;
        return this;
    }

    public CardOcrRecogConfigure setnMainId(int nMainId){
        this.nMainId = nMainId;
        return this;
    }

    public CardOcrRecogConfigure setnSubID(int nSubID){
        this.nSubID = nSubID;
        return this;
    }
}

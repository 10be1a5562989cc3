package kernal.idcard.camera;

/**
 * Where the recognition saves its pictures (CardOcrRecogConfigure.savePath): the folder, and the
 * file names of the full picture, the cut-out certificate and the head portrait inside it.
 */
public class SavePath {
    public String saveDir;
    public String fullPicName;
    public String cutPicName;
    public String headPicName;

    public SavePath(String saveDir, String fullPicName, String cutPicName, String headPicName) {
        this.saveDir = saveDir;
        this.fullPicName = fullPicName;
        this.cutPicName = cutPicName;
        this.headPicName = headPicName;
    }
}

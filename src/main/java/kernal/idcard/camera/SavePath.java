package kernal.idcard.camera;

/**
 * Where the recognition saves its pictures (CardOcrRecogConfigure.savePath). The app never sets
 * one, so it carries nothing here.
 */
public class SavePath {
}

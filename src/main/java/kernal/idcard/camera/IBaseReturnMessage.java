package kernal.idcard.camera;

/**
 * Receives the outcome of the OCR licence activation that SerialAuth runs: success with the SDK's
 * message, or failure with the reason (empty when the activation call itself failed).
 */
public interface IBaseReturnMessage {

    void authOCRIdCardSuccess(String message);

    void authOCRIdCardError(String message);
}

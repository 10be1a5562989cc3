/*
 * Runs a one-shot license check by binding to AuthService, calling its binder once on connection
 * and reporting the outcome to the supplied IBaseReturnMessage. Each start method stores its
 * inputs in fields that the connection callback reads later and then binds; the callback unbinds
 * afterwards, so each check needs a new start call.
 */
package kernal.idcard.camera;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import kernal.idcard.android.AuthParameterMessage;
import kernal.idcard.android.AuthService;
import kernal.idcard.android.RecogService;

public class SerialAuth {
    private AuthService.authBinder authBinder;
    private int ReturnAuthority;
    private Context context;
    /**
     * sn and offline_auth start empty and are never cleared, so a value left by an earlier call of
     * one start method is still sent when the other method runs later.
     */
    private String sn = "";
    private String offline_auth = "";
    private String devcode = "";
    private IBaseReturnMessage iBaseReturnMessage;

    public SerialAuth(Context context, IBaseReturnMessage iBaseReturnMessage) {
        super();
        this.context = context;
        this.iBaseReturnMessage = iBaseReturnMessage;
    }

    public void startAuthService(String sn, String devcode) {
        this.devcode = devcode;
        this.sn = sn;
        // This RecogService flag is static, so clearing it before binding affects every user of
        // RecogService in the process.
        RecogService.isOnlyReadSDAuthmodeLSC = false;
        Intent authService = new Intent(context, AuthService.class);
        context.bindService(authService, authConn, Context.BIND_AUTO_CREATE);
    }


    public void startOfflineAuthService(String offline_auth, String devcode) {
        this.devcode = devcode;
        this.offline_auth = offline_auth;
        RecogService.isOnlyReadSDAuthmodeLSC = false;
        Intent authService = new Intent(context, AuthService.class);
        context.bindService(authService, authConn, Context.BIND_AUTO_CREATE);
    }

    //授权
    public ServiceConnection authConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            authBinder = (AuthService.authBinder) service;
            try {
                AuthParameterMessage oAuthParameterMessage = new AuthParameterMessage();
                oAuthParameterMessage.authfile = offline_auth;
                oAuthParameterMessage.devcode = "";
                oAuthParameterMessage.sn = sn;
                // A result of 0 reports success; any other value is appended to the failure
                // message after a colon.
                ReturnAuthority = authBinder.getIDCardAuth(oAuthParameterMessage);
                if (ReturnAuthority != 0) {
                    iBaseReturnMessage.authOCRIdCardError("授权失败:" + ReturnAuthority);
                } else {
                    iBaseReturnMessage.authOCRIdCardSuccess("授权成功");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception thrown inside the try, from the binder call or from the callbacks,
                // reports an error with an empty message.
                iBaseReturnMessage.authOCRIdCardError("");
            } finally {
                // Unbinding after one call makes the connection single-use; it is skipped only
                // when the delivered binder was null.
                if (authBinder != null) {
                    context.unbindService(authConn);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            authBinder = null;
        }
    };

}

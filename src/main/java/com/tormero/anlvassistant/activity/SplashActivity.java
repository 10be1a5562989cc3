/*
 * Startup screen that runs only in the app's main process and ignores a duplicate launcher start.
 * It then asks once for privacy consent and initialises the app before syncing administrative
 * areas. checkPrivacy either opens PrivacyActivity (request 22) or calls syncData. syncData runs
 * initApp in the background after checking storage permission; if the permission is missing,
 * onRequestPermissionsResult carries on instead. The init result, 0 for failure or 1 for success,
 * is posted to StartupHandler. Message 0 shows a dialog that closes the screen, and message 1
 * fetches areas, saves them and opens the main page.
 */
package com.tormero.anlvassistant.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.PrivacyActivity;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.activity.base.FullScreenActivity;
import com.tormero.anlvassistant.entity.ALException;
import com.tormero.anlvassistant.entity.Area;
import com.tormero.anlvassistant.update.ResultCallback;
import com.tormero.anlvassistant.util.PermissionUtil;
import com.tormero.anlvassistant.util.RealmHelper;
import com.tormero.anlvassistant.util.SharedPrefs;
import com.tormero.anlvassistant.util.StoragePaths;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import timber.log.Timber;

public class SplashActivity
  extends FullScreenActivity
{
  /**
   * Receives message codes 0 and 1 from background work and runs them on the thread that created
   * it; StartupHandler holds the activity only through a WeakReference.
   */
  private Handler handler = new StartupHandler(this);
  
  LinearLayout syncLayout;
  
  TextView syncText;
  
  /**
   * Both the pid and the process name must match, so a secondary process such as
   * "<package>:remote" sharing this code returns false.
   */
  private boolean isMainProcess()
  {
    ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
    String packageName = getPackageName();
    int myPid = android.os.Process.myPid();
    for (ActivityManager.RunningAppProcessInfo processInfo : processes)
    {
      if ((processInfo.pid == myPid) && (packageName.equals(processInfo.processName))) {
        return true;
      }
    }
    return false;
  }
  
  private void syncData()
  {
    this.syncLayout.setVisibility(View.VISIBLE);
    this.syncText.setText("数据字典同步中...");
    new AsyncTask()
    {
      private int checkStoragePermissionAndInit()
      {
        if (!PermissionUtil.hasPermissions(SplashActivity.this.activity, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }))
        {
          ActivityCompat.requestPermissions(SplashActivity.this.activity, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 20);
          // The value 2 is ignored by dispatchResult; init resumes in onRequestPermissionsResult
          // once the user answers request 20.
          return 2;
        }
        return SplashActivity.this.initApp();
      }
      
      protected void dispatchResult(Integer result)
      {
        // Only 0 and 1 are forwarded, and they are the handler's failure and success codes; 2
        // (permission pending) is dropped.
        switch (result.intValue())
        {
        case 0:
        case 1:
          SplashActivity.this.handler.sendMessage(SplashActivity.this.handler.obtainMessage(result.intValue()));
          return;
        default: 
          return;
        }
      }
      
      protected Integer runInit(Void... params)
      {
        long startTime = System.currentTimeMillis();
        int result = checkStoragePermissionAndInit();
        // For example, if init took 500 ms, the thread sleeps 1500 ms, so the result arrives about
        // 2000 ms after start; init slower than that is not delayed.
        long elapsed = System.currentTimeMillis() - startTime;
        // keep the splash screen visible for at least two seconds
        if (elapsed < 2000L) {
          try
          {
            Thread.sleep(2000L - elapsed);
          }
          catch (InterruptedException e)
          {
            e.printStackTrace();
          }
        }
        return Integer.valueOf(result);
      }
      
      @Override
      protected Object doInBackground(Object[] params)
      {
        return runInit((Void[])params);
      }
      
      @Override
      protected void onPostExecute(Object result)
      {
        dispatchResult((Integer)result);
      }
      
      @Override
      protected void onPreExecute()
      {
        super.onPreExecute();
      }
    }.execute(new Void[0]);
  }
  
  /**
   * Each mkdir creates only the final path segment; ROOT_DIR is handled first, before the others.
   */
  private void createAppDirs()
  {
    File dir = new File(StoragePaths.ROOT_DIR);
    if (!dir.exists()) {
      dir.mkdir();
    }
    dir = new File(StoragePaths.LOG_DIR);
    if (!dir.exists()) {
      dir.mkdir();
    }
    dir = new File(StoragePaths.DOWNLOAD_DIR);
    if (!dir.exists()) {
      dir.mkdir();
    }
    dir = new File(StoragePaths.CRASH_DIR);
    if (!dir.exists()) {
      dir.mkdir();
    }
    dir = new File(StoragePaths.DRAFT_DIR);
    if (!dir.exists()) {
      dir.mkdir();
    }
    dir = new File(StoragePaths.ERROR_DIR);
    if (!dir.exists()) {
      dir.mkdir();
    }
  }
  
  @SuppressLint({"StaticFieldLeak"})
  public void checkPrivacy()
  {
    // Repeats the main-process and duplicate-launch checks from onCreate, which finishes the
    // activity but cannot stop the layout binding that leads here, so a closing splash never
    // starts consent or sync.
    if (!isMainProcess()) {
      return;
    }
    if (!isTaskRoot())
    {
      Intent intent = getIntent();
      String action = intent.getAction();
      if ((intent.hasCategory(Intent.CATEGORY_LAUNCHER)) && (!TextUtils.isEmpty(action)) && (action.equals(Intent.ACTION_MAIN))) {
        return;
      }
    }
    // A stored 0 means consent has not been given; onActivityResult writes 1 when PrivacyActivity
    // returns RESULT_OK.
    if (new SharedPrefs(AlApplication.getInstance().getPackageName()).readInt("privacy", 0) == 0)
    {
      Intent privacyIntent = new Intent(this, PrivacyActivity.class);
      privacyIntent.putExtra("verify", true);
      startActivityForResult(privacyIntent, 22);
      return;
    }
    syncData();
  }
  
  protected void openMainPage()
  {
    if ("reg".equals("ocrTest")) {
      TakePhotoActivity_.createBuilder(this.activity).start();
    } else {
      MainActivity_.intentBuilder(this.activity).start();
    }
    // Finishing takes the splash off the back stack, so back from the main page does not return
    // here.
    finish();
  }
  
  /**
   * The return values match the handler's message codes, so callers can post them directly.
   */
  protected int initApp()
  {
    this.application = ((AlApplication)getApplication());
    if (!this.application.initConfig()) {
      return 0;
    }
    return 1;
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    Timber.e("onActivityResult");
    // For request 0, RESULT_OK resumes at the area sync (message 1); any other result skips the
    // sync and opens the main page.
    if (requestCode == 0)
    {
      if (resultCode == RESULT_OK)
      {
        this.handler.sendMessage(this.handler.obtainMessage(1));
        return;
      }
      openMainPage();
      return;
    }
    if (requestCode == 22)
    {
      if (resultCode == RESULT_OK)
      {
        new SharedPrefs(AlApplication.getInstance().getPackageName()).writeInt("privacy", 1);
        syncData();
        return;
      }
      // Declining consent closes the splash without initialising anything.
      finish();
    }
  }
  
  @Override
  protected void onCreate(@Nullable Bundle bundle)
  {
    super.onCreate(bundle);
    // Inside the main process, a task-root start proceeds normally. A non-root start from the
    // launcher's MAIN intent is a repeated launch and is finished. Other non-root starts are kept.
    if (isMainProcess())
    {
      if (isTaskRoot()) {
        return;
      }
      Intent intent = getIntent();
      String action = intent.getAction();
      if ((intent.hasCategory(Intent.CATEGORY_LAUNCHER)) && (!TextUtils.isEmpty(action)) && (action.equals(Intent.ACTION_MAIN)))
      {
        Timber.d("重复开启了应用");
        finish();
        return;
      }
      return;
    }
    Timber.d("is not main process");
    finish();
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
  {
    // Directories are created as soon as storage is granted, even if another permission in the
    // same request was denied.
    for (int i = 0; i < grantResults.length; i++)
    {
      if ((grantResults[i] == PackageManager.PERMISSION_GRANTED) && (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])))
      {
        createAppDirs();
        break;
      }
    }
    // Any denial posts message 0. An empty result array (a cancelled request) matches neither
    // loop, so initApp still runs.
    for (int grantResult : grantResults)
    {
      if (grantResult != PackageManager.PERMISSION_GRANTED)
      {
        this.handler.sendMessage(this.handler.obtainMessage(0));
        return;
      }
    }
    // initApp runs on the io scheduler; the emitter never emits, and the result reaches the UI
    // only through the handler message.
    Observable.create(new ObservableOnSubscribe<Integer>()
    {
      @Override
      public void subscribe(ObservableEmitter<Integer> emitter)
        throws Exception
      {
        SplashActivity.this.handler.sendMessage(SplashActivity.this.handler.obtainMessage(SplashActivity.this.initApp()));
      }
    }).subscribeOn(Schedulers.io()).subscribe();
  }
  
  static class StartupHandler
    extends Handler
  {
    WeakReference<SplashActivity> activityRef;
    
    StartupHandler(SplashActivity activity)
    {
      this.activityRef = new WeakReference<>(activity);
    }
    
    @Override
    public void handleMessage(Message message)
    {
      final SplashActivity activity = this.activityRef.get();
      switch (message.what)
      {
      case 0:
        activity.showMessage(activity.getString(R.string.app_prompt_text), "应用初始化失败！", new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            activity.finish();
          }
        });
        return;
      case 1:
        // Asks only for areas changed since the last stored update time, so a repeat sync
        // transfers only the changes.
        activity.sendRequest(AlApplication.component.synchronizeAreas(RealmHelper.getLastAreaUpdateTime()), false, false, new ResultCallback<List<Area>>()
        {
          @Override
          public void onError(Throwable throwable)
          {
            activity.openMainPage();
          }
          
          @Override
          public void onFinally(Throwable throwable)
          {
            // An ALException with code 400 is the only case in which onFinally does not open the
            // main page.
            if (((throwable instanceof ALException)) && (((ALException)throwable).getErrorCode() == 400)) {
              return;
            }
            activity.openMainPage();
          }
          
          @Override
          public void onSuccess(List<Area> areas)
          {
            // A null or empty list means nothing to store, so the main page opens at once.
            if ((areas == null) || (areas.size() <= 0))
            {
              activity.openMainPage();
              return;
            }
            // The save is asynchronous; the main page opens after the transaction succeeds or
            // fails, never before it completes.
            RealmHelper.saveAreasAsync(areas, new Realm.Transaction.OnSuccess()
            {
              @Override
              public void onSuccess()
              {
                Timber.i("行政区划同步成功");
                activity.openMainPage();
              }
            }, new Realm.Transaction.OnError()
            {
              @Override
              public void onError(Throwable error)
              {
                activity.openMainPage();
              }
            });
          }
        });
        return;
      default:
        return;
      }
    }
  }
}

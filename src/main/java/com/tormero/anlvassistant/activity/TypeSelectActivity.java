/*
 * Shows a list of type codes chosen by the "picType" intent extra. When one is tapped, it records
 * the code in AppState and opens the camera screen with request code 11. A separate action opens
 * the local picture picker with request code 21 and uploads the first picked file. initViews must
 * run after the view fields are bound, because it reads picType, fills types through loadTypes and
 * hands that list to the adapter, whose positions index back into it. onActivityResult either
 * forwards the camera result to this screen's caller or starts uploadPhoto, then finishes.
 */
package com.tormero.anlvassistant.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.activity.base.StepActivity;
import com.tormero.anlvassistant.adapter.TypeSelectAdapter;
import com.tormero.anlvassistant.entity.Draft;
import com.tormero.anlvassistant.update.ResultCallback;
import com.tormero.anlvassistant.util.AppState;
import com.tormero.anlvassistant.util.DraftUtils;
import com.tormero.anlvassistant.util.FileUtils;
import com.tormero.anlvassistant.util.ImageUtils;
import com.tormero.anlvassistant.widget.DividerLinearItemDecoration;
import com.kernal.passportreader.sdk.CameraActivity_;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import base.log.Logger;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * @Description 证件类型选择界面
 */
public class TypeSelectActivity extends StepActivity
{
    RecyclerView typeSelectRecyclerView;

    TextView typeSelectHintText;

    /**
     * 图片类型：主证件图片或附加图片
     */
    int picType = 1;

    /**
     * 界面选择项类型
     */
    List<Integer> types;

    /**
     * 是否正在上传照片
     */
    boolean uploading = false;

    /**
     * 上传本地照片
     *
     * @param path
     */
    private void uploadPhoto(final String path)
    {
        // The uploading flag is set before any work and cleared in the request callbacks, so a tap
        // while an upload is running only shows a notice.
        if (uploading)
        {
            showMessage("上一次传输正在进行中，请等待片刻。");
            return;
        }
        uploading = true;
        // The emitter body runs on the io scheduler, so reading and compressing the file stay off
        // the main thread; emitted messages and errors are observed on the main thread.
        Observable.create(new ObservableOnSubscribe<String>()
        {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception
            {
                List<MultipartBody.Part> parts = new ArrayList<>();

                // 上传图片种类
                RequestBody imageType = RequestBody.create(MediaType.parse("text/plain"), "2");

                // 压缩图片
                String newPath = FileUtils.addRandomSuffix(path);
                // A negative result stops here without sending anything. Zero means no compressed
                // copy was made, so the original path is uploaded. A positive result means the
                // compressed copy at newPath is sent and later deleted.
                final int compressResult = ImageUtils.compressFile(new File(path), newPath); // 返回值为负数表示压缩失败，大于0表示已压缩，0表示未压缩
                if (compressResult < 0)
                {
                    emitter.onNext("压缩图像失败。");
                    TypeSelectActivity.this.setResult(RESULT_OK);
                    TypeSelectActivity.this.finish();
                    return;
                }
                else if (compressResult == 0)
                {
                    // 不压缩直接上传原图
                    newPath = path;
                }

                // 承载图片文件
                MultipartBody.Part filePart = DraftUtils.buildUploadPart(TypeSelectActivity.this, newPath, new ArrayList(), "tempPhoto");
                if (filePart != null)
                {
                    parts.add(filePart);
                }

                // newPath is reassigned above, so the callbacks need an effectively final copy;
                // together with compressResult it decides whether a temporary file is removed.
                final String tempPath = newPath;
                // 上传图片
                sendRequest(AlApplication.component.addDraftWithPhoto(imageType, filePart),
                        true, false, new ResultCallback<Draft>()
                        {
                            @Override
                            public void onSuccess(Draft draft)
                            {
                                emitter.onNext("上传成功");
                                TypeSelectActivity.this.setResult(RESULT_OK);
                                TypeSelectActivity.this.finish();

                                // 删除临时文件
                                if (compressResult > 0)
                                {
                                    // Only the compressed copy is deleted; when compressResult is
                                    // 0, tempPath is the user's original file and is kept.
                                    FileUtils.deleteFile(tempPath);
                                }
                                uploading = false;
                            }

                            @Override
                            public void onError(Throwable throwable)
                            {
                                // The error goes to the second subscriber, which shows its message
                                // in a dialog; unlike onSuccess, this path sets the result but
                                // does not call finish itself.
                                emitter.onError(throwable);
                                Logger.error(throwable);
                                TypeSelectActivity.this.setResult(RESULT_OK);

                                // 删除临时文件
                                if (compressResult > 0)
                                {
                                    FileUtils.deleteFile(tempPath);
                                }
                                uploading = false;
                            }
                        });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>()
        {
            @Override
            public void accept(String msg) throws Exception
            {
                // Both subscribers clear the image disk and memory caches before showing the text,
                // whatever the outcome.
                ImageUtils.clearDiskCache(mThis);
                ImageUtils.clearMemory(mThis);
                showMessage(msg);
            }
        }, new Consumer<Throwable>()
        {
            @Override
            public void accept(Throwable throwable) throws Exception
            {
                ImageUtils.clearDiskCache(mThis);
                ImageUtils.clearMemory(mThis);
                showMessage("提示", throwable.getMessage(), null);
            }
        });
    }

    /**
     * 设置标题栏选项
     */
    private void setupTitleBar()
    {
        setStatusBarStyle(R.color.colorTitleBar2);
        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.VISIBLE);

        rightBtn.setText("证件示例");
        rightBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CertificateExamplesActivity_.intentBuilder(mThis).start();
            }
        });

        titleText.setText("上传照片");
    }

    /**
     * 加载证件类型到视图
     */
    private void loadTypes()
    {
        types = new ArrayList<>();

        // The list depends on picType. Values 1 and 3 share one fixed list of thirteen codes.
        // Values 2 and 4 start with 12, add 32 when the isGwtResidenceCard extra is true, then end
        // with -2 for a foreign holder or -1 otherwise. Any other picType leaves the list empty.
        // Example: picType 4 with both extras true gives [12, 32, -2].
        switch (picType)
        {
            case 1:
            case 3:
                types.add(13);
                types.add(2);
                types.add(4);
                types.add(5);
                types.add(10);
                types.add(25);
                types.add(14);
                types.add(31);
                types.add(33);
                types.add(16);
                types.add(7);
                types.add(-1);
                types.add(-2);
                break;
            case 2:
            case 4:
                types.add(12);
                if (getIntent().getBooleanExtra("isGwtResidenceCard", false))
                {
                    types.add(32);
                }
                if (getIntent().getBooleanExtra("isForeign", false))
                {
                    types.add(-2);
                }
                else
                {
                    types.add(-1);
                }
                break;
        }
    }

    public void initViews()
    {
        setupTitleBar();

        // 图片类型
        picType = getIntent().getIntExtra("picType", 1);

        // picType is read from the extra, defaulting to 1. Values 1 and 2 use a four-step
        // indicator and set a hint; 3 and 4 use a six-step indicator and keep the layout's hint
        // text.
        switch (picType)
        {
            case 1:
                setStep(1, 4);
                typeSelectHintText.setText("请选择证件类型");
                break;
            case 2:
                setStep(0, 4);
                typeSelectHintText.setText("请选择附加照片类型");
                break;
            case 3:
                setStep(1, 6);
                break;
            case 4:
                setStep(1, 6);
                break;
        }

        // loadTypes must run before the adapter is created, since the adapter receives this list.
        loadTypes();

        // 设置列表
        typeSelectRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        TypeSelectAdapter adapter = new TypeSelectAdapter(this, types);
        typeSelectRecyclerView.addItemDecoration(new DividerLinearItemDecoration(this, LinearLayoutManager.VERTICAL,
                (int) getResources().getDimension(R.dimen.divider_spacing)));
        typeSelectRecyclerView.setAdapter(adapter);
        adapter.setListener(new TypeSelectAdapter.OnTypeSelectListener()
        {
            @Override
            public void onTypeSelected(int pos)
            {
                // For picType 1 or 3 the chosen code goes to AppState.setCurrentStep; for 2 or 4
                // it goes to AppState.setProgress. The same code is then passed to the camera as
                // nMainId, along with picType.
                switch (picType)
                {
                    case 1:
                    case 3:
                        AppState.setCurrentStep(types.get(pos));
                        break;
                    case 2:
                    case 4:
                        AppState.setProgress(types.get(pos));
                        break;
                }
                CameraActivity_.intent(mThis)
                        .extra("nMainId", types.get(pos))
                        .extra("picType", picType)
                        .startForResult(11);
            }
        });
    }

    /**
     * 从本地相册选择照片上传
     */
    void selectLocalPhoto()
    {
        // The picker always gets picType 3, whatever this screen's own picType is.
        PicSelectActivity_.intentBuilder(mThis)
                .extra("picType", 3)
                .startForResult(21);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case 11:
                // A cancelled or failed camera result returns early and leaves this screen open;
                // an OK result passes the camera's data on as this screen's result.
                if (RESULT_OK != resultCode)
                {
                    return;
                }
                setResult(RESULT_OK, data);
                break;
            case 21:
                if (RESULT_OK != resultCode)
                {
                    return;
                }

                // Only the first picked path is uploaded: with ["a.jpg", "b.jpg"] only a.jpg is
                // sent. An empty or absent list uploads nothing but still finishes.
                ArrayList<String> files = data.getStringArrayListExtra("pics");
                if (files != null && files.size() > 0)
                {
                    uploadPhoto(files.get(0));
                }
                break;
            default:
                return;
        }
        // Reached only for request 11 or 21 with RESULT_OK. For 21 this runs right after
        // uploadPhoto has handed its work to the io scheduler, so finishing does not wait for the
        // upload.
        finish();
    }
}

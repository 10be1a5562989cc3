/*
 * Shows photos stored on the device in a four-column grid under a full-width header and lets the
 * user pick one of them. setupRecyclerView reads the intent, builds the title bar and grid, and
 * calls loadLocalImages. That method lists images on a background thread, then on the main thread
 * builds the adapter, selection listeners and scroll listener. Selection lives in two parallel
 * lists that clearSelection and the tap handlers keep in step. The next button either returns the
 * chosen path to the caller or opens PicSubmitActivity_ and closes itself when that screen
 * succeeds.
 */
package com.tormero.anlvassistant.activity;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.activity.base.StepActivity;
import com.tormero.anlvassistant.adapter.PicSelectAdapter;
import com.tormero.anlvassistant.entity.Image;
import com.tormero.anlvassistant.entity.PicSelect;
import com.tormero.anlvassistant.util.DateLabelUtils;
import com.tormero.anlvassistant.util.FileUtils;
import com.tormero.anlvassistant.widget.DividerGridItemDecoration;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class PicSelectActivity extends StepActivity {
    /**
     * Comes from the picType extra, default 1. Values 2, 3 and 4 return the selection to the
     * caller; anything else goes on to PicSubmitActivity_. Values 2 and 4 also add the attachment
     * suffix to the heading.
     */
    private int picType;
    private String certType;
    RecyclerView picRecyclerView;
    private GridLayoutManager gridLayoutManager;
    private PicSelectAdapter adapter;
    TextView step1Button;
    TextView step2Button;
    TextView step3Button;
    TextView certTypeTextView;
    TextView dateTextView;

    /**
     * Index 0 is always the header row of type 1. Photos of type 2 follow in the order
     * FileUtils.listImages returned them.
     */
    private List<PicSelect> picItems;
    /**
     * selectedPaths and selectedPositions move together and hold at most one entry each, because
     * every new check clears the previous one first.
     */
    ArrayList<String> selectedPaths;
    ArrayList<Integer> selectedPositions;
    private boolean dateVisible = false;
    private Handler handler = new Handler();
    private Runnable hideDateTask = new Runnable() {
        @Override
        public void run() {
            hideDateIndicator();
        }
    };

    /**
     * Unchecks the items at the stored positions, redraws them with a payload, then empties both
     * lists. With nothing selected it does nothing.
     */
    private void clearSelection() {
        if (selectedPositions.size() > 0) {
            for (int i : selectedPositions) {
                picItems.get(i).setChecked(false);
                adapter.notifyItemChanged(i, true);
            }
            selectedPaths.clear();
            selectedPositions.clear();
        }
    }

    public void setupRecyclerView() {
        Intent intent = getIntent();
        picType = intent.getIntExtra("picType", 1);
        certType = intent.getStringExtra("type");
        setupTitleBar();
        setStep(0, 4);
        gridLayoutManager = new GridLayoutManager(this, 4) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return super.canScrollVertically();
            }
        };
        // The header spans all 4 columns, so it sits alone on the first row; each photo takes one
        // cell, putting photos 1 to 4 on the second row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (picItems.get(position).getType() == 1) {
                    return 4;
                } else {
                    return 1;
                }
            }
        });
        picRecyclerView.setLayoutManager(gridLayoutManager);
        picRecyclerView.addItemDecoration(new DividerGridItemDecoration(this, (int) getResources().getDimension(R.dimen.half_padding)));
        ((SimpleItemAnimator) picRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        loadLocalImages();
    }

    private void setupTitleBar() {
        setStatusBarStyle(R.color.colorTitleBar2);
        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText("下一步");
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the header is present. This means either there are no photos, or the
                // background listing has not delivered yet; confirming the dialog closes the
                // screen.
                if (picItems.size() <= 1) {
                    //没有照片
                    showMessage("提示", "没有照片可以上传,请先拍照", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    return;
                }
                if (selectedPaths.isEmpty()) {
                    showMessage("请选择所需上传的照片");
                } else {
                    switch (picType) {
                        case 2:
                        case 3:
                        case 4: {
                            Intent data = new Intent();
                            data.putExtra("pics", selectedPaths);
                            setResult(RESULT_OK, data);
                            finish();
                            break;
                        }
                        default:
                            // Request code 8 is the one onActivityResult waits for. The selected
                            // paths travel under pics, along with local set to true.
                            PicSubmitActivity_.intentBuilder(mThis).extra("pics", selectedPaths).extra("local", true).startForResult(8);
                            break;
                    }
                }
            }
        });
        titleText.setText("照片");
        if (TextUtils.isEmpty(certType)) {
            certType = "其他证件";
        }
        String cType = certType;
        if (picType == 2 || picType == 4) {
            cType += "（附件照片）";
        }
        certTypeTextView.setText(cType);
    }

    /**
     * dateVisible stops a 300 ms fade from restarting when the label is already in that state.
     * synchronized guards the flag.
     */
    private synchronized void hideDateIndicator() {
        if (dateVisible) {
            ObjectAnimator.ofFloat(dateTextView, "alpha", 1, 0).setDuration(300).start();
            dateVisible = false;
        }
    }

    private synchronized void showDateIndicator() {
        if (!dateVisible) {
            ObjectAnimator.ofFloat(dateTextView, "alpha", 0, 1).setDuration(300).start();
            dateVisible = true;
        }
    }

    public void loadLocalImages() {
        // The lists are replaced before the asynchronous load starts, so each call begins with no
        // selection and only the header in place.
        selectedPaths = new ArrayList<>();
        selectedPositions = new ArrayList<>();
        picItems = new ArrayList<>();
        picItems.add(new PicSelect("本地照片", 1));
        // Listing runs on the io scheduler. The adapter, listeners and scroll listener are
        // attached only on the main thread once the list arrives, so until then the RecyclerView
        // has no adapter.
        Observable.create(new ObservableOnSubscribe<List<Image>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Image>> emitter) throws Exception {
                emitter.onNext(FileUtils.listImages(mThis));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Image>>() {
            @Override
            public void accept(List<Image> images) throws Exception {
                for (Image image : images) {
                    picItems.add(new PicSelect(image.getPath(), image.getTime(), 2));
                }
                adapter = new PicSelectAdapter(mThis, picItems);
                adapter.setCheckListener(new PicSelectAdapter.OnPicCheckListener() {
                    @Override
                    public void onCheckClick(int position) {
                        // Flips the item's state. If it becomes checked, the old selection is
                        // cleared first so that only one photo is ever selected.
                        boolean checked = !picItems.get(position).isChecked();
                        picItems.get(position).setChecked(checked);
                        if (checked) {
                            clearSelection();
                            selectedPositions.add(position);
                            selectedPaths.add(picItems.get(position).getName());
                        } else {
                            selectedPositions.clear();
                            selectedPaths.clear();
                        }
                    }
                });
                adapter.setActionListener(new PicSelectAdapter.OnPicActionListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Only photo rows respond to taps; the header row is ignored.
                        if (picItems.get(position).getType() == 2) {
                            boolean checked = !picItems.get(position).isChecked();
                            picItems.get(position).setChecked(checked);
                            if (checked) {
                                clearSelection();
                                selectedPositions.add(position);
                                selectedPaths.add(picItems.get(position).getName());
                            } else {
                                selectedPositions.clear();
                                selectedPaths.clear();
                            }
                            adapter.notifyItemChanged(position, true);
                        }
                    }

                    @Override
                    public void onItemLongClick(int position) {

                    }
                });
                picRecyclerView.setAdapter(adapter);
                picRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        updateDateIndicator();
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        updateDateIndicator();
                    }
                });
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                showMessage("提示", throwable.getMessage(), null);
            }
        });
    }

    public void updateDateIndicator() {
        // Starts at the first visible row and steps forward past non-photo rows, stopping at the
        // last index. With the header at 0 it moves to 1. If only the header exists, the loop
        // stops on it and no date is shown.
        int position = gridLayoutManager.findFirstVisibleItemPosition();
        PicSelect item = adapter.getItem(position);
        // skip items that are not photos, such as the header
        while (item.getType() != 2 && position < adapter.getItemCount() - 1) {
            item = adapter.getItem(++position);
        }
        if (item.getType() == 2) {
            // The time is multiplied by 1000L, so 1600000000 becomes 1600000000000; the long
            // literal keeps the product in long arithmetic so it cannot overflow an int.
            dateTextView.setText(DateLabelUtils.formatDateLabel(item.getTime() * 1000L));
            showDateIndicator();
            // Removing the pending hide before posting a new one makes the label fade out 1500 ms
            // after the last scroll event rather than the first.
            handler.removeCallbacks(hideDateTask);
            handler.postDelayed(hideDateTask, 1500);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 8: {
                // Result of the submit screen started with code 8. On success, RESULT_OK is passed
                // up and this screen closes too; a cancel leaves it open.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            }
            default:
                break;
        }
    }
}

/*
 * Lists drafts from the local Realm store and lets the user search, refresh, open and delete them.
 * initViews, run once DraftManageActivity_ has bound the views, requests drafts from the server
 * with a fromDate a week back and saves the reply into Realm. Every path of that request ends in
 * showDrafts, which reads the filtered list back from Realm into drafts and builds a new adapter
 * over it, so recycler positions index into drafts. Deleting removes a draft that
 * DraftUtils.isNewDraft accepts only locally; any other draft is deleted on the server first and
 * then stored with effective mark 0. An opened draft returns through onActivityResult, and an OK
 * result reloads the list.
 */
package com.tormero.anlvassistant.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import base.log.Logger;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.activity.base.TitleActivity;
import com.tormero.anlvassistant.adapter.DraftAdapter;
import com.tormero.anlvassistant.d.ItemListener;
import com.tormero.anlvassistant.entity.Draft;
import com.tormero.anlvassistant.update.ResultCallback;
import com.tormero.anlvassistant.util.DraftUtils;
import com.tormero.anlvassistant.util.ImageUtils;
import com.tormero.anlvassistant.util.JsonUtils;
import com.tormero.anlvassistant.util.RealmHelper;
import com.tormero.anlvassistant.widget.ItemRemoveRecyclerView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class DraftManageActivity extends TitleActivity
{
    /**
     * Assigned by DraftManageActivity_ in onViewChanged just before initViews runs; all four are
     * null until then.
     */
    SwipeRefreshLayout swipeRefreshLayout;
    ItemRemoveRecyclerView recyclerView;
    TextView emptyTipText;
    EditText searchEdit;

    DraftAdapter adapter = null;
    List<Draft> drafts = null;
    /**
     * Set to the row being deleted and reset to -1 when a server load succeeds; -1 means no row is
     * selected.
     */
    private int selectedIndex = -1;

    public void initViews()
    {
        initTitleBar();
        // With configuration missing, initViews stops here, so no load runs and no layout manager
        // or listeners are set up.
        if(AlApplication.isConfigMissing())return;
        loadDrafts(RealmHelper.getWeekAgoTime(),false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // onPositionSelected asks for confirmation and only then deletes; onItemClick opens the
        // draft for editing.
        recyclerView.setOnItemClickListener(new ItemListener() {
            @Override
            public void onPositionSelected(final int position)
            {
                showMessageCancel("提示", "确认删除?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        deleteDraft(position);
                    }
                });
            }

            @Override
            public void onItemClick(View view, int position)
            {
                // Returns early when isFastDoubleClick reports a repeat tap, so a quick double tap
                // does not start the editor twice.
                if (isFastDoubleClick())
                {
                    return;
                }

                // onActivityResult does not check request code 19, so any RESULT_OK returned to
                // this activity reloads the list.
                DraftActivity_.intentBuilder(mThis)
                        .extra("data", drafts.get(position))
                        .startForResult(19);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                dispose();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // The refresh indicator is cleared as soon as loadDrafts returns; the list itself
                // is redrawn by showDrafts from the request callbacks.
                loadDrafts(RealmHelper.getWeekAgoTime(),false);
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Every edit re-queries Realm with the new text and rebuilds the adapter; clearing
                // the box queries with an empty string.
                showDrafts();
            }
        });
    }
    private void initTitleBar()
    {
        setStatusBarStyle(R.color.colorTitleBar1);
        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.GONE);
        titleText.setText("草稿箱");
    }

    void loadDrafts(String fromDate,boolean hasSubordinate)
    {
        // Every outcome ends in showDrafts, so the screen shows what Realm holds afterwards, never
        // the response list directly.
        sendRequest(AlApplication.component.synchronizeDrafts(fromDate,""), true, true,new ResultCallback< List<Draft> >()
        {
            @Override
            public void onError(Throwable e)
            {
                showDrafts();
            }

            @Override
            public void onSuccess(List<Draft> response)
            {
                Logger.log("drafts:%s", JsonUtils.toJsonList(response));
                selectedIndex = -1;
                // A null or empty reply leaves the local store as it is and just shows it, with
                // the current search filter applied.
                if(response == null || response.size() == 0)
                {
                    showDrafts();
                    return;
                }
                ImageUtils.clearMemory(mThis);

                // DraftUtils.deleteDraft runs for each returned draft before the batch is saved,
                // the same order deleteDraft below uses for a single draft.
                for (Draft draft : response)
                {
                    DraftUtils.deleteDraft(draft);
                }
                RealmHelper.saveUploadableDraftsAsync(response, new Realm.Transaction.OnSuccess()
                {
                    @Override
                    public void onSuccess()
                    {
                        showDrafts();
                    }
                }, new Realm.Transaction.OnError()
                {
                    @Override
                    public void onError(Throwable error)
                    {
                        showDrafts();
                    }
                });
            }
        });
    }

    void showDrafts()
    {
        // The current search text filters the query, and the cast to ArrayList further down
        // requires searchDrafts to return one.
        drafts = RealmHelper.searchDrafts(searchEdit.getText().toString());
        if (drafts.size() == 0)
        {
            // With no match, the search box stays visible only while it holds text, so the user
            // can still clear a query that matched nothing; with an empty query and no drafts it
            // is hidden.
            if (TextUtils.isEmpty(searchEdit.getText().toString()))
            {
                searchEdit.setVisibility(View.GONE);
            }
            else
            {
                searchEdit.setVisibility(View.VISIBLE);
            }
            emptyTipText.setVisibility(View.VISIBLE);
        }
        else
        {
            searchEdit.setVisibility(View.VISIBLE);
            emptyTipText.setVisibility(View.INVISIBLE);
        }
        // Replaces the adapter on every call with one built over the newly loaded list.
        adapter = new DraftAdapter(mThis, (ArrayList<Draft>)drafts);
        recyclerView.setAdapter(adapter);
    }

    void deleteDraft(final int index)
    {
        selectedIndex = index;
        // Only catches indexes past the end, e.g. index 3 with three drafts; a negative index
        // still reaches drafts.get.
        if (drafts.size() <= selectedIndex)
        {
            return;
        }
        // The callbacks come later, after a refresh or another delete may have changed the list,
        // so they work on this draft and find its row again.
        final Draft selected = drafts.get(selectedIndex);
        String draftId = selected.getId();
        // A draft that DraftUtils.isNewDraft accepts is removed locally with no server request;
        // any other draft takes the server path below.
        if (DraftUtils.isNewDraft(selected))
        {
            DraftUtils.deleteDraft(selected);
            RealmHelper.deleteDraftAsync(selected, new Realm.Transaction.OnSuccess()
            {
                @Override
                public void onSuccess()
                {
                    showMessage("删除成功");
                    // If the list has been rebuilt and no longer holds the draft, no row is
                    // removed, but the empty-state views are still recomputed from the adapter
                    // count.
                    if (drafts.indexOf(selected) >= 0)
                    {
                        adapter.removeDraft(drafts.indexOf(selected));
                    }
                    // Same visibility rules as showDrafts, driven by the adapter count: the search
                    // box is hidden only when both the list and the query are empty.
                    if (adapter.getItemCount() <= 0)
                    {
                        if (searchEdit.getText().toString().isEmpty())
                        {
                            searchEdit.setVisibility(View.GONE);
                        }
                        emptyTipText.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        searchEdit.setVisibility(View.VISIBLE);
                        emptyTipText.setVisibility(View.INVISIBLE);
                    }
                }
            }, new Realm.Transaction.OnError()
            {
                @Override
                public void onError(Throwable error)
                {
                    showMessage(error.getMessage());
                    Logger.error(error);
                }
            });
            return;
        }

        // The local record changes only after the server confirms the delete, and this callback
        // overrides only onSuccess.
        sendRequest(AlApplication.component.deleteDraft(draftId), true, true,new ResultCallback<String>()
        {
            @Override
            public void onSuccess(String response)
            {
                // The draft is kept in Realm with effectiveMark 0 rather than deleted, after which
                // its row is removed as in the local case.
                selected.setEffectiveMark(0);
                DraftUtils.deleteDraft(selected);
                RealmHelper.saveDraftAsync(selected, new Realm.Transaction.OnSuccess()
                {
                    @Override
                    public void onSuccess()
                    {
                        showMessage("删除成功");
                        if (drafts.indexOf(selected) >= 0)
                        {
                            adapter.removeDraft(drafts.indexOf(selected));
                        }
                        if (adapter.getItemCount() <= 0)
                        {
                            if (searchEdit.getText().toString().isEmpty())
                            {
                                searchEdit.setVisibility(View.GONE);
                            }
                            emptyTipText.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            searchEdit.setVisibility(View.VISIBLE);
                            emptyTipText.setVisibility(View.INVISIBLE);
                        }
                    }
                }, new Realm.Transaction.OnError()
                {
                    @Override
                    public void onError(Throwable error)
                    {
                        showMessage(error.getMessage());
                        Logger.error(error);
                    }
                });
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Reloads on any OK result, whatever the requestCode, and then passes the result on to the
        // superclass.
        if (resultCode == RESULT_OK)
        {
            refresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void refresh()
    {
        // Overrides the base refresh hook with the same week-back server load used at start and on
        // pull-to-refresh.
        loadDrafts(RealmHelper.getWeekAgoTime(),false);
    }
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    @Override
    protected void onResume()
    {
        super.onResume();
    }

}

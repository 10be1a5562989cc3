/*
 * Subclass of SjlrActivity that binds its three text inputs and submit button once a layout is
 * set, then calls init, and offers a builder for launching it. The control path is onCreate, then
 * setContentView, then the notifier, then onViewChanged. onCreate makes this instance's notifier
 * the current one while super.onCreate runs, then restores the previous one. Because every
 * setContentView overload fires the notifier directly, views are bound only after the layout
 * exists.
 */
package com.tormero.anlvassistant.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tormero.anlvassistant.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SjlrActivity_
  extends SjlrActivity
  implements HasViews, OnViewChangedListener
{
  /**
   * Owned by this instance; each setContentView overload calls notifyViewChanged on it, which
   * leads back to onViewChanged.
   */
  private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
  
  private void inject(Bundle bundle)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }
  
  public static IntentBuilder intentBuilder(Context context)
  {
    return new IntentBuilder(context);
  }
  
  @Override
  public <T extends View> T internalFindViewById(int id)
  {
    return findViewById(id);
  }
  
  @Override
  public void onCreate(Bundle bundle)
  {
    // The swap is scoped to super.onCreate, so listeners registered during that call attach to
    // this activity's notifier and not to whichever was current before.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.injector);
    inject(bundle);
    super.onCreate(bundle);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout here triggers onViewChanged, so the fields are bound and init runs only
    // after super.onCreate has finished.
    setContentView(R.layout.activity_sjlr);
  }
  
  @Override
  public void onViewChanged(HasViews hasViews)
  {
    this.nameInput = ((EditText)hasViews.internalFindViewById(R.id.nameText));
    this.addressInput = ((EditText)hasViews.internalFindViewById(R.id.addressText));
    this.remarkInput = ((EditText)hasViews.internalFindViewById(R.id.remarkText));
    View submitView = hasViews.internalFindViewById(R.id.submitBtn);
    // The button may be absent from the layout; then no click handler is attached, but the inputs
    // are still bound and init still runs.
    if (submitView != null) {
      submitView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          SjlrActivity_.this.submit();
        }
      });
    }
    // Runs after all three inputs are assigned, so init can use them; any later setContentView
    // call rebinds them and runs init again.
    init();
  }
  
  @Override
  public void setContentView(int layoutResId)
  {
    super.setContentView(layoutResId);
    this.injector.notifyViewChanged(this);
  }
  
  @Override
  public void setContentView(View view)
  {
    super.setContentView(view);
    this.injector.notifyViewChanged(this);
  }
  
  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.injector.notifyViewChanged(this);
  }
  
  public static class IntentBuilder
    extends ActivityIntentBuilder<SjlrActivity_.IntentBuilder>
  {
    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;
    
    public IntentBuilder(Context context)
    {
      super(context, SjlrActivity_.class);
    }
    
    @Override
    public PostActivityStarter startForResult(int requestCode)
    {
      // The launcher is chosen in this order: support fragment, platform fragment, Activity
      // context, then plain startActivity. In the last case requestCode is dropped and no result
      // comes back.
      if (this.supportFragment != null) {
        this.supportFragment.startActivityForResult(this.intent, requestCode);
      } else if (this.fragment != null) {
        this.fragment.startActivityForResult(this.intent, requestCode, this.lastOptions);
      } else if ((this.context instanceof Activity)) {
        ActivityCompat.startActivityForResult((Activity)this.context, this.intent, requestCode, this.lastOptions);
      } else {
        this.context.startActivity(this.intent, this.lastOptions);
      }
      return new PostActivityStarter(this.context);
    }
  }
}

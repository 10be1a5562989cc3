/*
 * Subclass of SplashActivity that binds the sync status layout and text after the splash layout is
 * set, then starts the consent and sync flow. onCreate makes this instance's notifier current
 * while super.onCreate runs, restores the previous one, and then sets the layout. The notifier
 * then calls onViewChanged.
 */
package com.tormero.anlvassistant.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormero.anlvassistant.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SplashActivity_
  extends SplashActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
  
  private void inject(Bundle bundle)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }
  
  @Override
  public <T extends View> T internalFindViewById(int id)
  {
    return findViewById(id);
  }
  
  @Override
  public void onCreate(Bundle bundle)
  {
    // Scoped to super.onCreate, so listener registration during that call attaches to this
    // activity's notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.injector);
    inject(bundle);
    super.onCreate(bundle);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_splash);
  }
  
  @Override
  public void onViewChanged(HasViews hasViews)
  {
    this.syncLayout = ((LinearLayout)hasViews.internalFindViewById(R.id.syncLayout));
    this.syncText = ((TextView)hasViews.internalFindViewById(R.id.syncText));
    // Called only after syncLayout and syncText are assigned, because syncData makes them visible
    // and updates the text.
    checkPrivacy();
  }
  
  @Override
  public void setContentView(int layoutResId)
  {
    super.setContentView(layoutResId);
    // Every overload notifies, so setting another layout later would call checkPrivacy again.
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
}

/*
 * A final subclass of LoginActivity that binds its views and click handlers through the
 * AndroidAnnotations notifier and supplies an intent builder for launching it. onCreate registers
 * this activity with its own notifier, runs the parent onCreate, restores the previous notifier
 * and then sets the layout. Each setContentView override then notifies the listener, which looks
 * up the views, wires the three click targets and finally calls setup. Because setup runs inside
 * onViewChanged after the lookups, it always sees the fields already assigned.
 */
package com.tormero.anlvassistant.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tormero.anlvassistant.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginActivity_ extends LoginActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * A notifier owned by this activity, so view-change callbacks reach only the listeners
     * registered during inject.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    public static IntentBuilder intentBuilder(Context context)
    {
        return new IntentBuilder(context);
    }

    private void inject(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int i)
    {
        return findViewById(i);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // Swapping in injector around inject and super.onCreate makes
        // registerOnViewChangedListener attach this activity to injector rather than to whichever
        // notifier was active; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
        inject(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged through the setContentView override, which
        // binds the views and runs setup.
        setContentView(R.layout.activity_login);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        phoneText = (EditText)hasViews.internalFindViewById(R.id.phoneText);
        // The input field and its button use the verification code ids in both modes.
        inputText = (EditText)hasViews.internalFindViewById(R.id.verCodeText);
        verCodeButton = (Button)hasViews.internalFindViewById(R.id.verCodeBtn);
        switchModeText = (TextView)hasViews.internalFindViewById(R.id.chModBtn);
        View view = hasViews.internalFindViewById(R.id.loginBtn);
        // Each listener is attached only if the layout contains that view; a missing view leaves
        // its field null.
        if (switchModeText != null)
            switchModeText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view1)
                {
                    toggleMode();
                }
            });
        if (verCodeButton != null)
            verCodeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view1)
                {
                    onSendCodeClick();
                }
            });
        if (view != null)
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view1)
                {
                    onLoginClick();
                }
            });
        // Runs last because setup reads the fields bound above.
        setup();
    }

    @Override
    public void setContentView(int i)
    {
        super.setContentView(i);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        injector.notifyViewChanged(this);
    }

    public static class IntentBuilder extends ActivityIntentBuilder<IntentBuilder>
    {

        private Fragment fragment;

        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context)
        {
            super(context, LoginActivity_.class);
        }

        /**
         * Launches through the most specific host that is set: support fragment, then framework
         * fragment, then an Activity context, and otherwise a plain startActivity, where the
         * request code goes unused.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode)
        {
            if (supportFragment != null)
            {
                // This path does not pass lastOptions.
                supportFragment.startActivityForResult(intent, requestCode);
            }
            else if (fragment != null)
            {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            }
            else if (context instanceof Activity)
            {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            }
            else
            {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }

}

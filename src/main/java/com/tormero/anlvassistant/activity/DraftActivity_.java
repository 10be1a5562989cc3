/*
 * Subclasses DraftActivity to look up its views and wire their click handlers once the layout is
 * set, and provides a builder that starts it. onCreate makes viewHelper the current notifier while
 * injectState registers this activity with it, then restores the previous notifier after
 * super.onCreate. The setContentView call that follows inflates activity_draft and has viewHelper
 * call back onViewChanged. onViewChanged fills the inherited view fields, attaches click listeners
 * that route to DraftActivity methods, and finishes with init(). Callers get a
 * DraftActivityBuilder from intentBuilder, add extras and call startForResult, which starts the
 * activity from a fragment or from the context.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

import com.tormero.anlvassistant.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Implements HasViews so the notifier can look views up through this activity, and
 * OnViewChangedListener so it receives onViewChanged after each setContentView.
 */
public final class DraftActivity_ extends DraftActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Used by DraftManageActivity, which passes itself as the context, puts the chosen draft under
     * the "data" extra and starts this activity for result with request code 19.
     */
    public static DraftActivityBuilder intentBuilder(Context context)
    {
        return new DraftActivityBuilder(context);
    }

    private void injectState(Bundle bundle)
    {
        // Registers with whichever notifier is current, which onCreate has just made viewHelper,
        // so viewHelper is the notifier that will call onViewChanged; the bundle is not read.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int i)
    {
        // Lets the notifier resolve ids against this activity's content; findViewById gives null
        // for an id that is not in the current layout, which is why every listener setup in
        // onViewChanged checks for null first.
        return findViewById(i);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // replaceNotifier swaps the static current notifier and returns the old one, so the
        // registration in injectState lands on this instance's viewHelper rather than on any other
        // activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewHelper);
        injectState(bundle);
        super.onCreate(bundle);
        // Putting the previous notifier back right after super.onCreate keeps the registration
        // scoped to this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last goes through the overridden setContentView below, which notifies
        // viewHelper and so binds all view fields and calls init().
        setContentView(R.layout.activity_draft);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // Each lookup is cast to the field's type: a view with a matching id but a different class
        // throws ClassCastException here, and an id missing from activity_draft leaves the field
        // null.
        certificateAddButton = (ImageButton)hasViews.internalFindViewById(R.id.certificateAddBtn);
        otherAddButton = (ImageButton)hasViews.internalFindViewById(R.id.otherAddBtn);
        travellerTypeLayout = (RelativeLayout)hasViews.internalFindViewById(R.id.travellerTypeLayout);
        certificateNumberLayout = (LinearLayout)hasViews.internalFindViewById(R.id.certificateNumberLayout);
        nameLayout = (LinearLayout)hasViews.internalFindViewById(R.id.nameLayout);
        genderLayout = (RelativeLayout)hasViews.internalFindViewById(R.id.sexLayout);
        nationLayout = (LinearLayout)hasViews.internalFindViewById(R.id.nationLayout);
        birthTimeLayout = (LinearLayout)hasViews.internalFindViewById(R.id.birthdayLayout);
        addressLayout = (LinearLayout)hasViews.internalFindViewById(R.id.addressLayout);
        phoneNumberLayout = (LinearLayout)hasViews.internalFindViewById(R.id.phoneLayout);
        englishSurnameLayout = (LinearLayout)hasViews.internalFindViewById(R.id.englishSurnameLayout);
        englishNameLayout = (LinearLayout)hasViews.internalFindViewById(R.id.englishNameLayout);
        visaNumberLayout = (LinearLayout)hasViews.internalFindViewById(R.id.visaNumberLayout);
        issuingCountLayout = (LinearLayout)hasViews.internalFindViewById(R.id.issuingCountLayout);
        receptionCompanyLayout = (LinearLayout)hasViews.internalFindViewById(R.id.receptionUnitLayout);
        remarkLayout = (LinearLayout)hasViews.internalFindViewById(R.id.remarkLayout);
        travellerTypeSwitch = (ToggleSwitch)hasViews.internalFindViewById(R.id.travellerTypeSwitch);
        certificateNumberInput = (EditText)hasViews.internalFindViewById(R.id.certificateNumberEdit);
        nameInput = (EditText)hasViews.internalFindViewById(R.id.nameEdit);
        genderSwitch = (ToggleSwitch)hasViews.internalFindViewById(R.id.sexSwitch);
        nationInput = (EditText)hasViews.internalFindViewById(R.id.nationEdit);
        birthTimeText = (TextView)hasViews.internalFindViewById(R.id.birthdayText);
        addressInput = (EditText)hasViews.internalFindViewById(R.id.addressEdit);
        phoneNumberInput = (EditText)hasViews.internalFindViewById(R.id.phoneEdit);
        englishSurnameInput = (EditText)hasViews.internalFindViewById(R.id.englishSurnameEdit);
        englishNameInput = (EditText)hasViews.internalFindViewById(R.id.englishNameEdit);
        visaNumberInput = (EditText)hasViews.internalFindViewById(R.id.visaNumberEdit);
        issuingCountInput = (EditText)hasViews.internalFindViewById(R.id.issuingCountEdit);
        receptionCompanyInput = (EditText)hasViews.internalFindViewById(R.id.receptionUnitEdit);
        remarkInput = (EditText)hasViews.internalFindViewById(R.id.remarkEdit);
        certificatePhotoView = (ImageView)hasViews.internalFindViewById(R.id.certificateImage);
        headPhotoView = (ImageView)hasViews.internalFindViewById(R.id.headImage);
        headPhotoContainer = (LinearLayout)hasViews.internalFindViewById(R.id.headPhotoLayout);
        certificatePhotoContainer = (LinearLayout)hasViews.internalFindViewById(R.id.certificatePhotoLayout);
        otherPhotoContainer = (LinearLayout)hasViews.internalFindViewById(R.id.additionalPhotoLayout);
        otherPhotoView = (ImageView)hasViews.internalFindViewById(R.id.additionalImage);
        scrollView = (ScrollView)hasViews.internalFindViewById(R.id.scrollView);
        // Listeners are attached only to views that were found, so a layout without one of these
        // ids skips that handler instead of throwing a NullPointerException.
        if (headPhotoView != null)
        {
            headPhotoView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    openHeadPhoto();
                }
            });
        }
        if (certificatePhotoView != null)
        {
            certificatePhotoView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    openCertificatePhoto();
                }
            });
        }
        if (otherPhotoView != null)
        {
            otherPhotoView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    openOtherPhoto();
                }
            });
        }
        // Tapping anywhere in a row container calls the matching focus method, so the whole row
        // acts as a target for its input field.
        if (certificateNumberLayout != null)
        {
            certificateNumberLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    focusCertificateNumber();
                }
            });
        }
        if (nameLayout != null)
        {
            nameLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    focusName();
                }
            });
        }
        if (nationLayout != null)
        {
            nationLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    focusNation();
                }
            });
        }
        if (addressLayout != null)
        {
            addressLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    focusAddress();
                }
            });
        }
        if (phoneNumberLayout != null)
        {
            phoneNumberLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    focusPhoneNumber();
                }
            });
        }
        if (englishSurnameLayout != null)
        {
            englishSurnameLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    focusEnglishSurname();
                }
            });
        }
        if (englishNameLayout != null)
        {
            englishNameLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    focusEnglishName();
                }
            });
        }
        if (receptionCompanyLayout != null)
        {
            receptionCompanyLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    focusReceptionCompany();
                }
            });
        }
        if (remarkLayout != null)
        {
            remarkLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    focusRemark();
                }
            });
        }
        // The birthday text and the row around it have separate handlers: the text opens the date
        // picker directly, while the row goes through onBirthTimeClick.
        if (birthTimeText != null)
        {
            birthTimeText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    showBirthDatePicker();
                }
            });
        }
        if (birthTimeLayout != null)
        {
            birthTimeLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onBirthTimeClick();
                }
            });
        }
        // init() runs only after every field is bound and every listener attached, so it can rely
        // on them; any later setContentView call rebinds everything and calls init() again.
        init();
    }

    /**
     * Each of the three setContentView overloads notifies viewHelper after the real call, so any
     * way of setting content rebinds the fields through onViewChanged.
     */
    @Override
    public void setContentView(int i)
    {
        super.setContentView(i);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        viewHelper.notifyViewChanged(this);
    }

    /**
     * Initialised when the instance is constructed, before onCreate runs, so it is ready when
     * onCreate installs it even though it is declared below the methods that use it.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    /**
     * Holds an intent aimed at DraftActivity_; extras that callers add go onto that intent before
     * startForResult launches it.
     */
    public static class DraftActivityBuilder extends ActivityIntentBuilder<DraftActivityBuilder>
    {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public DraftActivityBuilder(Context context)
        {
            super(context, DraftActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode)
        {
            // Starts from the attached fragment if any, otherwise from the context
            if (supportFragment != null)
            {
                // This support-fragment call takes no options argument, so lastOptions are dropped
                // on this branch only.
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
                // A context that is not an Activity cannot receive a result, so the activity is
                // started with plain startActivity and requestCode goes unused.
                context.startActivity(intent, lastOptions);
            }
            // The returned starter wraps the builder's context, whichever branch launched the
            // activity.
            return new PostActivityStarter(context);
        }
    }

}

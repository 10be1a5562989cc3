package com.tormero.anlvassistant.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import com.tormero.anlvassistant.R;

import org.a.a.a.e;
import org.a.a.b.b_2;
import org.a.a.b.c;

/**
 * Subclass that binds the manage layout's views and its add button to the base screen.
 */
public final class HotelManageActivity_
    extends HotelManageActivity
    implements org.a.a.b.a_2, b_2
{

    private final c onViewChangedNotifier_ = new c();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While super.onCreate runs, this instance's notifier is installed in place of the
        // previous one, which is restored afterwards.
        c previousNotifier = c.a(onViewChangedNotifier_);
        injectState(savedInstanceState);
        super.onCreate(savedInstanceState);
        c.a(previousNotifier);
        // Setting the layout fires onViewChanged. That binds recyclerView and tipText before
        // initViews uses them.
        setContentView(R.layout.activity_hotel_manage);
    }

    private void injectState(Bundle savedInstanceState) {
        c.a((b_2) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.a((org.a.a.b.a_2) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.a((org.a.a.b.a_2) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.a((org.a.a.b.a_2) this);
    }

    @Override
    public void onViewChanged(org.a.a.b.a_2 hasViews) {
        recyclerView = hasViews.internalFindViewById(R.id.removeRecyclerView);
        tipText = hasViews.internalFindViewById(R.id.removeTipText);
        {
            // The add button is looked up by id and wired only if the view exists.
            View view = hasViews.internalFindViewById(R.id.addHotelBtn);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HotelManageActivity_.this.openAddHotel();
                    }

                }
                );
            }
        }
        // initViews must run after the fields above are assigned, since it configures recyclerView
        // right away.
        initViews();
    }

    @Override
    public<T extends View > T internalFindViewById(int id) {
        return (T) findViewById(id) ;
    }

    public static HotelManageActivity_.ManageActivityBuilder builder(Context context) {
        return new ManageActivityBuilder(context);
    }

    public static class ManageActivityBuilder
        extends org.a.a.a.a_2<ManageActivityBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public ManageActivityBuilder(Context context) {
            super(context, HotelManageActivity_.class);
        }

        /**
         * Launch order: support fragment, then framework fragment, then Activity context. With a
         * non-Activity context it falls back to startActivity, so no result comes back.
         */
        @Override
        public e startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new e(context);
        }

    }

}

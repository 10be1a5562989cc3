/*
 * Robolectric test of the area picker. setUp logs in and fills the local area store the way the
 * start-up sync does. The test then opens the screen with a preselected area code and checks the
 * listed and marked rows. It filters by a pinyin-initials key and checks that picking a row
 * finishes the screen with that area as its result. The store must be filled before the screen
 * starts, which is why setUp blocks until the asynchronous save reports success.
 */
package com.tormero.anlvassistant.activity;

import static com.tormero.anlvassistant.activity.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.entity.Area;
import com.tormero.anlvassistant.util.RealmHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class AreaSelectActivityTest {

    @Before
    public void setUp() {
        // Puts the app in the logged-in state before any data is fetched, so the sync call and the
        // screen run as they would for a signed-in user.
        TestSupport.startLoggedIn();
        // the sync the splash screen runs at start: areas changed since the newest one held
        List<Area> areas = AlApplication.component.synchronizeAreas(RealmHelper.getLastAreaUpdateTime()).blockingFirst().getResult();
        // Set only by the save's success callback; the error callback throws an AssertionError
        // carrying the cause.
        AtomicBoolean saved = new AtomicBoolean();
        RealmHelper.saveAreasAsync(areas, () -> saved.set(true), error -> { throw new AssertionError(error); });
        // Blocks until the flag is set, because the screen reads the store when it starts and
        // would otherwise find nothing to list.
        TestSupport.waitUntil("the areas saved", saved::get);
    }

    @Test
    public void areasAreListedFilteredAndThePickedOneReturned() {
        // The generated subclass is named by a string, and resolveActivity on the next line checks
        // that the manifest declares it before the screen is built.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.tormero.anlvassistant.activity.AreaSelectActivity_")
                .putExtra("areaCode", "310115");
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        AreaSelectActivity_ screen = Robolectric.buildActivity(AreaSelectActivity_.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.areaRecycleView);
        // Rows appear asynchronously, so the child views exist only after this wait.
        TestSupport.waitUntil("the areas listed", () -> list.getChildCount() > 0);

        // the effective areas held (双流县 510122 is no longer effective), by code; the preselected one marked
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("北京市", text(list.getChildAt(0), R.id.areaNameText));
        // Position 3 is where 310115 falls among the eight areas ordered by code. The areaCode
        // extra marks that row as selected and leaves row 0 unmarked.
        View preselected = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("310115", text(preselected, R.id.areaCodeText));
        assertTrue(preselected.isSelected());
        assertFalse(list.getChildAt(0).isSelected());

        ((EditText) screen.findViewById(R.id.keySearchEdit)).setText("pd");
        TestSupport.waitUntil("the filtered list", () -> list.getChildCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("上海市浦东新区", text(row, R.id.areaNameText));
        assertEquals("PDXQ", text(row, R.id.areaPinyinText));

        // A click finishes the screen at once with RESULT_OK and the picked Area as a Serializable
        // extra named "area".
        row.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Area picked = (Area) shadowOf(screen).getResultIntent().getSerializableExtra("area");
        assertEquals("310115", picked.getAreaCode());
        assertEquals("浦东新区", picked.getAreaName());
    }
}

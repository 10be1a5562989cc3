/*
 * Checks AreaAdapter's search and its marked row against five fixed areas. The filter test calls
 * filter with one key after another on the same adapter, so each result replaces the last one. It
 * reads the shown rows back through getItemCount and getArea. The mark tests bind fresh view
 * holders and read the item view's selected state.
 */
package com.tormero.anlvassistant.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;

import com.tormero.anlvassistant.entity.Area;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AreaAdapterTest {

    /**
     * Robolectric's application stands in for the Context that the adapter's constructor and
     * onCreateViewHolder need.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Sets only the code, the pinyin initials and the full name, which are the three things the
     * filter matches on.
     */
    private static Area area(String code, String pinyin, String fullname) {
        Area area = new Area();
        area.setAreaCode(code);
        area.setAreaPinyin(pinyin);
        area.setFullname(fullname);
        return area;
    }

    /**
     * Results are expected in this list order, so reordering these entries changes the expected
     * lists below.
     */
    private static final List<Area> AREAS = Arrays.asList(
            area("110000", "BJS", "北京市"),
            area("110105", "CYQ", "北京市朝阳区"),
            area("310000", "SHS", "上海市"),
            area("310115", "PDXQ", "上海市浦东新区"),
            area("510107", "WHQ", "四川省成都市武侯区"));

    private static List<String> codes(AreaAdapter adapter) {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) codes.add(adapter.getArea(i).getAreaCode());
        return codes;
    }

    @Test
    public void filterMatchesCodePrefixPinyinPiecesAndFullName() {
        AreaAdapter adapter = new AreaAdapter(context, AREAS, null);
        adapter.filter("3101");             // code prefix
        assertEquals(Arrays.asList("310115"), codes(adapter));
        adapter.filter("BJ");               // up to two letters: anywhere in the pinyin
        assertEquals(Arrays.asList("110000"), codes(adapter));
        // The key is split as "XQ" + "PD". Both pieces occur in "PDXQ", in the reverse order, so
        // 310115 matches.
        adapter.filter("XQPD");             // three or four: 2 + rest, in any order
        assertEquals(Arrays.asList("310115"), codes(adapter));
        // "XQ" + "PD" + "Q" all occur in "PDXQ". "SHSBJ" next splits as "SH" + "SB" + "J", and no
        // pinyin contains "SB", so nothing matches.
        adapter.filter("XQPDQ");            // five or more: 2 + 2 + rest, all in one pinyin
        assertEquals(Arrays.asList("310115"), codes(adapter));
        adapter.filter("SHSBJ");
        assertEquals(Arrays.asList(), codes(adapter));
        adapter.filter("北京市");            // the full name
        assertEquals(Arrays.asList("110000", "110105"), codes(adapter));
        // "Q" occurs in CYQ, PDXQ and WHQ but not in BJS or SHS, which leaves three rows, so index
        // 3 is past the end.
        adapter.filter("Q");                // several pinyins
        assertEquals(Arrays.asList("110105", "310115", "510107"), codes(adapter));
        assertNull(adapter.getArea(3));
        adapter.filter("");                 // an empty key gives the whole list again
        assertEquals(5, adapter.getItemCount());
    }

    /**
     * Binding a new holder shows how the row would render, and the selected state of itemView is
     * how the mark appears.
     */
    private boolean marked(AreaAdapter adapter, int row) {
        AreaAdapter.AreaViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, row);
        return holder.itemView.isSelected();
    }

    @Test
    public void theMarkStaysWithItsAreaWhenTheFilterChanges() {
        // With 310115 preset, the filter "上海市" shows 310000 then 310115, so the mark is on row 1.
        // The full list puts 310115 at row 3, so the mark follows the area and not the position.
        AreaAdapter adapter = new AreaAdapter(context, AREAS, "310115");
        adapter.filter("上海市");
        assertFalse(marked(adapter, 0));
        assertTrue(marked(adapter, 1));
        adapter.filter("");
        assertTrue(marked(adapter, 3));
    }

    @Test
    public void noRowIsPreselectedWithoutACodeOrForAnUnknownOne() {
        // -1 means no row is selected, both for a null code and for a code missing from the list.
        assertEquals(-1, new AreaAdapter(context, AREAS, null).getSelectedPosition());
        assertEquals(-1, new AreaAdapter(context, AREAS, "999999").getSelectedPosition());
    }
}

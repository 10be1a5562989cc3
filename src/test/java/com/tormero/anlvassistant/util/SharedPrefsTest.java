package com.tormero.anlvassistant.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedPrefsTest {

    @Test
    public void savedChoiceIsReadBackByANewStore() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        new SharedPrefs("anlv").writeInt("server", 3);
        assertEquals(3, new SharedPrefs("anlv").readInt("server", 1));
        new SharedPrefs("anlv").clear();
        assertEquals(1, new SharedPrefs("anlv").readInt("server", 1));
    }
}

package com.altero.pugpig.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.altero.pugpig.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UserDefaultsTest {
    @Test
    public void synchronizedValuesReadBackThroughTheOtherForms() {
        Application.init(RuntimeEnvironment.getApplication());
        ArrayList<String> dates = new ArrayList<>();
        dates.add("1700000000000");
        Dictionary lastOpened = new Dictionary();
        lastOpened.setObject(dates, "doc-1");

        UserDefaults defaults = new UserDefaults();
        defaults.setObject(lastOpened, "PPDocumentLastOpenedDates");
        defaults.setInteger(2, "BOLT-6931");
        defaults.synchronize();

        UserDefaults fresh = new UserDefaults();
        assertEquals(dates, fresh.dictionaryForKey("PPDocumentLastOpenedDates").objectForKey("doc-1"));
        assertEquals(2, fresh.intForKey("BOLT-6931"));
        assertEquals(2, UserDefaults.settings.getInt("BOLT-6931", 0));

        fresh.setObject(null, "PPDocumentLastOpenedDates");
        fresh.synchronize();
        assertFalse(new UserDefaults().keyExists("PPDocumentLastOpenedDates"));
    }
}

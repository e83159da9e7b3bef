package com.brilaria.daolmini;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Shows that Robolectric loads the app's manifest and resources until a real screen compiles.
@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {
    @Test
    public void theAppsOwnResourcesResolve() {
        assertEquals("Daol Mini", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}

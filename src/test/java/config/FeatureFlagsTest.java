package config;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.AppContext;

@RunWith(RobolectricTestRunner.class)
public class FeatureFlagsTest {
    @Before
    public void attach() {
        AppContext.context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aHiddenTextWithNothingStoredStaysAsItIs() {
        assertEquals("Q7ZX1K", FeatureFlags.decode("Q7ZX1K"));
    }

    @Test
    public void aHiddenTextReadsTheValueStoredUnderIt() {
        FeatureFlags.putString("Q7ZX1K", "http://127.0.0.1:8080/servers", true);
        assertEquals("http://127.0.0.1:8080/servers", FeatureFlags.decode("Q7ZX1K"));
        FeatureFlags.putString("Q7ZX1K", null, true);
        assertEquals("Q7ZX1K", FeatureFlags.decode("Q7ZX1K"));
    }
}

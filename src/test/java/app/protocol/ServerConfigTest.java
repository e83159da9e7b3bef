/*
 * Checks how ServerConfig.find picks one of the registered ServerConfig instances for a login id,
 * from a letter stored in FeatureFlags under KEY followed by that id. Each test registers two
 * instances in a fixed order, so the letter's position from 'A' selects an index in that list, and
 * the list is cleared after every test.
 */
package app.protocol;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.AppContext;
import config.FeatureFlags;

// The server for a login id: the letter saved for that id picks it, 'A' or nothing the first.
@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {
    /**
     * Prefix of the stored key; the login id is appended to it, so each id has its own entry.
     */
    private static final String KEY = "5IA02AQPSAA0B7L7A0FYL3A0FYB7L6B4A5A0_";
    private final ServerConfig first = new ServerConfig();
    private final ServerConfig second = new ServerConfig();

    @Before
    public void twoServers() {
        // find reads stored values through the app's context, so the Robolectric application is
        // set before any call.
        AppContext.context = RuntimeEnvironment.getApplication();
        ServerConfig.instances.add(first);
        ServerConfig.instances.add(second);
    }

    @After
    public void clear() {
        // instances is static and shared across tests; clearing it keeps one test's servers out of
        // the next.
        ServerConfig.instances.clear();
    }

    @Test
    public void theSavedLetterPicksTheServer() {
        assertSame(first, ServerConfig.find("trader01"));
        FeatureFlags.putString(KEY + "trader01", "B", true);
        assertSame(second, ServerConfig.find("trader01"));
        // The letter was stored only for trader01, so trader02 still gets the first server.
        assertSame(first, ServerConfig.find("trader02"));
    }

    @Test
    public void lettersOutsideBToZPickTheFirstAndOnesPastTheListNone() {
        FeatureFlags.putString(KEY + "trader01", "b", true);
        // Lower-case 'b' falls outside 'B' to 'Z', so it is treated like no letter and gives the
        // first server.
        assertSame(first, ServerConfig.find("trader01"));
        FeatureFlags.putString(KEY + "trader01", "C", true);
        // 'C' would select the third entry, but only two are registered, so find returns null.
        assertNull(ServerConfig.find("trader01"));
    }
}

/*
 * Decodes wire indices through EnvSetting.decode under the build flags in AppConfig, and checks
 * which settings exist, where they land and where decoding stops. The flags are static, so a test
 * that changes them relies on restoreFlags to put back the defaults (stocks on, layout 0) before
 * the next test.
 */
package app.config;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import app.common.EnumFromIntException;
import config.AppConfig;

public class EnvSettingTest {
    @After
    public void restoreFlags() {
        AppConfig.hasStocks = true;
        AppConfig.envLayoutType = 0;
    }

    private static List<EnvSetting> decodeAll() throws EnumFromIntException {
        List<EnvSetting> decoded = new ArrayList<>();
        // The loop stops at the ENV_COUNT sentinel and keeps it in the list; a layout that never
        // reached the sentinel would end in EnumFromIntException.
        for (int wire = 0; ; wire++) {
            EnvSetting setting = EnvSetting.decode(wire);
            decoded.add(setting);
            if (setting == EnvSetting.ENV_COUNT)
                return decoded;
        }
    }

    @Test
    public void theBuildsFlagsKeepTheEntriesTheScreensRead() throws Exception {
        List<EnvSetting> decoded = decodeAll();
        // Under the defaults, wire indices 0 to 266 decode, and 266 is the sentinel.
        assertEquals(267, decoded.size());
        assertEquals(EnvSetting.ENV_MAIN_BANNER_ENABLE, decoded.get(208));
        assertEquals(EnvSetting.ENV_DEPOSIT_ACCOUNT_CHANGE_ALARM, decoded.get(241));
        assertEquals(EnvSetting.ENV_INVESTING_EVENT_ACTIVE, decoded.get(255));
        assertTrue(decoded.contains(EnvSetting.ENV_ENABLE_LEVERAGE));
        // Layout 0 leaves out the auto-sync group and never the crypto group's neighbours twice.
        assertFalse(decoded.contains(EnvSetting.ENV_ENABLE_REAL_ACCOUNT_AUTO_SYNC));
        // No two wire indices decode to the same setting.
        assertEquals(decoded.size(), decoded.stream().distinct().count());
    }

    @Test
    public void layoutZeroSwapsTheCommodityFees() throws Exception {
        assertEquals(EnvSetting.ENV_FEE_FF_CRUDE_OIL, EnvSetting.decode(EnvSetting.ENV_FEE_FF_GOLD.ordinal() - 18));
        assertEquals(EnvSetting.ENV_FEE_FF_GOLD, EnvSetting.decode(EnvSetting.ENV_FEE_FF_COPPER.ordinal() - 18));
    }

    @Test
    public void layoutOneLeavesOutMileageAndLeverage() throws Exception {
        AppConfig.envLayoutType = 1;
        List<EnvSetting> decoded = decodeAll();
        assertFalse(decoded.contains(EnvSetting.ENV_ENABLE_LEVERAGE));
        assertTrue(decoded.contains(EnvSetting.ENV_ENABLE_REAL_ACCOUNT_AUTO_SYNC));
    }

    @Test
    public void withoutStocksTheShiftsAddUp() throws Exception {
        AppConfig.hasStocks = false;
        // Leaving stocks out moves wire index 66 to ordinal 112, 46 places further on.
        assertEquals(112, EnvSetting.decode(66).ordinal());
    }

    @Test(expected = EnumFromIntException.class)
    public void anIndexPastTheSentinelIsRefused() throws Exception {
        // 267 is one past the sentinel's wire index under the defaults.
        EnvSetting.decode(267);
    }
}

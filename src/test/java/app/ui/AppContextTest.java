package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The sign-up form's character rules (JoinActivity checks lengths itself) and the amount cleanup.
@RunWith(RobolectricTestRunner.class)
public class AppContextTest {
    @Test
    public void idsAreLettersAndDigitsOnly() {
        assertTrue(AppContext.ID_PATTERN.matcher("trader01").matches());
        assertFalse(AppContext.ID_PATTERN.matcher("trader_01").matches());
        assertFalse(AppContext.ID_PATTERN.matcher("거래자01").matches());
    }

    @Test
    public void passwordsTakeVisibleAsciiButNoSpace() {
        assertTrue(AppContext.PASSWORD_PATTERN.matcher("pa$$W0rd!").matches());
        assertFalse(AppContext.PASSWORD_PATTERN.matcher("pass word").matches());
        assertFalse(AppContext.PASSWORD_PATTERN.matcher("비밀번호").matches());
    }

    @Test
    public void emailsNeedNameAtDomainDotTld() {
        assertTrue(AppContext.EMAIL_PATTERN.matcher("kim.trader@example.co.kr").matches());
        assertFalse(AppContext.EMAIL_PATTERN.matcher("kim.trader@example").matches());
        assertFalse(AppContext.EMAIL_PATTERN.matcher("example.com").matches());
    }

    @Test
    public void amountsKeepTheirDigits() {
        assertEquals("1000000", AppContext.digitsOnly("1,000,000원"));
    }
}

package model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import app.common.EnumFromIntException;

// The login result code on the wire is the ordinal; an unknown code is refused.
public class LoginResultTest {
    @Test
    public void theCodeIsTheOrdinalBothWays() throws Exception {
        assertEquals(LoginResult.BDN_LOGIN_SUCCESS, LoginResult.fromValue(0));
        assertEquals(LoginResult.BDN_LOGIN_RECONNECT_TO_OTHER_SERVER, LoginResult.fromValue(4));
        for (LoginResult result : LoginResult.values()) {
            assertEquals(result, LoginResult.fromValue(result.getCode()));
        }
    }

    @Test
    public void anUnknownCodeThrows() {
        for (int code : new int[] {-1, LoginResult.values().length}) {
            try {
                LoginResult.fromValue(code);
                fail("code " + code);
            } catch (EnumFromIntException expected) {
            }
        }
    }
}

package model;

import static org.junit.Assert.assertThrows;

import org.junit.Test;

import app.common.EnumFromIntException;

// The login result code on the wire is the ordinal (LoginActivityTest reads codes 0 and 3); a code
// past the results is refused.
public class LoginResultTest {
    @Test
    public void anUnknownCodeThrows() {
        // -1 and values().length lie just outside the ordinals 0..length-1.
        for (int code : new int[] {-1, LoginResult.values().length}) {
            assertThrows("code " + code, EnumFromIntException.class, () -> LoginResult.fromValue(code));
        }
    }
}

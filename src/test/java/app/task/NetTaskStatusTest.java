package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import app.common.EnumFromIntException;

// The status codes shown with failed connections are the ordinals.
public class NetTaskStatusTest {
    @Test
    public void theCodeIsTheOrdinalBothWays() throws Exception {
        assertEquals(NetTaskStatus.NET_TASK_NONE, NetTaskStatus.fromCode(0));
        assertEquals(NetTaskStatus.NET_TASK_TIME_OUT, NetTaskStatus.fromCode(3));
        assertEquals(NetTaskStatus.NET_TASK_STOP_BY_USER, NetTaskStatus.fromCode(10));
        for (NetTaskStatus status : NetTaskStatus.values()) {
            assertEquals(status, NetTaskStatus.fromCode(status.getCode()));
        }
    }

    @Test
    public void anUnknownCodeThrows() {
        for (int code : new int[] {-1, NetTaskStatus.values().length}) {
            try {
                NetTaskStatus.fromCode(code);
                fail("code " + code);
            } catch (EnumFromIntException expected) {
            }
        }
    }
}

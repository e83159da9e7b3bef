package app.task;


/**
 * How a network task ended, or why it is being stopped. The code is the ordinal.
 */
public enum NetTaskStatus {
    NET_TASK_NONE("none"),
    NET_TASK_COMPLETE("complete"),
    NET_TASK_SUCCESS("success"),
    NET_TASK_TIME_OUT("time out"),
    NET_TASK_CONNECTION_ERROR("connection error"),
    NET_TASK_EXCEPTION_ERROR("exception error"),
    NET_TASK_AUTH_PROTOCOL_ERROR("auth protocol error"),
    NET_TASK_LOGIN_ERROR("login error"),
    NET_TASK_SEND_PACKET_ERROR("send packet error"),
    // The stop requests follow; NetTask counts every status from here on as a cancel.
    NET_TASK_STOP_FOR_NEW_START("stopped for a new start"),
    NET_TASK_STOP_BY_USER("stopped by user"),
    NET_TASK_STOP_FOR_CLOSE_APP_BY_SERVER("closed by server"),
    NET_TASK_STOP_FOR_CLOSE_APP_BY_OS("closed by OS"),
    NET_TASK_STOP_FOR_CLOSE_APP_BY_USER("closed by user");

    private final String description;

    NetTaskStatus(String description) {
        this.description = description;
    }

    /**
     * Codes follow declaration order, from 0 for NET_TASK_NONE to 13 for closed by user. Moving or
     * inserting a constant renumbers every constant after it.
     */
    public int getCode() {
        return ordinal();
    }

    public String getDescription() {
        return description;
    }
}

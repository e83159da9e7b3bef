package message;

import model.MessageKind;

/**
 * A server message (PRTC_MSG): kind, code, level, title and text.
 */
public final class NoticeMessage {
    /**
     * A plain holder; nothing here checks or fills the fields.
     */
    public MessageKind kind;
    public int code;
    public int level;
    public String title;
    public String body;
}

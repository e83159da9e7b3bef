package app.config;

import java.util.ArrayList;

/**
 * The notices PushHandler keeps: the full list and the ones that came one at a time.
 */
public final class NoticeList extends ArrayList<Notice> {
}

/*
 * An ArrayList subclass without type parameters that adds no members.
 */
package app.notice;

import java.util.ArrayList;

public final class CallbackList extends ArrayList {
}

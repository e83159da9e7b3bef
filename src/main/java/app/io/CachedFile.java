/*
 * A File carrying a size field, -1 until it is set.
 */
package app.io;

import java.io.File;

public final class CachedFile extends File {
    public long cachedSize = -1;

    public CachedFile(File parent, String child) {
        super(parent, child);
    }

}

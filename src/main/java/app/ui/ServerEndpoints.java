package app.ui;

import java.io.File;

/**
 * The endpoints of the chosen server (set from its ServerConfig before a login): the push/notify
 * connection uses notifyPort, the update server streamPort and the trade session dataPort.
 */
public final class ServerEndpoints {
    /**
     * These are static and shared, so choosing another server overwrites all four for every
     * caller.
     */
    public static String host;
    public static int notifyPort;
    public static int streamPort;
    public static int dataPort;

    private ServerEndpoints() {
    }

    /**
     * Binary search over the first size entries of the sorted keys: the index of key, else the
     * bitwise complement of the index where it would be inserted.
     */
    public static int binarySearch(int size, int key, int[] keys) {
        // Keys past size are ignored and the first size keys must be ascending. For keys {2, 5,
        // 9}, key 6 gives -3.
        return java.util.Arrays.binarySearch(keys, 0, size, key);
    }

    /**
     * Deletes everything inside dir (the directory itself stays). A missing dir is left alone.
     */
    public static void cleanDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                cleanDirectory(file);
            }
            // Runs after its contents are gone, because a non-empty directory cannot be deleted. A
            // failed delete is ignored.
            file.delete();
        }
    }
}

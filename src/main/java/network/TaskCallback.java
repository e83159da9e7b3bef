package network;

import app.protocol.PacketReader;

/**
 * Observer of a NetTask: its timeout, each packet it receives and its end.
 */
public interface TaskCallback {
    // Runs on the task's looper thread when the armed timeout expires.
    void onTimeout(NetTask task);

    // Runs on the task's thread for every packet read in its receive loop.
    void onPacketReceived(PacketReader packet);

    // Runs once when the task's thread ends; error is null when it was stopped on purpose.
    void onTaskFinished(NetTask task, Exception error);
}

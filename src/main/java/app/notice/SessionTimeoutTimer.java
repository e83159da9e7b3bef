/*
 * Counts down a session for the service in one-second ticks. Each tick refreshes notification 102
 * with the seconds left and, on some ticks, sends a ping packet through the shared PushHandler.
 * When the countdown ends, it broadcasts a timeout action, removes the notification and stops the
 * service.
 */
package app.notice;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.CountDownTimer;

import com.brilaria.session.SessionService;

import app.protocol.PacketBuilder;
import model.ProtocolType;
import logging.ErrorLogger;

public final class SessionTimeoutTimer extends CountDownTimer {
    public final SessionService service;
    /**
     * Starts true and turns false after a failed ping. Because it is only reassigned while true,
     * one failure ends pinging for this timer.
     */
    public boolean keepAlive;

    public SessionTimeoutTimer(SessionService service) {
        // 600000 ms in total with a tick every 1000 ms, which gives ten minutes of one-second
        // updates.
        super(600000L, 1000L);
        this.keepAlive = true;
        this.service = service;
    }

    @Override // android.os.CountDownTimer
    public final void onTick(long millisUntilFinished) {
        NotificationManager manager = (NotificationManager) this.service.getSystemService("notification");
        if (manager != null) {
            // Integer division rounds down: 7999 ms left gives 7, which is also below the ping
            // threshold.
            long secondsLeft = millisUntilFinished / 1000;
            manager.notify(102, this.service.buildNotification(secondsLeft));
            // Every 8 seconds a ping is sent, as long as the previous ping succeeded.
            if (this.keepAlive && secondsLeft > 7 && secondsLeft % 8 == 0) {
                PushHandler connection = PushHandler.getInstance();
                boolean sent = false;
                try {
                    // Seconds since the epoch, cast to int.
                    int now = (int) (System.currentTimeMillis() / 1000L);
                    PacketBuilder packet = new PacketBuilder();
                    packet.protocol = ProtocolType.PRTC_PING_CHECK;
                    // The ping body is written in this order: an int 0, the protocol code, the
                    // timestamp, and then finishPacket.
                    packet.resetBuffer();
                    packet.putInt(0);
                    packet.putInt(packet.protocol.toCode());
                    packet.putInt(now);
                    packet.finishPacket();
                    connection.sendPacket(packet);
                    sent = true;
                } catch (Exception e) {
                    ErrorLogger.log(connection, e);
                }
                this.keepAlive = sent;
            }
        }
    }

    @Override // android.os.CountDownTimer
    public final void onFinish() {
        Intent intent = new Intent();
        intent.setAction("com.brilaria.daolmini.SessionService.timeout");
        this.service.sendBroadcast(intent);
        NotificationManager manager = (NotificationManager) this.service.getSystemService("notification");
        // Notification 102 is removed and the service stopped only when the manager is available;
        // the timeout broadcast is sent either way.
        if (manager != null) {
            manager.cancel(102);
            this.service.stopSelf();
        }
    }
}

/*
 * Runs one push-server session on its own thread, and mode chooses the path: 0 only authenticates
 * the device and loads the server environment, while any other value also logs in with the
 * handler's credentials and then sends a logout. Both paths send a device-info packet, require a
 * PRTC_AUTHENTICATION reply of auth type 2, and report every outcome through notifyTaskError on
 * the shared handler in connection. If nothing failed and the task was not stopped, frames are
 * read and passed to processPacket until it is stopped. Cleanup closes the socket, detaches the
 * handler and reports the end through notifyFinished.
 */
package app.notice;

import android.net.TrafficStats;

import enums.AppEnums;

import core.AppInfo;
import auth.AuthException;
import app.task.NetTaskStatus;
import network.SocketClient;
import app.protocol.PacketBuilder;
import app.protocol.PacketReader;
import config.FeatureFlags;
import model.LoginResult;
import model.ProtocolType;
import logging.ErrorLogger;

import javax.net.ssl.SSLException;

public final class PushLoginTask extends NetworkTask {
    /**
     * 0 picks the environment check; every other value, negative ones included, picks the full
     * login.
     */
    public final int mode;

    public PushLoginTask(int type) {
        this.mode = type;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                performEnvironmentCheck();
                return;
            default:
                performLogin();
                return;
        }
    }

    // Authenticates the program and reads the server environment without logging in.
    private void performEnvironmentCheck() {
        NetTaskStatus result = NetTaskStatus.NET_TASK_COMPLETE;
        try {
            try {
                setTimeout(15000L);
                try {
                    // A socket that is already present is reused; otherwise a client is opened to
                    // the host and port that start copied from ServerEndpoints.
                    if (this.socket == null) {
                        this.socket = new SocketClient(AppInfo.socketName, this.host, this.port);
                    }

                    PacketBuilder packet = new PacketBuilder();
                    packet.writeDeviceInfo();
                    // send must return a positive value; zero or less counts as failure, and the
                    // exception carries the packet's lastTag for the log.
                    int sendLength = send(packet);
                    if (sendLength <= 0) {
                        int packetTag = packet.lastTag;
                        throw new AuthException("send length = " + sendLength, packetTag);
                    }

                    PacketReader response = this.socket.readFrame();
                    // A missing reader, or one whose `bodyLength` is 0, is treated as no reply at all.
                    if (response == null || response.bodyLength == 0) {
                        int packetTag = packet.lastTag;
                        throw new AuthException("no response", packetTag);
                    }

                    // readPacket fills packetType. A false result means the header was not
                    // understood, so the type is never checked.
                    if (!response.readPacket(false)) {
                        int packetTag = packet.lastTag;
                        throw new AuthException("cannot parse protocol type", packetTag);
                    }

                    if (response.packetType != ProtocolType.PRTC_AUTHENTICATION) {
                        int packetTag = packet.lastTag;
                        throw new AuthException("protocol type is not PRTC_AUTHENTICATION, received value = " + response.packetType, packetTag);
                    }

                    // authTypeFromWire maps the raw int. Only 2 lets the handshake go on, and any
                    // other value is named through authTypeName in the message.
                    int authType = AppEnums.authTypeFromWire(response.readInt());
                    if (authType != 2) {
                        this.status = NetTaskStatus.NET_TASK_AUTH_PROTOCOL_ERROR;
                        int packetTag = packet.lastTag;
                        throw new AuthException("auth type is not AUTH_PROGRAM_GUID_COMPLETED, received value = ".concat(AppEnums.authTypeName(authType)), packetTag);
                    }

                    // The handler reads the environment from the rest of this same reply, so this
                    // call has to come after the auth-type int has been read.
                    boolean envLoaded = this.connection.loadEnvironment(response, false);
                    if (!envLoaded) {
                        int packetTag = packet.lastTag;
                        throw new AuthException("read environment error!", packetTag);
                    }

                    // Success goes through the same notifyTaskError channel as failures, with a
                    // null login result and empty text, so the handler tells the two apart by
                    // status.
                    this.status = NetTaskStatus.NET_TASK_SUCCESS;
                    this.connection.notifyTaskError(this.status, null, "", null);
                } catch (Exception e) {
                    ErrorLogger.log(this, e);
                    this.error = e;
                    LoginResult errorResult = e instanceof SSLException ? LoginResult.BDN_LOGIN_SOCKET_CONNECTION_ERROR : LoginResult.BDN_LOGIN_SYSTEM_ERROR;
                    NetTaskStatus errorStatus = e instanceof SSLException ? NetTaskStatus.NET_TASK_CONNECTION_ERROR : NetTaskStatus.NET_TASK_EXCEPTION_ERROR;
                    setStatus(errorStatus);
                    this.state = 4;
                    this.connection.notifyTaskError(this.status, errorResult, getErrorText(), e);
                }

                // Runs whether the handshake succeeded or failed.
                onConnected();

                // The loop runs only while stopped stays false. A null frame is skipped and the
                // read repeats. state is 3 during the loop and 4 once it ends.
                if (stopped || this.state == 4) {
                    this.state = 4;
                } else {
                    this.state = 3;
                    while (!stopped) {
                        PacketReader frame = this.socket.readFrame();
                        if (frame != null) {
                            processPacket(frame);
                        }
                    }
                    this.state = 4;
                }
            } catch (Exception ex) {
                if (!stopped) {
                    ErrorLogger.log(this, ex);
                    this.error = ex;
                }
            }
        } finally {
            // connection is cleared here, so another run needs start to supply a handler again.
            if (this.socket != null) {
                this.socket.close();
            }

            this.socket = null;
            this.state = 5;
            this.connection = null;
            if (stopped) {
                notifyFinished(null);
            } else {
                notifyFinished(this.error);
            }

            // result is never reassigned, so every run ends with status NET_TASK_COMPLETE, and
            // that status is set only after notifyFinished has been called.
            setStatus(result);
            // Clears any traffic-stats tag left on this worker thread.
            TrafficStats.clearThreadStatsTag();
        }
    }

    /**
     * Repeats the environment check's handshake, then sends the login and reads its result. A
     * successful login is followed at once by a logout packet, before the receive loop starts.
     */
    private void performLogin() {
        NetTaskStatus result = NetTaskStatus.NET_TASK_COMPLETE;
        try {
            try {
                setTimeout(15000L);
                if (this.socket == null) {
                    this.socket = new SocketClient(AppInfo.socketName, this.host, this.port);
                }

                PacketBuilder packet = new PacketBuilder();
                packet.writeDeviceInfo();
                int sendLength = send(packet);
                if (sendLength <= 0) {
                    int packetTag = packet.lastTag;
                    throw new AuthException("send length = " + sendLength, packetTag);
                }

                PacketReader response = this.socket.readFrame();
                if (response == null || response.bodyLength == 0) {
                    int packetTag = packet.lastTag;
                    throw new AuthException("no response", packetTag);
                }

                if (!response.readPacket(false)) {
                    int packetTag = packet.lastTag;
                    throw new AuthException("cannot parse protocol type", packetTag);
                }

                if (response.packetType != ProtocolType.PRTC_AUTHENTICATION) {
                    int packetTag = packet.lastTag;
                    throw new AuthException("protocol type is not PRTC_AUTHENTICATION, received value = " + response.packetType, packetTag);
                }

                int authType = AppEnums.authTypeFromWire(response.readInt());
                if (authType != 2) {
                    this.status = NetTaskStatus.NET_TASK_AUTH_PROTOCOL_ERROR;
                    int packetTag = packet.lastTag;
                    throw new AuthException("auth type is not AUTH_PROGRAM_GUID_COMPLETED, received value = ".concat(AppEnums.authTypeName(authType)), packetTag);
                }

                boolean envLoaded = this.connection.loadEnvironment(response, false);
                if (!envLoaded) {
                    int packetTag = packet.lastTag;
                    throw new AuthException("read environment error!", packetTag);
                }

                // paused is a one-shot flag: when set, it is cleared and the marker
                // __CONN_CHANGE__ is sent as the status instead of statusText. For example, with
                // paused true this login sends the marker, and the next login sends statusText.
                PacketBuilder loginPacket = new PacketBuilder();
                PushHandler conn = this.connection;
                String statusToSend = "";
                if (conn.paused) {
                    conn.paused = false;
                    statusToSend = "__CONN_CHANGE__";
                } else {
                    statusToSend = conn.statusText;
                }

                // The constant 1003 is passed as given, together with the handler's loginId,
                // loginToken and the chosen status.
                loginPacket.writeAuthWithCredentials(1003, conn.loginId, conn.loginToken, statusToSend);
                int loginSendLen = send(loginPacket);
                if (loginSendLen <= 0) {
                    int packetTag = loginPacket.lastTag;
                    throw new AuthException("send length = " + loginSendLen, packetTag);
                }

                // The login reply gets the same checks as the first reply, but its errors carry
                // loginPacket's tag.
                PacketReader loginResponse = this.socket.readFrame();
                if (loginResponse == null || loginResponse.bodyLength == 0) {
                    int packetTag = loginPacket.lastTag;
                    throw new AuthException("no response", packetTag);
                }

                if (!loginResponse.readPacket(false)) {
                    int packetTag = loginPacket.lastTag;
                    throw new AuthException("cannot parse protocol type", packetTag);
                }

                if (loginResponse.packetType != ProtocolType.PRTC_AUTHENTICATION) {
                    int packetTag = loginPacket.lastTag;
                    throw new AuthException("protocol type is not PRTC_AUTHENTICATION, received value = " + loginResponse.packetType, packetTag);
                }

                // Only auth type 4 counts as a login result here.
                int loginAuthType = AppEnums.authTypeFromWire(loginResponse.readInt());
                if (loginAuthType != 4) {
                    int packetTag = loginPacket.lastTag;
                    throw new AuthException("auth type is not AUTH_LOGIN_RESULT, received value = ".concat(AppEnums.authTypeName(loginAuthType)), packetTag);
                }

                // The reply's fields are read in order: one int that is skipped, then the result
                // code, then the message.
                loginResponse.readInt();
                int resultCode = loginResponse.readInt();
                LoginResult loginResult = LoginResult.fromValue(resultCode);
                String resultMsg = loginResponse.readString();
                // A rejected login is reported without throwing. setStatus stops the task, so the
                // receive loop is skipped.
                if (loginResult != LoginResult.BDN_LOGIN_SUCCESS) {
                    setStatus(NetTaskStatus.NET_TASK_LOGIN_ERROR);
                    if (loginResult == LoginResult.BDN_LOGIN_RECONNECT_TO_OTHER_SERVER) {
                        // The first character of the message tells which server to use next.
                        char serverChar = resultMsg.length() > 0 ? resultMsg.charAt(0) : 'A';
                        // The choice is stored under a key that ends with the login id, so each
                        // account keeps its own value.
                        FeatureFlags.putString("5IA02AQPSAA0B7L7A0FYL3A0FYB7L6B4A5A0_" + this.connection.loginId, String.valueOf(serverChar), true);
                    }
                    this.connection.notifyTaskError(this.status, loginResult, resultMsg, null);
                } else {
                    // handleCodePacket gets the remaining fields of the login reply before the
                    // logout packet is built.
                    this.connection.handleCodePacket(loginResponse);
                    PacketBuilder logoutPacket = new PacketBuilder();
                    logoutPacket.writeAuthLogout();
                    int logoutSendLen = send(logoutPacket);
                    if (logoutSendLen <= 0) {
                        int packetTag = logoutPacket.lastTag;
                        throw new AuthException("send length = " + logoutSendLen, packetTag);
                    }

                    // status is assigned directly rather than through setStatus, so the task keeps
                    // running and enters the receive loop after the success report.
                    this.status = NetTaskStatus.NET_TASK_SUCCESS;
                    this.connection.notifyTaskError(this.status, loginResult, resultMsg, null);
                }
            } catch (Exception e) {
                ErrorLogger.log(this, e);
                this.error = e;
                LoginResult errorResult = e instanceof SSLException ? LoginResult.BDN_LOGIN_SOCKET_CONNECTION_ERROR : LoginResult.BDN_LOGIN_SYSTEM_ERROR;
                NetTaskStatus errorStatus = e instanceof SSLException ? NetTaskStatus.NET_TASK_CONNECTION_ERROR : NetTaskStatus.NET_TASK_EXCEPTION_ERROR;
                setStatus(errorStatus);
                this.state = 4;
                this.connection.notifyTaskError(this.status, errorResult, getErrorText(), e);
            }

            onConnected();

            // This is the same receive loop as in the environment check; a rejected login or a
            // caught failure skips it.
            if (stopped || this.state == 4) {
                this.state = 4;
            } else {
                this.state = 3;
                while (!stopped) {
                    PacketReader frame = this.socket.readFrame();
                    if (frame != null) {
                        processPacket(frame);
                    }
                }
                this.state = 4;
            }
        } catch (Exception ex) {
            if (!stopped) {
                ErrorLogger.log(this, ex);
                this.error = ex;
            }
        } finally {
            if (this.socket != null) {
                this.socket.close();
            }

            this.socket = null;
            this.state = 5;
            this.connection = null;
            if (stopped) {
                notifyFinished(null);
            } else {
                notifyFinished(this.error);
            }

            setStatus(result);
            TrafficStats.clearThreadStatsTag();

        }

    }
}

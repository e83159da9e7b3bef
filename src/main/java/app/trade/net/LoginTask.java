/*
 * Runs a two-round authentication exchange over a SocketClient on a worker thread. It sends an
 * opening packet and expects an authentication reply of type 2, then sends credentials read from
 * the callback and expects a login result of type 4. Results go to the callback's notifyResult.
 * Completion goes to notifyFinished in a finally block, which also closes the socket and drops the
 * callback. The worker thread reads host, port and callback, so the owner assigns them before
 * start, as SessionManager.start does.
 */
package app.trade.net;

import android.net.TrafficStats;

import enums.AppEnums;

import javax.net.ssl.SSLException;

import auth.AuthException;

import logging.ErrorLogger;

import updateprotocol.UpdateSession;

import model.LoginResult;
import model.ProtocolType;

import network.NetTask;
import app.task.NetTaskStatus;
import network.SocketClient;
import network.TaskCallback;

import app.protocol.PacketBuilder;
import app.protocol.PacketReader;

import app.ui.AppContext;

import view.AppValues;

/**
 * Runs the connect and authentication exchange on its own thread. Mode 0 uses run's inline flow,
 * which casts its callback to SessionManager; any other mode uses performLogin, which casts the
 * callback to UpdateSession.
 */
public final class LoginTask extends NetTask implements Runnable {
    /**
     * Final and read on the worker thread, so the flow chosen at construction cannot change
     * between start and run.
     */
    public final int mode;
    /**
     * Assigned by the owner before start and set to null in the finally block of either flow, so a
     * finished task keeps no reference to its owner.
     */
    public TaskCallback callback;

    /**
     * Leaves callback null; the owner fills callback, host and port after construction.
     */
    public LoginTask(int mode) {
        super();
        this.callback = null;
        this.mode = mode;
    }

    /**
     * Connects if needed, runs both authentication rounds, and on success enters a loop that hands
     * each frame to processPacket until stopped. Every failure before the loop becomes an
     * AuthException or other exception handled by the single catch below.
     */
    private void performLogin() {
        // This local is applied only at the very end of the finally block, after notifyFinished
        // has run.
        NetTaskStatus status = NetTaskStatus.NET_TASK_COMPLETE;
        // Never reassigned, so the catch and finally notifications report BDN_LOGIN_SYSTEM_ERROR;
        // the server's own result reaches the callback only through the failed-login branch.
        LoginResult result = LoginResult.BDN_LOGIN_SYSTEM_ERROR;
        try {
            // 15000 ms, that is 15 seconds.
            this.setTimeout(15000L);
            // A socket assigned before start is reused; a new one is opened only when none exists.
            if (this.socket == null) {
                byte[] encoded = AppContext.bytes;
                String host = AppValues.updateSocketName;
                String target = this.host;
                int port = this.port;
                // The first argument is the name string from AppValues; the endpoint comes from
                // the host and port fields the owner set.
                this.socket = new SocketClient(host, target, port);
            }
            PacketBuilder request = new PacketBuilder();
            request.writeLogin();
            // A send count of zero or less counts as failure, and the exception carries the
            // request's lastTag as its code.
            int sent = this.send(request);
            if (sent <= 0) {
                int code = request.lastTag;
                StringBuilder sb = new StringBuilder();
                sb.append("send length = ");
                sb.append(sent);
                throw new AuthException(sb.toString(), code);
            }

            // The reply to the opening packet is read as one frame.
            PacketReader reader = this.socket.readFrame();
            // A bodyLength of 0 counts as an empty response, the same as a null reader.
            if (reader == null || reader.bodyLength == 0) {
                int code = request.lastTag;
                throw new AuthException("no response", code);
            }

            // A false return is reported as an unparseable protocol type, per the message.
            if (!reader.readPacket(false)) {
                int code = request.lastTag;
                throw new AuthException("cannot parse protocol type", code);
            }

            // Only an authentication packet is accepted at this step; any other type aborts the
            // login.
            if (reader.packetType != ProtocolType.PRTC_AUTHENTICATION) {
                int code = request.lastTag;
                StringBuilder sb = new StringBuilder();
                sb.append("protocol type is not PRTC_AUTHENTICATION, received value = ");
                sb.append(reader.packetType);
                throw new AuthException(sb.toString(), code);
            }

            // The raw int is mapped by authTypeFromWire before comparing; 2 is the value the
            // message below calls AUTH_PROGRAM_GUID_COMPLETED.
            int authType = AppEnums.authTypeFromWire(reader.readInt());
            // status is set before the throw, so the catch block reports this case as an
            // auth protocol error rather than a plain exception.
            if (authType != 2) {
                this.status = NetTaskStatus.NET_TASK_AUTH_PROTOCOL_ERROR;
                int code = request.lastTag;
                StringBuilder sb = new StringBuilder();
                sb.append("auth type is not AUTH_PROGRAM_GUID_COMPLETED, received value = ");
                sb.append(AppEnums.authTypeName(authType));
                throw new AuthException(sb.toString(), code);
            }

            // Second round: the credentials come from the callback, cast to UpdateSession here.
            // The last argument is empty, and 1002 is this flow's first argument, where mode 0
            // passes 1004.
            PacketBuilder authRequest = new PacketBuilder();
            Object holder = this.callback;
            authRequest.writeAuthWithCredentials(1002, ((UpdateSession) holder).userId, ((UpdateSession) holder).password, "");
            sent = this.send(authRequest);

            if (sent <= 0) {
                int code = authRequest.lastTag;
                StringBuilder sb = new StringBuilder();
                sb.append("send length = ");
                sb.append(sent);
                throw new AuthException(sb.toString(), code);
            }

            // The same four checks as the first round follow, but error codes now come from
            // authRequest's lastTag.
            reader = this.socket.readFrame();
            if (reader == null || reader.bodyLength == 0) {
                int code = authRequest.lastTag;
                throw new AuthException("no response", code);
            }

            if (!reader.readPacket(false)) {
                int code = authRequest.lastTag;
                throw new AuthException("cannot parse protocol type", code);
            }

            if (reader.packetType != ProtocolType.PRTC_AUTHENTICATION) {
                int code = authRequest.lastTag;
                StringBuilder sb = new StringBuilder();
                sb.append("protocol type is not PRTC_AUTHENTICATION, received value = ");
                sb.append(reader.packetType);
                throw new AuthException(sb.toString(), code);
            }

            // 4 is the value the message calls AUTH_LOGIN_RESULT; anything else aborts.
            authType = AppEnums.authTypeFromWire(reader.readInt());
            if (authType != 4) {
                int code = authRequest.lastTag;
                StringBuilder sb = new StringBuilder();
                sb.append("auth type is not AUTH_LOGIN_RESULT, received value = ");
                sb.append(AppEnums.authTypeName(authType));
                throw new AuthException(sb.toString(), code);
            }

            // Read order matters: one int is skipped, the next is the login result, then a message
            // string follows.
            reader.readInt();
            LoginResult loginResult = LoginResult.fromValue(reader.readInt());
            String message = reader.readString();

            // State 4 keeps the read loop below from running. The listener gets the server's
            // result and message rather than the generic error text.
            if (loginResult != LoginResult.BDN_LOGIN_SUCCESS) {
                this.setStatus(NetTaskStatus.NET_TASK_LOGIN_ERROR);
                this.state = 4;
                ((UpdateSession) this.callback).notifyResult(this.status, loginResult, message, null);
            }

            // Only a successful login on a task that is not stopped reaches onConnected and the
            // loop. Null frames are skipped and the loop reads again, so it ends only when stopped
            // is set or a read throws.
            if (!this.stopped && this.state != 4) {
                this.state = 3;
                this.onConnected();
                while (!this.stopped) {
                    reader = this.socket.readFrame();
                    if (reader != null) {
                        this.processPacket(reader);
                    }
                }
            }
            // The loop has ended normally here; 4 matches the value the failed-login branch sets.
            this.state = 4;
        } catch (Exception ex) {
            // Failures after stop are neither logged nor reported. Otherwise an SSLException maps
            // to a connection error and any other exception to an exception error.
            if (!this.stopped) {
                ErrorLogger.log(this, ex);
                this.error = ex;
                NetTaskStatus connectionStatus = ex instanceof SSLException ? NetTaskStatus.NET_TASK_CONNECTION_ERROR : NetTaskStatus.NET_TASK_EXCEPTION_ERROR;
                this.setStatus(connectionStatus);
                ((UpdateSession) this.callback).notifyResult(this.status, result, this.getErrorText(), ex);
            }
        } finally {
            // A cancelled or timed-out task reports once more here, with the default result and
            // the error text. It can follow a catch notification for the same failure.
            if (this.cancelled || this.timedOut) {
                ((UpdateSession) this.callback).notifyResult(this.status, result, this.getErrorText(), null);
            }
            // Cleanup runs on every path: the socket is closed and cleared, and state moves to 5
            // only here. The callback is dropped before observers hear the task finished.
            if (this.socket != null) {
                this.socket.close();
            }
            this.socket = null;
            this.state = 5;
            this.callback = null;

            // A stopped task finishes with no error even if one was recorded.
            if (this.stopped) {
                this.notifyFinished(null);
            } else {
                this.notifyFinished(this.error);
            }

            // Overwrites whatever status the body set with NET_TASK_COMPLETE.
            this.setStatus(status);
            // Clears this thread's TrafficStats tag before the thread ends.
            TrafficStats.clearThreadStatsTag();
        }
    }

    @Override
    public void start() {
        // Both paths do the same thing, so every mode starts the same way.
        switch (this.mode) {
            case 0: {
                // NetTask.start runs on the caller's thread before the worker thread begins.
                super.start();
                new Thread(this).start();
                return;
            }
        }
        super.start();
        new Thread(this).start();
    }

    /**
     * Runs on the thread created by start.
     */
    @Override
    public void run() {
        switch (this.mode) {
            case 0: {
                // Applied only at the end of the finally block, after notifyFinished.
                NetTaskStatus result = NetTaskStatus.NET_TASK_COMPLETE;
                // The inner try handles the login exchange and reports its failures to the
                // listener. The outer try covers onConnected and the read loop, whose errors are
                // recorded for notifyFinished but not sent to the listener.
                try {
                    try {
                        this.setTimeout(15000L);
                        if (this.socket == null) {
                            // The fixed name string "trade session" is passed here in place of
                            // AppValues.updateSocketName.
                            this.socket = new SocketClient("trade session", this.host, this.port);
                        }

                        PacketBuilder handshake = new PacketBuilder();
                        handshake.writeSessionAuth();

                        // A send count of zero or less aborts with the handshake's lastTag as
                        // code.
                        int sent = this.send(handshake);
                        if (sent <= 0) {
                            int errorCode = handshake.lastTag;
                            StringBuilder errorDetail = new StringBuilder();
                            errorDetail.append("send length = ");
                            errorDetail.append(sent);
                            throw new AuthException(errorDetail.toString(), errorCode);
                        }

                        PacketReader responseReader = this.socket.readFrame();
                        if (responseReader == null || responseReader.bodyLength == 0) {
                            int errorCode = handshake.lastTag;
                            throw new AuthException("no response", errorCode);
                        }

                        if (!responseReader.readPacket(false)) {
                            int errorCode = handshake.lastTag;
                            throw new AuthException("cannot parse protocol type", errorCode);
                        }

                        if (responseReader.packetType != ProtocolType.PRTC_AUTHENTICATION) {
                            int errorCode = handshake.lastTag;
                            StringBuilder errorDetail = new StringBuilder();
                            errorDetail.append("protocol type is not PRTC_AUTHENTICATION, received value = ");
                            errorDetail.append(responseReader.packetType);
                            throw new AuthException(errorDetail.toString(), errorCode);
                        }

                        // 2 is the value the message calls AUTH_PROGRAM_GUID_COMPLETED; the status
                        // is set before throwing.
                        int authType = AppEnums.authTypeFromWire(responseReader.readInt());
                        if (authType != 2) {
                            this.status = NetTaskStatus.NET_TASK_AUTH_PROTOCOL_ERROR;
                            int errorCode = handshake.lastTag;
                            StringBuilder errorDetail = new StringBuilder();
                            errorDetail.append("auth type is not AUTH_PROGRAM_GUID_COMPLETED, received value = ");
                            errorDetail.append(AppEnums.authTypeName(authType));
                            throw new AuthException(errorDetail.toString(), errorCode);
                        }

                        // The credentials come from the callback, cast to SessionManager, with
                        // 1004 as the first argument and an empty last argument.
                        PacketBuilder loginRequest = new PacketBuilder();
                        Object owner = this.callback;
                        loginRequest.writeAuthWithCredentials(
                                1004,
                                ((SessionManager) owner).userId,
                                ((SessionManager) owner).password,
                                "");

                        sent = this.send(loginRequest);
                        if (sent <= 0) {
                            int errorCode = loginRequest.lastTag;
                            StringBuilder errorDetail = new StringBuilder();
                            errorDetail.append("send length = ");
                            errorDetail.append(sent);
                            throw new AuthException(errorDetail.toString(), errorCode);
                        }

                        responseReader = this.socket.readFrame();
                        if (responseReader == null || responseReader.bodyLength == 0) {
                            int errorCode = loginRequest.lastTag;
                            throw new AuthException("no response", errorCode);
                        }

                        if (!responseReader.readPacket(false)) {
                            int errorCode = loginRequest.lastTag;
                            throw new AuthException("cannot parse protocol type", errorCode);
                        }

                        if (responseReader.packetType != ProtocolType.PRTC_AUTHENTICATION) {
                            int errorCode = loginRequest.lastTag;
                            StringBuilder errorDetail = new StringBuilder();
                            errorDetail.append("protocol type is not PRTC_AUTHENTICATION, received value = ");
                            errorDetail.append(responseReader.packetType);
                            throw new AuthException(errorDetail.toString(), errorCode);
                        }

                        // 4 is the value the message calls AUTH_LOGIN_RESULT.
                        authType = AppEnums.authTypeFromWire(responseReader.readInt());
                        if (authType != 4) {
                            int errorCode = loginRequest.lastTag;
                            StringBuilder errorDetail = new StringBuilder();
                            errorDetail.append("auth type is not AUTH_LOGIN_RESULT, received value = ");
                            errorDetail.append(AppEnums.authTypeName(authType));
                            throw new AuthException(errorDetail.toString(), errorCode);
                        }

                        // One int is skipped and the next is the login result; no message string
                        // is read in this flow.
                        responseReader.readInt();
                        LoginResult loginResult = LoginResult.fromValue(responseReader.readInt());

                        // The listener gets getErrorText instead of a server message. State is not
                        // set to 4 here, so unless stopped the code below still enters the read
                        // loop.
                        if (loginResult != LoginResult.BDN_LOGIN_SUCCESS) {
                            this.setStatus(NetTaskStatus.NET_TASK_LOGIN_ERROR);
                            ((SessionManager) this.callback).notifyResult(this.status, loginResult, this.getErrorText(), null);
                        } else {
                            // On success, the next int in the response selects the API type
                            // through readTradeApi. It must be read right after the login result
                            // code and before anything else.
                            SessionManager.readTradeApi(responseReader);

                            // After a successful login and the API read, a logout packet is sent
                            // before success is reported. A send failure here goes to the catch
                            // below.
                            PacketBuilder logoutRequest = new PacketBuilder();
                            logoutRequest.writeAuthLogout();

                            sent = this.send(logoutRequest);
                            if (sent <= 0) {
                                int errorCode = logoutRequest.lastTag;
                                StringBuilder errorDetail = new StringBuilder();
                                errorDetail.append("send length = ");
                                errorDetail.append(sent);
                                throw new AuthException(errorDetail.toString(), errorCode);
                            }

                            // Success is reported only after the logout packet is sent.
                            this.status = NetTaskStatus.NET_TASK_SUCCESS;
                            ((SessionManager) this.callback).notifyResult(this.status, loginResult, this.getErrorText(), null);
                        }
                    } catch (Exception e) {
                        // Logged even when the task is stopped. An SSLException maps to a socket
                        // connection error result, any other exception to a system error, and the
                        // status is always an exception error.
                        ErrorLogger.log(this, e);
                        this.error = e;
                        LoginResult loginResult = e instanceof SSLException
                                ? LoginResult.BDN_LOGIN_SOCKET_CONNECTION_ERROR
                                : LoginResult.BDN_LOGIN_SYSTEM_ERROR;
                        this.setStatus(NetTaskStatus.NET_TASK_EXCEPTION_ERROR);
                        // State 4 keeps the read loop from running after a failure.
                        this.state = 4;
                        ((SessionManager) this.callback).notifyResult(this.status, loginResult, this.getErrorText(), e);
                    }

                    // Called on every path out of the inner try, including after a failure.
                    this.onConnected();
                    // Each non-null frame goes to processPacket until stopped; null frames are
                    // skipped.
                    if (!this.stopped && this.state != 4) {
                        this.state = 3;
                        while (!this.stopped) {
                            PacketReader listenerReader = this.socket.readFrame();
                            if (listenerReader != null) {
                                this.processPacket(listenerReader);
                            }
                        }
                    }
                    this.state = 4;
                } catch (Exception e) {
                    // Loop and onConnected errors are only recorded here, to be passed to
                    // notifyFinished unless stopped.
                    if (!this.stopped) {
                        ErrorLogger.log(this, e);
                        this.error = e;
                    }
                } finally {
                    // The same cleanup as performLogin, except that no extra notification is sent
                    // for cancellation or timeout.
                    if (this.socket != null) {
                        this.socket.close();
                    }
                    this.socket = null;
                    this.state = 5;
                    this.callback = null;

                    if (this.stopped) {
                        this.notifyFinished(null);
                    } else {
                        this.notifyFinished(this.error);
                    }

                    this.setStatus(result);
                    TrafficStats.clearThreadStatsTag();
                }
                return;
            }
            default: {
                // Any mode other than 0 takes this path.
                this.performLogin();
                return;
            }
        }
    }
}

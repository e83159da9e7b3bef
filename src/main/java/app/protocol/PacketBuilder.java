/*
 * Builds binary request packets for a client-server protocol in one reusable little-endian
 * ByteBuffer. Each write method sets the protocol and subtype fields, usually derives requestId
 * through computeRequestId, and starts a new packet with resetBuffer. It then appends ints,
 * doubles, longs and length-prefixed UTF-16LE strings through helpers that grow the buffer, and
 * ends with finishPacket, which flips the buffer and stamps the payload length. After a write
 * method returns, buffer holds exactly one packet from position 0 to its limit, and the next write
 * method overwrites it. The type fields persist between calls and are read by computeRequestId and
 * describe.
 */
package app.protocol;

import android.os.Build;

import enums.AppEnums;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;

import app.trade.order.OrderDetail;
import app.trade.order.OrderOutstanding;

import app.ui.AppContext;

import model.ProtocolType;
import model.DataSubType;

import logging.ErrorLogger;

import config.AppConfig;
import config.FeatureFlags;

import trade.data.CodeMarketPair;
import trade.data.OrderSide;
import trade.data.ProductType;

import packet.PacketHeader;
import codec.IndexCodec;
import updateprotocol.UpdateFileInfo;
import view.AppValues;

public final class PacketBuilder {
    /**
     * Top-level protocol of the packet being built; its toCode() supplies the millions part of
     * requestId and the second int of each body.
     */
    public ProtocolType protocol;
    /**
     * Data subtype; null means none, which sends computeRequestId and describe to their
     * protocol-only branches unless authType is nonzero.
     */
    public DataSubType streamType;
    /**
     * Nonzero marks an authentication packet and takes priority over streamType in
     * computeRequestId and describe. None of the writers sets it back to 0, so its value carries
     * over to later packets.
     */
    public int authType;
    /**
     * These four fields are 1-based subtypes; describe reports the first nonzero one in the order
     * current request, trader request, trader notify, order.
     */
    public int currentRequestType;
    public int traderNotifyType;
    public int traderRequestType;
    public int orderType;

    /**
     * Set only by writeRequestName: subRequestType is sent through IndexCodec.toIndex and
     * subStreamIndex is sent 0-based.
     */
    public int subRequestType;
    public int subStreamIndex;

    /**
     * Composed identifier from computeRequestId; several bodies echo it, and writers that skip
     * computeRequestId leave the previous packet's value here.
     */
    public int requestId = 0;
    /**
     * The code last passed to computeRequestId, kept beside the composed requestId.
     */
    public int lastTag = 0;

    /**
     * Heap buffer holding the current packet; ensureCapacity may replace it with a larger one, so
     * read this field after each write instead of keeping an old reference.
     */
    public ByteBuffer buffer;

    public PacketBuilder() {
        buffer = ByteBuffer.allocate(1024);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // A limit of 0 makes describe report length 0, and a put before resetBuffer throws
        // BufferOverflowException.
        buffer.limit(0);
    }

    /**
     * Packs protocol, subtype and code into one decimal int: protocol code times 1,000,000, plus
     * subtype times 10,000, plus code. With protocol code 2, auth wire value 3 and code 1001 it
     * yields 2,000,000 + 30,000 + 1001 = 2,031,001. The subtype comes from authType if nonzero,
     * else from streamType, else it is left out; a code of 10,000 or more spills into the subtype
     * digits.
     */
    public final void computeRequestId(int code) {
        lastTag = code;
        if (authType != 0) {
            requestId = AppEnums.authTypeToWire(authType) * 10000 + protocol.toCode() * 1000000 + code;
        }
        else if (streamType != null) {
            requestId = streamType.toCode() * 10000 + protocol.toCode() * 1000000 + code;
        }
        else {
            requestId = protocol.toCode() * 1000000 + code;
        }
    }

    /**
     * Grows the buffer so at least requiredCapacity bytes fit after position, rounding growth up
     * to whole 4096-byte chunks. At capacity 1024 and position 1000, a request for 64 leaves only
     * 24, so 4096 is added for 5120 bytes in all.
     */
    public final void ensureCapacity(int requiredCapacity) {
        int chunk = 4096;
        int oldCapacity = buffer.capacity();
        int oldPosition = buffer.position();
        int remaining = oldCapacity - oldPosition;
        // Compares against capacity, not limit; the two agree while writing because resetBuffer
        // clears the limit to capacity.
        if (remaining < requiredCapacity) {
            int growthNeeded = (int) Math.ceil(requiredCapacity / (double) chunk) * chunk;
            ByteBuffer newBuffer = ByteBuffer.allocate(oldCapacity + growthNeeded);
            // allocate always starts big-endian, so the order must be set again before any
            // multi-byte write.
            newBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // Only the bytes before position are copied, and this relative put leaves the new
            // position at oldPosition, so writing continues where it stopped.
            newBuffer.put(buffer.array(), 0, oldPosition);
            buffer = newBuffer;
        }
    }

    /**
     * Ends a packet: flip sets limit to the bytes written and position to 0, ready to be read or
     * sent. The payload length, total minus PacketHeader.size, is stored as an int at absolute
     * byte offset 2, which leaves position unchanged.
     */
    public final void finishPacket() {
        buffer.flip();
        int dataLength = buffer.limit() - PacketHeader.size;
        buffer.putInt(2, dataLength);
    }

    /**
     * Because the type fields persist across calls, the text reflects the most recently set
     * values, not only those of the last writer. length is the buffer limit: the packet size after
     * finishPacket, 0 before any packet, and the capacity while a packet is still being written.
     */
    public final String describe() {
        StringBuilder sb = new StringBuilder();
        if (authType != 0) {
            sb.append("protocol = ").append(protocol);
            sb.append(", auth type = ").append(AppEnums.authTypeName(authType));
        }
        else if (streamType != null) {
            if (currentRequestType != 0) {
                sb.append("protocol = ").append(protocol);
                sb.append(", stream type = ").append(streamType);
                sb.append(", current request type = ").append(AppEnums.currentRequestName(currentRequestType));
            }
            else if (traderRequestType != 0) {
                sb.append("protocol = ").append(protocol);
                sb.append(", stream type = ").append(streamType);
                sb.append(", trader request type = ").append(AppEnums.traderRequestName(traderRequestType));
            }
            else if (traderNotifyType != 0) {
                sb.append("protocol = ").append(protocol);
                sb.append(", stream type = ").append(streamType);
                sb.append(", trader notify type = ").append(AppEnums.traderNotifyName(traderNotifyType));
            }
            else if (orderType != 0) {
                sb.append("protocol = ").append(protocol);
                sb.append(", stream type = ").append(streamType);
                sb.append(", order type = ").append(AppEnums.orderTypeName(orderType));
            }
            else {
                sb.append("protocol = ").append(protocol);
                sb.append(", stream type = ").append(streamType);
            }
        }
        else {
            sb.append("protocol = ").append(protocol);
        }
        sb.append(", length = ").append(buffer.limit());
        return sb.toString();
    }

    /**
     * clear resets position to 0 and limit to capacity without zeroing old bytes, then the header
     * prefix is written. Every write method calls this before its first put.
     */
    public final void resetBuffer() {
        buffer.clear();
        buffer.put(PacketHeader.prefix);
    }

    /**
     * Reserves 64 bytes for an 8-byte value, so growth happens ahead of the edge.
     */
    public final void putDouble(double value) {
        ensureCapacity(64);
        buffer.putDouble(value);
    }

    public final void putInt(int value) {
        // Reserves 32 bytes for a 4-byte value.
        ensureCapacity(32);
        buffer.putInt(value);
    }

    /**
     * Encodes a marker byte 85, an int count of UTF-16 code units, then the UTF-16LE bytes. "AB"
     * gives 4 bytes, so it is written as 85, then 2, then those 4 bytes, 9 bytes in all. null and
     * "" both become the marker and a count of 0 with no data.
     */
    public final void putString(final String str) {
        byte[] data = null;
        try {
            if (str != null) {
                data = str.getBytes("UTF-16LE");
            }
        }
        catch (UnsupportedEncodingException e) {
            // UTF-16LE is a charset every Java platform must support, so this branch does not run
            // in practice; sneakyThrow passes the checked exception on without a throws clause.
            throw sneakyThrow(e);
        }
        if (data == null || data.length == 0) {
            ensureCapacity(40);
            buffer.put((byte) 85);
            buffer.putInt(0);
        }
        else {
            // The extra 40 bytes cover the marker and count.
            ensureCapacity(data.length + 40);
            buffer.put((byte) 85);
            buffer.putInt(data.length / 2);
            buffer.put(data);
        }
    }

    /**
     * Builds an authentication packet carrying identity and device details: header ints, the
     * literal 101, client id, account id and key, a 0, then 1 followed by a device tag, app
     * version and IP address. The tag is "android_" + SDK level + "_" + name, for example
     * "android_30_Pixel" on SDK 30. requestId uses code 1001, the same as writeSessionAuth and
     * writeLogin.
     */
    public final void writeDeviceInfo() {
        protocol = ProtocolType.PRTC_AUTHENTICATION;
        authType = 1;
        computeRequestId(1001);
        resetBuffer();
        putInt(0);
        putInt(protocol.toCode());
        putInt(AppEnums.authTypeToWire(authType));
        putInt(101);
        putString(AppConfig.clientId);
        putString(FeatureFlags.accountId);
        putString(FeatureFlags.accountKey);
        putInt(0);
        String deviceName = null;
        // Without a context no lookup runs, and the name falls back to "unknown" below.
        if (AppContext.context != null) {
            // Lookups run in turn until one yields a non-empty name: system settings, the
            // Bluetooth adapter name below SDK 31, global settings, then Build.MODEL. A failing
            // lookup is logged and the next one is tried.
            try {
                deviceName = android.provider.Settings.System.getString(AppContext.context.getContentResolver(), "device_name");
            } catch (Exception e) { ErrorLogger.log(AppContext.class, e); }

            if ((deviceName == null || deviceName.length() == 0) && Build.VERSION.SDK_INT < 31) {
                try {
                    android.bluetooth.BluetoothAdapter btAdapter = ((android.bluetooth.BluetoothManager) AppContext.context.getSystemService("bluetooth")).getAdapter();
                    if (btAdapter != null) deviceName = btAdapter.getName();
                } catch (Exception e) { ErrorLogger.log(AppContext.class, e); }
            }
            if (deviceName == null || deviceName.length() == 0) {
                try {
                    deviceName = android.provider.Settings.Global.getString(AppContext.context.getContentResolver(), "device_name");
                } catch (Exception e) { ErrorLogger.log(AppContext.class, e); }
            }
            if (deviceName == null || deviceName.length() == 0) {
                deviceName = Build.MODEL;
            }
        }
        // First non-loopback address without ':' (IPv4), or empty
        String ip = "";
        try {
            search:
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress()) {
                        String hostAddress = address.getHostAddress();
                        if (hostAddress.indexOf(':') < 0) {
                            ip = hostAddress;
                            break search;
                        }
                    }
                }
            }
        } catch (Exception e) {
            ip = "";
        }
        String appVersion = AppValues.appVersion;
        // Empty values are replaced by placeholders so the device name and IP strings are never
        // empty on the wire.
        String safeDeviceName = (deviceName != null && deviceName.length() != 0) ? deviceName : "unknown";
        String safeIp = (ip.length() != 0) ? ip : "0.0.0.0";
        putInt(1);
        putString("android_" + Build.VERSION.SDK_INT + "_" + safeDeviceName);
        putString(appVersion);
        putString(safeIp);
        finishPacket();
    }

    /**
     * Carries only the stored session id after the header ints, under the same request id code as
     * writeDeviceInfo.
     */
    public final void writeSessionAuth() {
        protocol = ProtocolType.PRTC_AUTHENTICATION;
        authType = 1;
        computeRequestId(1001);
        resetBuffer();
        putInt(0);
        putInt(protocol.toCode());
        putInt(AppEnums.authTypeToWire(authType));
        putString(FeatureFlags.sessionId);
        finishPacket();
    }

    /**
     * nonce becomes the code part of requestId, and the composed requestId is sent in the body
     * ahead of the three strings.
     */
    public final void writeAuthWithCredentials(int nonce, String accountId, String password, String deviceId) {
        protocol = ProtocolType.PRTC_AUTHENTICATION;
        authType = 3;
        computeRequestId(nonce);
        resetBuffer();
        putInt(0);
        putInt(protocol.toCode());
        putInt(AppEnums.authTypeToWire(authType));
        putInt(requestId);
        putString(accountId);
        putString(password);
        putString(deviceId);
        finishPacket();
    }

    /**
     * The auth type's own wire value serves as the code part of requestId. The nine strings follow
     * in parameter order, and null ones are sent as empty strings.
     */
    public final void writeAuthDetails(String userId, String name, String password, String email, String phone, String bankName, String bankAccount, String bankOwner, String recommenderId) {
        protocol = ProtocolType.PRTC_AUTHENTICATION;
        authType = 5;
        computeRequestId(AppEnums.authTypeToWire(authType));
        resetBuffer();
        putInt(0);
        putInt(protocol.toCode());
        putInt(AppEnums.authTypeToWire(authType));
        putInt(requestId);
        putString(userId);
        putString(name);
        putString(password);
        putString(email);
        putString(phone);
        putString(bankName);
        putString(bankAccount);
        putString(bankOwner);
        putString(recommenderId);
        finishPacket();
    }

    /**
     * Header only, with code 1005 for requestId.
     */
    public final void writeAuthLogout() {
        protocol = ProtocolType.PRTC_AUTHENTICATION;
        authType = 6;
        computeRequestId(1005);
        resetBuffer();
        putInt(0);
        putInt(protocol.toCode());
        putInt(AppEnums.authTypeToWire(authType));
        finishPacket();
    }

    /**
     * Unlike writeDeviceInfo, the int 101 comes after the two id strings here, and only the app
     * version follows it.
     */
    public final void writeLogin() {
        protocol = ProtocolType.PRTC_AUTHENTICATION;
        authType = 1;
        computeRequestId(1001);
        resetBuffer();
        putInt(0);
        putInt(protocol.toCode());
        putInt(AppEnums.authTypeToWire(authType));
        putString(AppConfig.clientId);
        putString(FeatureFlags.loginId);
        putInt(101);
        putString(AppValues.appVersion);
        finishPacket();
    }

    /**
     * This and the next three writers never call computeRequestId, so requestId and lastTag keep
     * the previous packet's values. The request value on the wire is currentRequestType - 1 +
     * 1001, so type 1 goes out as 1001.
     */
    public final void writeCurrentState(CodeMarketPair codePair) {
        protocol = ProtocolType.PRTC_DATA;
        streamType = DataSubType.SDT_CURRENT;
        currentRequestType = 1;
        resetBuffer();
        putInt(0);
        putInt(protocol.toCode());
        putInt(streamType.toCode());
        putInt(currentRequestType - 1 + 1001);
        // The instrument goes either as its string code or its numeric id, chosen by
        // AppConfig.useStringCodes; the market code follows in both cases.
        if (AppConfig.useStringCodes) {
            putString(codePair.code.code);
        }
        else {
            putInt(codePair.code.codeId);
        }
        putInt(codePair.market.toCode());
        finishPacket();
    }

    public final void writeCurrentBook(CodeMarketPair codePair) {
        protocol = ProtocolType.PRTC_DATA;
        streamType = DataSubType.SDT_CURRENT;
        // Type 4 goes out as 1004.
        currentRequestType = 4;
        resetBuffer();
        putInt(0);
        putInt(protocol.toCode());
        putInt(streamType.toCode());
        putInt(currentRequestType - 1 + 1001);
        if (AppConfig.useStringCodes) {
            putString(codePair.code.code);
        }
        else {
            putInt(codePair.code.codeId);
        }
        putInt(codePair.market.toCode());
        finishPacket();
    }

    public final void writePriceUpdates(CodeMarketPair codePair, boolean stop) {
        protocol = ProtocolType.PRTC_DATA;
        streamType = DataSubType.SDT_CURRENT;
        // stop picks type 3, sent as 1003, over type 2, sent as 1002.
        currentRequestType = stop ? 3 : 2;
        resetBuffer();
        putInt(0);
        putInt(protocol.toCode());
        putInt(streamType.toCode());
        putInt(currentRequestType - 1 + 1001);
        if (AppConfig.useStringCodes) {
            putString(codePair.code.code);
        }
        else {
            putInt(codePair.code.codeId);
        }
        putInt(codePair.market.toCode());
        finishPacket();
    }

    public final void writeBookUpdates(CodeMarketPair codePair, boolean stop) {
        protocol = ProtocolType.PRTC_DATA;
        streamType = DataSubType.SDT_CURRENT;
        // stop picks type 6, sent as 1006, over type 5, sent as 1005.
        currentRequestType = stop ? 6 : 5;
        resetBuffer();
        putInt(0);
        putInt(protocol.toCode());
        putInt(streamType.toCode());
        putInt(currentRequestType - 1 + 1001);
        if (AppConfig.useStringCodes) {
            putString(codePair.code.code);
        }
        else {
            putInt(codePair.code.codeId);
        }
        putInt(codePair.market.toCode());
        finishPacket();
    }

    public final void writeNotifyEmpty() {
        protocol = ProtocolType.PRTC_DATA;
        streamType = DataSubType.SDT_NOTIFY;
        // The notify subtype goes out 0-based, so type 6 is sent as 5, the same value passed as
        // the code to computeRequestId.
        traderNotifyType = 6;
        computeRequestId(5);
        resetBuffer();
        putInt(0);
        putInt(protocol.toCode());
        putInt(streamType.toCode());
        putInt(traderNotifyType - 1);
        finishPacket();
    }

    public final void writeOrder(final OrderDetail order) {
        protocol = ProtocolType.PRTC_DATA;
        streamType = DataSubType.SDT_ORDER;
        orderType = 5;
        computeRequestId(AppEnums.orderTypeToWire(orderType));
        resetBuffer();
        putInt(0);
        putInt(protocol.toCode());
        putInt(streamType.toCode());
        putInt(AppEnums.orderTypeToWire(orderType));
        putInt(requestId);
        // requestId is written before and after the instrument id; a null order sends -1 in place
        // of the id.
        putInt((order != null) ? order.code.codeId : -1);
        putInt(requestId);
        finishPacket();
    }

    /**
     * Body after the header: requestId, the instrument's string code whatever useStringCodes says,
     * product type index, market, side, mapped amount field type, price and quantity as strings,
     * an IndexCodec value, then requestId again. A null codePair or side throws
     * NullPointerException before finishPacket.
     */
    public final void writeOrderEntry(CodeMarketPair codePair, OrderSide side, int amountFieldType, String price, String quantity) {
        protocol = ProtocolType.PRTC_DATA;
        streamType = DataSubType.SDT_ORDER;
        orderType = 1;
        computeRequestId(AppEnums.orderTypeToWire(orderType));
        resetBuffer();
        putInt(0);
        putInt(protocol.toCode());
        putInt(streamType.toCode());
        putInt(AppEnums.orderTypeToWire(orderType));
        putInt(requestId);
        putString(codePair.code.code);
        putInt(codePair.code.productType.toIndex());
        putInt(codePair.market.toCode());
        putInt(side.toCode());
        putInt(resolveAmountFieldType(amountFieldType));
        putString(price);
        putString(quantity);
        putInt(IndexCodec.toIndex(2) - 1);
        putInt(requestId);
        finishPacket();
    }

    // Maps the 1-based amount field type to its wire value; 0 stands for a missing type
    private static int resolveAmountFieldType(int amountFieldType) {
        // Inputs above 5 or below 0 give -1, the same as 1, while 0 throws NullPointerException.
        switch (amountFieldType) {
            case 0: throw new NullPointerException();
            case 1: return -1;
            case 2: return 0;
            case 3: return 1;
            case 4: return 10;
            case 5: return 11;
            default: return -1;
        }
    }

    /**
     * computeRequestId gets 1, matching the 0-based subtype sent (2 - 1). side goes as an int code
     * and must not be null; the other fields are strings.
     */
    public final void writeTraderNotify(String text, String productName, String price, OrderSide side, String volume) {
        protocol = ProtocolType.PRTC_DATA;
        streamType = DataSubType.SDT_NOTIFY;
        traderNotifyType = 2;
        computeRequestId(1);
        resetBuffer();
        putInt(0);
        putInt(protocol.toCode());
        putInt(streamType.toCode());
        putInt(traderNotifyType - 1);
        putString(text);
        putString(productName);
        putString(price);
        putInt(side.toCode());
        putString(volume);
        finishPacket();
    }

    public final void writeOrderRecord(OrderOutstanding order) {
        protocol = ProtocolType.PRTC_DATA;
        streamType = DataSubType.SDT_ORDER;
        // A null order switches to type 4 and sends placeholders: an empty string, the no-product
        // index and the no-side code. A non-null order uses type 3 with its order number and its
        // volume turned into a string by concatenation. requestId brackets the body in both cases.
        orderType = (order != null) ? 3 : 4;
        computeRequestId(AppEnums.orderTypeToWire(orderType));
        resetBuffer();
        putInt(0);
        putInt(protocol.toCode());
        putInt(streamType.toCode());
        putInt(AppEnums.orderTypeToWire(orderType));
        putInt(requestId);
        if (order != null) {
            putInt(order.orderNum);
            putString(order.volume + "");
        }
        else {
            putString("");
            putInt(ProductType.PRODUCT_NONE.toIndex());
            putInt(OrderSide.POS_NONE.toCode());
        }
        putInt(requestId);
        finishPacket();
    }

    public final void writeTradeRecord(long amount, String name, String memo, String bank, String account, String owner) {
        protocol = ProtocolType.PRTC_DATA;
        streamType = DataSubType.SDT_REQUEST;
        traderRequestType = 3;
        computeRequestId(AppEnums.traderRequestToWire(traderRequestType));
        // Strings of 512 or more characters are cut to 511, so the sent value is at most 511 code
        // units. memo is written last even though it is the third parameter. A null memo
        // throws here, before the buffer is reset.
        String limitedMemo = (memo.length() >= 512) ? memo.substring(0, 512 - 1) : memo;
        resetBuffer();
        putInt(0);
        putInt(protocol.toCode());
        putInt(streamType.toCode());
        putInt(AppEnums.traderRequestToWire(traderRequestType));
        // No requestId goes into this body. The amount is a raw 8-byte long, so capacity is
        // reserved by hand because there is no long helper.
        ensureCapacity(64);
        buffer.putLong(amount);
        putString(name);
        putString(bank);
        putString(account);
        putString(owner);
        putString(limitedMemo);
        finishPacket();
    }

    /**
     * Same layout as writeTradeRecord, with owner also placed in the slot that carries name there.
     * The memo rule matches too: cut to 511 code units, and a null memo throws before the reset.
     */
    public final void writeTradeRecordAlt(long amount, String memo, String bank, String account, String owner) {
        protocol = ProtocolType.PRTC_DATA;
        streamType = DataSubType.SDT_REQUEST;
        traderRequestType = 4;
        computeRequestId(AppEnums.traderRequestToWire(traderRequestType));
        String limitedMemo = (memo.length() >= 512) ? memo.substring(0, 512 - 1) : memo;
        resetBuffer();
        putInt(0);
        putInt(protocol.toCode());
        putInt(streamType.toCode());
        putInt(AppEnums.traderRequestToWire(traderRequestType));
        ensureCapacity(64);
        buffer.putLong(amount);
        putString(owner);
        putString(bank);
        putString(account);
        putString(owner);
        putString(limitedMemo);
        finishPacket();
    }

    /**
     * Header plus requestId only.
     */
    public final void writeRequestEmpty() {
        protocol = ProtocolType.PRTC_DATA;
        streamType = DataSubType.SDT_REQUEST;
        traderRequestType = 26;
        computeRequestId(AppEnums.traderRequestToWire(traderRequestType));
        resetBuffer();
        putInt(0);
        putInt(protocol.toCode());
        putInt(streamType.toCode());
        putInt(AppEnums.traderRequestToWire(traderRequestType));
        putInt(requestId);
        finishPacket();
    }

    /**
     * The small trader requests from here on share one layout: header ints, requestId, then the
     * value the request carries.
     */
    public final void writeRequestValue(int value) {
        protocol = ProtocolType.PRTC_DATA;
        streamType = DataSubType.SDT_REQUEST;
        traderRequestType = 20;
        computeRequestId(AppEnums.traderRequestToWire(traderRequestType));
        resetBuffer();
        putInt(0);
        putInt(protocol.toCode());
        putInt(streamType.toCode());
        putInt(AppEnums.traderRequestToWire(traderRequestType));
        putInt(requestId);
        putInt(value);
        finishPacket();
    }

    public final void writeRequestLong(long value) {
        protocol = ProtocolType.PRTC_DATA;
        streamType = DataSubType.SDT_REQUEST;
        traderRequestType = 21;
        computeRequestId(AppEnums.traderRequestToWire(traderRequestType));
        resetBuffer();
        putInt(0);
        putInt(protocol.toCode());
        putInt(streamType.toCode());
        putInt(AppEnums.traderRequestToWire(traderRequestType));
        putInt(requestId);
        // The long needs its own reserve and putLong, as in writeTradeRecord.
        ensureCapacity(64);
        buffer.putLong(value);
        finishPacket();
    }

    public final void writeRequestFlag(boolean on) {
        protocol = ProtocolType.PRTC_DATA;
        streamType = DataSubType.SDT_REQUEST;
        traderRequestType = 22;
        computeRequestId(AppEnums.traderRequestToWire(traderRequestType));
        resetBuffer();
        putInt(0);
        putInt(protocol.toCode());
        putInt(streamType.toCode());
        putInt(AppEnums.traderRequestToWire(traderRequestType));
        putInt(requestId);
        // The flag goes out as 1 or 0.
        putInt(on ? 1 : 0);
        finishPacket();
    }

    public final void writeRequestPair(String current, String changed) {
        protocol = ProtocolType.PRTC_DATA;
        streamType = DataSubType.SDT_REQUEST;
        traderRequestType = 19;
        computeRequestId(AppEnums.traderRequestToWire(traderRequestType));
        resetBuffer();
        putInt(0);
        putInt(protocol.toCode());
        putInt(streamType.toCode());
        putInt(AppEnums.traderRequestToWire(traderRequestType));
        putInt(requestId);
        putString(current);
        putString(changed);
        finishPacket();
    }

    /**
     * Shares trader request type 27 with writeRequestNamed; only the body differs, one int here
     * and two strings there.
     */
    public final void writeRequestCode(int value) {
        protocol = ProtocolType.PRTC_DATA;
        streamType = DataSubType.SDT_REQUEST;
        traderRequestType = 27;
        computeRequestId(AppEnums.traderRequestToWire(traderRequestType));
        resetBuffer();
        putInt(0);
        putInt(protocol.toCode());
        putInt(streamType.toCode());
        putInt(AppEnums.traderRequestToWire(traderRequestType));
        putInt(requestId);
        putInt(value);
        finishPacket();
    }

    public final void writeRequestNamed(String requestName, String itemCode) {
        protocol = ProtocolType.PRTC_DATA;
        streamType = DataSubType.SDT_REQUEST;
        traderRequestType = 27;
        computeRequestId(AppEnums.traderRequestToWire(traderRequestType));
        resetBuffer();
        putInt(0);
        putInt(protocol.toCode());
        putInt(streamType.toCode());
        putInt(AppEnums.traderRequestToWire(traderRequestType));
        putInt(requestId);
        putString(requestName);
        putString(itemCode);
        finishPacket();
    }

    /**
     * Each BigDecimal is converted to a double, so digits beyond double precision are lost; a null
     * bound throws NullPointerException.
     */
    public final void writeRequestDecimals(BigDecimal from, BigDecimal to) {
        protocol = ProtocolType.PRTC_DATA;
        streamType = DataSubType.SDT_REQUEST;
        traderRequestType = 6;
        computeRequestId(AppEnums.traderRequestToWire(traderRequestType));
        resetBuffer();
        putInt(0);
        putInt(protocol.toCode());
        putInt(streamType.toCode());
        putInt(AppEnums.traderRequestToWire(traderRequestType));
        putInt(requestId);
        putDouble(from.doubleValue());
        putDouble(to.doubleValue());
        finishPacket();
    }

    /**
     * type is sent 0-based, so 3 goes out as 2. Type 0 throws NullPointerException after both
     * doubles are already written, leaving the packet unfinished with limit still at capacity.
     */
    public final void writeRequestDecimalsWithType(BigDecimal from, BigDecimal to, int type) {
        protocol = ProtocolType.PRTC_DATA;
        streamType = DataSubType.SDT_REQUEST;
        traderRequestType = 8;
        computeRequestId(AppEnums.traderRequestToWire(traderRequestType));
        resetBuffer();
        putInt(0);
        putInt(protocol.toCode());
        putInt(streamType.toCode());
        putInt(AppEnums.traderRequestToWire(traderRequestType));
        putInt(requestId);
        putDouble(from.doubleValue());
        putDouble(to.doubleValue());
        if (type == 0) {
            throw new NullPointerException();
        }
        putInt(type - 1);
        finishPacket();
    }

    /**
     * amount fills both doubles, a range of one value, and confirmed follows as 1 or 0.
     */
    public final void writeRequestAmount(BigDecimal amount, boolean confirmed) {
        protocol = ProtocolType.PRTC_DATA;
        streamType = DataSubType.SDT_REQUEST;
        traderRequestType = 5;
        computeRequestId(AppEnums.traderRequestToWire(traderRequestType));
        resetBuffer();
        putInt(0);
        putInt(protocol.toCode());
        putInt(streamType.toCode());
        putInt(AppEnums.traderRequestToWire(traderRequestType));
        putInt(requestId);
        putDouble(amount.doubleValue());
        putDouble(amount.doubleValue());
        putInt(confirmed ? 1 : 0);
        finishPacket();
    }

    /**
     * Unlike the other trader requests, this one neither calls computeRequestId nor puts requestId
     * in the body, and the instrument always goes by its string code.
     */
    public final void writeRequestProduct(CodeMarketPair codePair, boolean flag) {
        protocol = ProtocolType.PRTC_DATA;
        streamType = DataSubType.SDT_REQUEST;
        traderRequestType = 24;
        resetBuffer();
        putInt(0);
        putInt(protocol.toCode());
        putInt(streamType.toCode());
        putInt(AppEnums.traderRequestToWire(traderRequestType));
        putString(codePair.code.code);
        putInt(codePair.market.toCode());
        putInt(flag ? 1 : 0);
        finishPacket();
    }

    public final void writeRequestName(final UpdateFileInfo info) throws UnsupportedEncodingException {
        // Returns without touching any state when info or its file name is missing or empty.
        if (info == null || info.fileName == null || info.fileName.length() == 0) return;
        protocol = ProtocolType.PRTC_DATA;
        subRequestType = 1;
        subStreamIndex = 1;
        // streamType is not set here, so requestId is built from whatever streamType or authType
        // holds from earlier calls.
        computeRequestId(0);
        resetBuffer();
        putInt(0);
        putInt(protocol.toCode());
        // The third and fourth ints come from the sub-request fields instead of a stream type and
        // request type: the IndexCodec value of 1 and the 0-based index 0, then a literal 1 before
        // the file name.
        putInt(0 + IndexCodec.toIndex(subRequestType));
        putInt(0 + subStreamIndex - 1);
        putInt(1);
        putString(info.fileName);
        finishPacket();
    }

    public final void writeRequestAccount(CodeMarketPair codePair) {
        protocol = ProtocolType.PRTC_DATA;
        streamType = DataSubType.SDT_REQUEST;
        traderRequestType = 17;
        computeRequestId(AppEnums.traderRequestToWire(traderRequestType));
        resetBuffer();
        putInt(0);
        putInt(protocol.toCode());
        putInt(streamType.toCode());
        putInt(AppEnums.traderRequestToWire(traderRequestType));
        // A literal 1 precedes requestId, and the instrument goes by its numeric codeId whatever
        // useStringCodes says.
        putInt(1);
        putInt(requestId);
        putInt(codePair.code.codeId);
        putInt(codePair.market.toCode());
        finishPacket();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site and the cast is erased, so the
        // original exception leaves as is. The RuntimeException return type lets callers write
        // throw sneakyThrow(e) so the compiler sees the path end; nothing is ever returned.
        throw (T) thrown;
    }

    // The names the screens call the trader requests above by.

    /** Deposit request (writeTradeRecord): amount, depositor name, memo, bank, account, owner. */
    public final void buildDepositRequest(long amount, String name, String memo, String bank, String account, String owner) {
        writeTradeRecord(amount, name, memo, bank, account, owner);
    }

    /** Withdrawal request (writeTradeRecordAlt): amount, memo, bank, account, owner. */
    public final void buildWithdrawRequest(long amount, String memo, String bank, String account, String owner) {
        writeTradeRecordAlt(amount, memo, bank, account, owner);
    }

    /** Trading history of one day, given as an Excel serial date (writeRequestAmount). */
    public final void setTradingHistoryRequest(BigDecimal date, boolean contractOnly) {
        // date is sent as both bounds of the range.
        writeRequestAmount(date, contractOnly);
    }

    /** Banking history of a range; type 1 deposit, 2 withdrawal, 3 all (writeRequestDecimalsWithType). */
    public final void setBankingHistoryRequest(BigDecimal from, BigDecimal to, int type) {
        // Deposit, withdrawal and all go out as 0, 1 and 2, and type 0 throws once both doubles
        // are written.
        writeRequestDecimalsWithType(from, to, type);
    }

    /** The account's API info (writeRequestEmpty). */
    public final void setApiInfoRequest() {
        writeRequestEmpty();
    }

    /** Password change (writeRequestPair). */
    public final void changePassword(String current, String changed) {
        writeRequestPair(current, changed);
    }

    /** Overnight holding on or off (writeRequestFlag). */
    public final void setOvernight(boolean on) {
        writeRequestFlag(on);
    }

    /** Mileage to balance (writeRequestLong). */
    public final void requestMileageExchange(long amount) {
        writeRequestLong(amount);
    }

    /** Leverage 1 : leverage (writeRequestValue). */
    public final void changeLeverage(int leverage) {
        // leverage is sent as is, as one int after requestId.
        writeRequestValue(leverage);
    }

    /** Investing event: 1 join, 0 not (writeRequestCode). */
    public final void setJoinType(int joinType) {
        // joinType goes out unchanged as one int after requestId.
        writeRequestCode(joinType);
    }
}

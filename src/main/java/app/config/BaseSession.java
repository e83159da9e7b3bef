package app.config;

import java.io.UnsupportedEncodingException;

import app.protocol.PacketReader;

/**
 * The logged-in client's account, as the client-info record carries it (sent with the login
 * result and again whenever it changes). Money is in won.
 */
public class BaseSession {
    public String clientId;
    public String clientName;
    // Grade label, e.g. "파트너" for partners
    public String clientLevel;
    // Wire code of the account type (ordinal); see AppEnums.accountTypeToWire
    public int accountType;
    public long balance;
    public long deposit;
    public long margin;
    public long profit;
    public long realizedProfit;
    // What may be withdrawn now
    public long availableAmount;
    public long creditLimit;
    public long creditUsed;
    public long commission;
    public long loanAmount;
    public int status;
    public String agentId;
    public String groupId;
    // Epoch seconds
    public long loginTime;
    public long expireTime;
    public String memo;
    // The client's own bank account, where withdrawals go
    public String bankName;
    public String bankAccount;
    public String bankOwner;
    public long mileage;
    // 1 while holding positions overnight is on
    public int overnight;
    // Leverage 1 : contractMultiplier; leverageStatus 0 means it can't be changed
    public int contractMultiplier;
    public int leverageStatus;
    // Name and id as the main screen shows them
    public String userInfo;

    /**
     * Reads the client-info record in this order: clientId, clientName, clientLevel, int
     * accountType, long balance, deposit, margin, profit, realizedProfit, availableAmount,
     * creditLimit, creditUsed, commission, loanAmount, int status, agentId, groupId, long
     * loginTime, expireTime, memo, bankName, bankAccount, bankOwner, long mileage, int overnight,
     * contractMultiplier, leverageStatus. A record cut short throws.
     */
    public final void readClientInfo(PacketReader reader) {
        // The read order has to match the record exactly; one field out of place shifts every
        // later one. If a read throws, the fields read before it keep their new values and
        // userInfo keeps its old one.
        this.clientId = text(reader);
        this.clientName = text(reader);
        this.clientLevel = text(reader);
        this.accountType = reader.readInt();
        this.balance = reader.readLong();
        this.deposit = reader.readLong();
        this.margin = reader.readLong();
        this.profit = reader.readLong();
        this.realizedProfit = reader.readLong();
        this.availableAmount = reader.readLong();
        this.creditLimit = reader.readLong();
        this.creditUsed = reader.readLong();
        this.commission = reader.readLong();
        this.loanAmount = reader.readLong();
        this.status = reader.readInt();
        this.agentId = text(reader);
        this.groupId = text(reader);
        this.loginTime = reader.readLong();
        this.expireTime = reader.readLong();
        this.memo = text(reader);
        this.bankName = text(reader);
        this.bankAccount = text(reader);
        this.bankOwner = text(reader);
        this.mileage = reader.readLong();
        this.overnight = reader.readInt();
        this.contractMultiplier = reader.readInt();
        this.leverageStatus = reader.readInt();
        // Built only after both are read, e.g. clientName "A" and clientId "a1" give "A(a1)".
        this.userInfo = this.clientName + "(" + this.clientId + ")";
    }

    /**
     * The checked encoding exception becomes an unchecked one, so readClientInfo declares nothing
     * and a failure still stops the read.
     */
    private static String text(PacketReader reader) {
        try {
            return reader.readString();
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

package com.netease.stat;

/**
 * The account statistics events are filed under: its name, user id and login type. Events are
 * grouped by account, so equal fields mean the same account.
 */
public class StatAccount {

    private final String account;
    private final String userId;
    private final int accountType;

    public StatAccount(String account, String userId, int accountType) {
        this.account = account;
        this.userId = userId;
        this.accountType = accountType;
    }

    public String getAccount() {
        return account;
    }

    public String getUserId() {
        return userId;
    }

    public int getAccountType() {
        return accountType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StatAccount)) {
            return false;
        }
        StatAccount other = (StatAccount) o;
        return accountType == other.accountType
                && (account == null ? other.account == null : account.equals(other.account))
                && (userId == null ? other.userId == null : userId.equals(other.userId));
    }

    @Override
    public int hashCode() {
        int h = account != null ? account.hashCode() : 0;
        h = 31 * h + (userId != null ? userId.hashCode() : 0);
        return 31 * h + accountType;
    }
}

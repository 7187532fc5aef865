package com.valrevio.kdtk.account;

/**
 * The signed-in user's account balance (fen) as the server last told it.
 */
public class UserAccount {

    private static final UserAccount INSTANCE = new UserAccount();

    private long balance;

    public static UserAccount getInstance() {
        return INSTANCE;
    }

    public synchronized long getBalance() {
        return balance;
    }

    public synchronized void updateBanlance(long balance) {
        this.balance = balance;
    }
}

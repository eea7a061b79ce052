package com.torletor.readdog.entity;

/**
 * Sign-in state: signdays in a row (today included), issign 1 when signed today.
 */
public class SignBookEntity {
    private int signdays;
    private int issign;

    public int getSigndays() {
        return signdays;
    }

    public int getIssign() {
        return issign;
    }
}

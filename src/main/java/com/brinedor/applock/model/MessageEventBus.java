package com.brinedor.applock.model;

/**
 * An EventBus message: who it is for, and what happened.
 */
public class MessageEventBus {
    public String receiveName;
    public int type;
}

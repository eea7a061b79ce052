package com.torletor.readdog.event;

/**
 * 事件基类
 */
public class Event {
}

package com.talrero.rtl.event;

public class BufferingQueue {
    public static class ShutdownException {}
}

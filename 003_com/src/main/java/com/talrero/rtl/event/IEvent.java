package com.talrero.rtl.event;

public interface IEvent {
    public static class Listeners {}
    public static class SynchronousListeners {}
    public static class QueueListeners {}
    public interface IListener {}
}

package com.talrero.rtl.event;

/**
 * Marks frequent events (such as reads) that are dropped instead of queued when no listener of
 * this server accepts them.
 */
public interface ISuppressibleEvent extends IEvent {
}

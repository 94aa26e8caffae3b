/*
 * An event type whose only added member returns its notification bean.
 */
package com.talrero.event;

import com.talrero.caf.event.ICAFEvent;

public interface ICAFNotificationEvent extends ICAFEvent
{
	ICAFNotificationBean getCafNotificationBean();
}

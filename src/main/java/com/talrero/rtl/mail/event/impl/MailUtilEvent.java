/*
 * Concrete IMailUtilEvent that adds no data or behaviour of its own beyond what Event provides.
 */
package com.talrero.rtl.mail.event.impl;

import com.talrero.rtl.event.Event;
import com.talrero.rtl.mail.event.IMailUtilEvent;

public class MailUtilEvent extends Event implements IMailUtilEvent
{
	private static final long serialVersionUID = -8589323628478702523L;

	public MailUtilEvent()
	{}
}

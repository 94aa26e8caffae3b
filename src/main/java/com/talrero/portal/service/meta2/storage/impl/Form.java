/*
 * A Thing with no added state, used for the "form" type and created by FormFactory.
 */
package com.talrero.portal.service.meta2.storage.impl;

import com.talrero.portal.service.meta2.storage.IForm;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.Thing;

public class Form extends Thing implements IForm {
	private static final long serialVersionUID = -6098649999279248277L;
	public Form() {}
	public Form(IThingID thingID) {
		super(thingID);
	}
}

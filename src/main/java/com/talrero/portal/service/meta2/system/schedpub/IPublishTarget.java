/*
 * View of one publish target, pairing a schedule ID with a topic thing ID and an alias name.
 */
package com.talrero.portal.service.meta2.system.schedpub;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IView;

public interface IPublishTarget extends IView {

	public abstract int getSchedID();

	public abstract IThingID getTopicID();

	public abstract String getAliasName();

}

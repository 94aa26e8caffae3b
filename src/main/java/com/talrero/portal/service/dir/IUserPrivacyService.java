package com.talrero.portal.service.dir;

import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IURI;

import java.util.List;

/**
 * Personal data handling: tells users when their personal attributes change or their account is
 * deleted.
 */
public interface IUserPrivacyService extends IComponentProvider
{
	/**
	 * ATTRIBUTES_UPDATED is for changed personal attributes, and DELETED is for a deleted account.
	 */
	public enum NotificationType
	{
		ATTRIBUTES_UPDATED, DELETED
	}

	public boolean isUserPrivacyEnabled();

	public void notifyUserPrivacyAttributesChanged(IURI userURI, String userEmail, NotificationType type);

	/**
	 * Names of the attributes treated as personal data.
	 */
	public List<String> getPersonalAttributeNames();
}

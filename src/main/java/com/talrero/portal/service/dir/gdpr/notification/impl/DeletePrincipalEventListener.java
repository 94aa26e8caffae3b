package com.talrero.portal.service.dir.gdpr.notification.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.event.dir.IDirPrincipalDeleteEvent;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.dir.IUserPrivacyService;
import com.talrero.portal.service.dir.gdpr.impl.GdprUtil;
import com.talrero.portal.service.dir.gdpr.notification.impl.UserEmailNotifier.TemplateParam;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.sql.DataManager;
import com.talrero.portal.service.sql.ISqlWorker;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listener for IDirPrincipalDeleteEvents.
 *
 * Responsible for updating comment entries and sending notification e-mails
 * about the entry being deleted ({@link UserEmailNotifier}).
 */
public class DeletePrincipalEventListener implements IDirPrincipalDeleteEvent.IListener
{
	/**
	 * Notifier is shared with the modify listener and supplied by UserPrivacyService.
	 */
	private static Logger LOGGER = LoggerFactory.getLogger(DeletePrincipalEventListener.class);

	private UserEmailNotifier notifier;

	/**
	 * Constructor.
	 *
	 * @param notifier Notifier used for e-mail sending.
	 */
	public DeletePrincipalEventListener(UserEmailNotifier notifier) {
		this.notifier = notifier;
	}

	/**
	 * Adds itself as observer for delete principal event.
	 */
	public void activate() {
		IDirPrincipalDeleteEvent.Listeners.add(this);
		LOGGER.info("Added GDPR IDirPrincipalDeleteEvent listener");
	}

	/**
	 * Removes itself as observer.
	 */
	public void deactivate() {
		IDirPrincipalDeleteEvent.Listeners.remove(this);
		LOGGER.info("Removed GDPR IDirPrincipalDeleteEvent listener");
	}

	/**
	 * IDirPrincipalDeleteEvent listener. Only responds to local events on "User" principals.
	 *
	 * On those events, it will update comments in the database and send notification e-mails.
	 */
	@Override
	public void onEvent(IDirPrincipalDeleteEvent ev)
	{
		if (!ev.isLocalEvent() || !GdprUtil.isUser(ev.getDeletedThingID()))
			return;

		try {
			String deletedUserID = DirectoryTools.getUID(ev.getPrincipalDN());
			// When a user deletes themselves the actor is the deleted user, whose UID is taken
			// from the DN because the principal can no longer be looked up.
			String deletingUserID =
				Objects.equals(ev.getUserID(), ev.getDeletedDirectoryPrincipalID())
				? deletedUserID
				: GdprUtil.getPrincipalUID(ev.getUserID());

			LOGGER.debug("Processing IDirPrincipalDeleteEvent for " + deletedUserID);

			// Comments are rewritten before mailing; a failure there is logged inside and does not
			// stop the e-mails.
			updateUserComments(ev.getDeletedThingID());

			Map<TemplateParam,Object> params = new HashMap<TemplateParam,Object>();
			params.put(TemplateParam.USERID, deletedUserID);
			params.put(TemplateParam.ACTORID, deletingUserID);
			params.put(TemplateParam.EMAIL, ev.getEmail());
			sendUserDeletedMail(params);

			// send copy to admin
			params.put(TemplateParam.EMAIL, GdprUtil.getAdministratorEmail());
			params.put(TemplateParam.ADMIN_COPY, null);
			sendUserDeletedMail(params);
		}
		catch (Exception ex) {
			LOGGER.warn("Could not process IDirPrincipalDeleteEvent", ex);
		}
	}

	/**
	 * Sends notification e-mail to a deleted user. Only if user has e-mail address.
	 *
	 * @param params Parameter map for e-mail template. Should contain the following:
	 * <ul>
	 * <li>{@link TemplateParam#USERID}: UID of deleted user.
	 * <li>{@link TemplateParam#ACTORID}: UID of administrator who
	 * executed the operation.
	 * <li>{@link TemplateParam#EMAIL}: E-mail address of deleted user.
	 * </ul>
	 */
	private void sendUserDeletedMail(Map<TemplateParam,Object> params)
	{
		// only notify user if there's email address
		if (!StringTools.isEmptyString(params.get(TemplateParam.EMAIL)))
			notifier.notifyUserPrivacyAttributesChanged(params, IUserPrivacyService.NotificationType.DELETED, true);
		else
			LOGGER.warn("Could not send e-mail regarding deletion of "
				+ params.get(TemplateParam.USERID) + " -> email address missing");
	}

	/**
	 * Updates name of a deleted user in comment entries to "deleted user".
	 * Identifies comments entries to be updated by TUID of deleted users...
	 *
	 * @param deletedUserID TUID of deleted user.
	 */
	private void updateUserComments(IThingID deletedUserID)
	{
		try (ISqlWorker worker = DataManager.createWorker()) {
			final String SP_NAME = "spCommentEntryUserDeleted";
			final String NEW_USER_NAME = "deleted user";

			Object[] params = { NEW_USER_NAME, deletedUserID.toString() };
			int updated = worker.executeUpdateProc(SP_NAME, params);
			LOGGER.info("Updated comment records: " + updated);
		}
		catch (Exception ex) {
			LOGGER.warn("Comments update failed", ex);
		}
	}
}

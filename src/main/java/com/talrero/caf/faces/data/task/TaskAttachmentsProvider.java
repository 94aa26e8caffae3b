/*
 * Lists, adds, replaces and deletes the content items in a task's attachments container, acting as
 * a configured user or as the current one. Every operation first turns the reference given to
 * setContainerID into a task thing ID and asks the task mechanics for the attachments container;
 * this is redone on each call and nothing is cached. An upload becomes a property map of its file
 * name and a PortalFileBean over its stream, decoded from base64 when asked. Listed children
 * become final-field TaskAttachmentItem values read from their views, and their content is fetched
 * only when their stream is requested.
 */
package com.talrero.caf.faces.data.task;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.data.attachments.IAttachmentItem;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.biz.task.impl.TaskServiceProvider;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.mech.task.impl.TaskMechanics;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.obj.impl.PortalFileBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;

/**
 * The attachments of one task (the content items of its attachments container), for a user.
 * Set the task with setContainerID before use.
 */
public class TaskAttachmentsProvider {

	/** Key of the uploaded file in the properties of a new content item. */
	static final String NEW_DOC = "newDoc";

	/**
	 * Name handed to ContextFactory.acquireContext by getUserID; when null or empty,
	 * acquireContext(true) is called instead, with no name.
	 */
	protected String m_user;
	/**
	 * Unresolved task reference; getTaskID throws while it is null or empty, so every public
	 * method fails until setContainerID gives it a value.
	 */
	protected String m_containerID;

	/**
	 * @param user the acting user's name; null or empty for the current user
	 */
	public TaskAttachmentsProvider(String user) {
		m_user = user;
	}

	/**
	 * @param taskID the task's ID or URI
	 */
	public void setContainerID(String taskID) {
		m_containerID = taskID;
	}

	public List<IAttachmentItem> listAttachments() throws PortalException {
		IThingID containerID = getContainerID();
		// Every child of the container is listed, each as an item marked both deletable and
		// updatable, with no per-item check here.
		IThingIDList children = getContainerMechanics(containerID).listChildren(containerID);
		List<IAttachmentItem> result = new ArrayList<IAttachmentItem>(children.size());
		for (int i = 0; i < children.size(); i++) {
			result.add(createItem(children.getThingID(i), true, true));
		}
		return result;
	}

	/**
	 * @param encoding how the item's content is encoded: "base64", or empty for raw
	 */
	public void addAttachment(FileItem item, String encoding) throws PortalException {
		IThingID containerID = getContainerID();
		// Duplicate names are refused by asking the container for a primary child with the
		// upload's name; the container mechanics is looked up again for the createChild call
		// below.
		if (getContainerMechanics(containerID).getPrimaryChild(containerID, item.getName()) != null) {
			throw new PortalException("An attachment named '" + item.getName() + "' already exists");
		}
		// The new child is created with the "content" XType, the acting user from getUserID, and
		// the name and file bean from createFileProperties.
		getContainerMechanics(containerID).createChild(containerID, getUserID(), getContentXTypeID(), createFileProperties(item, encoding));
	}

	public void updateAttachment(String attachmentID, FileItem item, String encoding) throws PortalException {
		// getAttachment checks the ID against this task's container first, so an item of another
		// task throws instead of being overwritten; the same check guards removeAttachment.
		IThingID attachment = getAttachment(attachmentID);
		IBasicMechanics bm = (IBasicMechanics) getMechanicsManager().getMechanics(attachment);
		bm.updateProperties(attachment, getUserID(), createFileProperties(item, encoding));
	}

	public void removeAttachment(String attachmentID) throws PortalException {
		IThingID attachment = getAttachment(attachmentID);
		IBasicMechanics bm = (IBasicMechanics) getMechanicsManager().getMechanics(attachment);
		bm.delete(attachment);
	}

	protected IThingID getTaskID() throws PortalException {
		if (StringTools.isEmpty(m_containerID)) {
			throw new PortalException("No task set on the provider");
		}
		return TaskHelper.getThingID(TaskServiceProvider.getURI(m_containerID));
	}

	protected IThingID getContainerID() throws PortalException {
		// The task mechanics are looked up by the name "task" rather than by a thing ID, and the
		// cast expects the manager to return a TaskMechanics.
		TaskMechanics tm = (TaskMechanics) getMechanicsManager().getMechanics("task");
		return tm.getAttachmentsContainerID(getTaskID());
	}

	/**
	 * Resolves an attachment ID, refusing items that are not in this task's attachments.
	 */
	protected IThingID getAttachment(String attachmentID) throws PortalException {
		// Each child thing ID is compared by equals with this acquired URI; an empty container or
		// no match ends in the exception below, which names the unresolved task reference.
		IURI uri = PortalSystem.getPortalSystem().acquireURI(attachmentID);
		IThingID containerID = getContainerID();
		IThingIDList children = getContainerMechanics(containerID).listChildren(containerID);
		for (int i = 0; i < children.size(); i++) {
			if (children.getThingID(i).equals(uri)) {
				return children.getThingID(i);
			}
		}
		throw new PortalException("Attachment " + attachmentID + " does not belong to task " + m_containerID);
	}

	protected IThingID getUserID() throws PortalException {
		if (StringTools.isEmpty(m_user)) {
			return ContextFactory.acquireContext(true).getUserID();
		}
		return ContextFactory.acquireContext(m_user).getUserID();
	}

	protected Map<String, Object> createFileProperties(FileItem item, String encoding) throws PortalException {
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("name", item.getName());
		try {
			// The stream is passed to the bean unread. With encoding "base64" in any letter case
			// it is wrapped in a MIME decoder, which skips line breaks and other characters
			// outside the base64 alphabet, so wrapped base64 lines are stored decoded; any other
			// value, null included, stores the bytes as they are.
			InputStream in = item.getInputStream();
			if ("base64".equalsIgnoreCase(encoding)) {
				in = java.util.Base64.getMimeDecoder().wrap(in);
			}
			props.put(NEW_DOC, new PortalFileBean(NEW_DOC, in, item.getName(), item.getContentType(), false));
		} catch (IOException e) {
			// An IOException from opening the upload is rethrown as a PortalException, the only
			// checked exception callers see.
			throw new PortalException(e);
		}
		return props;
	}

	/**
	 * An attachment item of a content item, read from its view.
	 */
	protected static IAttachmentItem createItem(IThingID itemID, boolean deletable, boolean updatable) throws PortalException {
		IViewableMechanics vm = (IViewableMechanics) getMechanicsManager().getMechanics(itemID);
		IView view = vm.view(itemID);
		// Length and date are read as plain objects: a length that is not a Number becomes -1 and
		// a date that is not a Date becomes null, so a length stored as the String "512" also
		// yields -1.
		Object length = view.getProperty("contentLength");
		Object modified = view.getProperty("lastModifiedDate");
		return new TaskAttachmentItem(itemID,
				(String) view.getProperty(IView.PROP_NAME),
				(String) view.getProperty("mimeType"),
				length instanceof Number ? ((Number) length).longValue() : -1L,
				modified instanceof Date ? (Date) modified : null,
				deletable, updatable);
	}

	protected static IMechanicsManager getMechanicsManager() {
		return PortalSystem.getComponentProvider(IMechanicsManager.class);
	}

	protected static IContainerMechanics getContainerMechanics(IThingID containerID) throws PortalException {
		return (IContainerMechanics) getMechanicsManager().getMechanics(containerID);
	}

	protected static int getContentXTypeID() throws PortalException {
		com.talrero.portal.service.meta2.IMetaManager mm = PortalSystem
				.getComponentProvider(com.talrero.portal.service.meta2.IMetaManager.class);
		return mm.getDefaultContext().getXTypeService().getXTypeID("content");
	}

	/**
	 * A task attachment: a content item; its content is read when asked for.
	 */
	public static class TaskAttachmentItem implements IAttachmentItem {

		private final IThingID m_itemID;
		private final String m_name;
		private final String m_contentType;
		private final long m_contentLength;
		private final Date m_lastModifiedDate;
		private final boolean m_deletable;
		private final boolean m_updatable;

		public TaskAttachmentItem(IThingID itemID, String name, String contentType, long contentLength, Date lastModifiedDate,
				boolean deletable, boolean updatable) {
			m_itemID = itemID;
			m_name = name;
			m_contentType = contentType;
			m_contentLength = contentLength;
			m_lastModifiedDate = lastModifiedDate;
			m_deletable = deletable;
			m_updatable = updatable;
		}

		public String getId() {
			return m_itemID.toString();
		}

		public String getName() {
			return m_name;
		}

		public String getFileName() {
			return m_name;
		}

		public String getContentType() {
			return m_contentType;
		}

		public long getContentLength() {
			return m_contentLength;
		}

		public Date getLastModifiedDate() {
			return m_lastModifiedDate;
		}

		/**
		 * The portal link that downloads the content: the item's URI.
		 */
		public String getDownloadLink() {
			return m_itemID.toString();
		}

		public String getIconUrl() {
			return null;
		}

		public boolean isDeletable() {
			return m_deletable;
		}

		public boolean isUpdatable() {
			return m_updatable;
		}

		public InputStream getInputStream() throws IOException {
			try {
				IBasicMechanics bm = (IBasicMechanics) getMechanicsManager().getMechanics(m_itemID);
				// Content is fetched through the basic mechanics on each call, so the item holds
				// no content itself; a PortalException is wrapped so the method can declare only
				// IOException.
				return bm.getContent(m_itemID);
			} catch (PortalException e) {
				throw new IOException(e.getMessage(), e);
			}
		}
	}
}

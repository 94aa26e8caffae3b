/*
 * Lists, creates, edits and deletes the comment items in a task's comments container, acting as a
 * configured user or as the current one. Each call resolves the reference given to setContainerID
 * to the comments container through the task mechanics, and edit and delete accept only IDs found
 * among that container's children. A comment is made in two steps: an empty child with a generated
 * name, then one updateProperties call carrying the text, HTML flag, new-comment marker and any
 * files. Reading builds a TaskCommentEntry per child from its view, turning the comment's own
 * children into attachment items through TaskAttachmentsProvider.createItem.
 */
package com.talrero.caf.faces.data.task;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.data.attachments.IAttachmentItem;
import com.talrero.caf.faces.data.comments.ICommentEntry;
import com.talrero.caf.faces.data.comments.ICommentsListProvider;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.biz.task.impl.TaskServiceProvider;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.comments.impl.CommentsEntryMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.mech.task.impl.TaskMechanics;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.fileupload.FileItem;

/**
 * The comments of one task (the comment items of its comments container), for a user. Comments
 * are written through the task comment mechanics, which also audit the change on the task. Set
 * the task with setContainerID before use.
 */
public class TaskCommentsListProvider implements ICommentsListProvider {

	/** Property that marks the update of a just created comment (see TaskCommentsEntryMechanics). */
	static final String PROPERTY_NEW_COMMENT = "_newComment";

	/**
	 * Name given to ContextFactory by getUserID; the no-argument constructor leaves it null, which
	 * makes getUserID call acquireContext(true) instead.
	 */
	protected String m_user;
	/**
	 * Unresolved task reference; getContainerID throws while it is null or empty, so every
	 * operation fails until setContainerID is called.
	 */
	protected String m_containerID;

	public TaskCommentsListProvider() {
	}

	/**
	 * @param user the acting user's name; null or empty for the current user
	 */
	public TaskCommentsListProvider(String user) {
		m_user = user;
	}

	/**
	 * @param containerID the task's ID or URI
	 */
	public void setContainerID(String containerID) {
		m_containerID = containerID;
	}

	/**
	 * @return the comments, oldest first
	 */
	public ICommentEntry[] getCommentsList() throws PortalException {
		IThingID containerID = getContainerID();
		IThingIDList children = getContainerMechanics(containerID).listChildren(containerID);
		// One entry per child, in the order listChildren returns them; each entry costs a view and
		// a listing of the comment's own files.
		ICommentEntry[] result = new ICommentEntry[children.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = createEntry(children.getThingID(i));
		}
		return result;
	}

	/**
	 * @param html whether the text is HTML (it is then made script safe)
	 * @param attachments files to attach to the comment; may be null
	 * @return the new comment's ID
	 */
	public String addComment(String text, boolean html, List<FileItem> attachments) throws PortalException {
		IThingID containerID = getContainerID();
		IThingID userID = getUserID();
		Map<String, Object> createProps = new HashMap<String, Object>();
		// Created under a random name such as "comment-" plus a UUID string, so the name does not
		// depend on the text, which is only set by the update below.
		createProps.put("name", "comment-" + UUID.randomUUID());
		IThingID commentID = getContainerMechanics(containerID).createChild(containerID, userID, getCommentXTypeID(), createProps);

		Map<String, Object> props = new HashMap<String, Object>();
		props.put(CommentsEntryMechanics.PROPERTY_TEXT, text);
		props.put(CommentsEntryMechanics.PROPERTY_HTML_TEXT, Boolean.valueOf(html));
		// The marker tells this update apart from a later edit through updateComment, which does
		// not set it.
		props.put(PROPERTY_NEW_COMMENT, Boolean.TRUE);
		// A null list leaves the attachments property out of the map rather than putting null.
		if (attachments != null) {
			props.put(CommentsEntryMechanics.PROPERTY_ATTACHMENTS_UPDATE, attachments);
		}
		getBasicMechanics(commentID).updateProperties(commentID, userID, props);
		return commentID.toString();
	}

	/**
	 * @param attachments files to add to the comment, replacing those of the same name; may be null
	 * @param attachmentsToDelete names of attachments to remove; may be null
	 */
	public void updateComment(String commentID, String text, List<FileItem> attachments, List<String> attachmentsToDelete)
			throws PortalException {
		IThingID comment = getComment(commentID);
		Map<String, Object> props = new HashMap<String, Object>();
		// The text is written even when null, and the HTML flag is not sent on edit, so
		// updateComment cannot switch a comment between plain and HTML.
		props.put(CommentsEntryMechanics.PROPERTY_TEXT, text);
		if (attachments != null) {
			props.put(CommentsEntryMechanics.PROPERTY_ATTACHMENTS_UPDATE, attachments);
		}
		if (attachmentsToDelete != null) {
			props.put(CommentsEntryMechanics.PROPERTY_ATTACHMENTS_DELETE, attachmentsToDelete);
		}
		// The acting user is resolved only after getComment has checked that the comment belongs
		// to this task.
		getBasicMechanics(comment).updateProperties(comment, getUserID(), props);
	}

	public void deleteComment(String commentID) throws PortalException {
		IThingID comment = getComment(commentID);
		getBasicMechanics(comment).delete(comment);
	}

	protected IThingID getContainerID() throws PortalException {
		if (StringTools.isEmpty(m_containerID)) {
			throw new PortalException("No task set on the comments provider");
		}
		// The reference goes through TaskServiceProvider.getURI and TaskHelper.getThingID, and the
		// task mechanics, looked up by the name "task", give the comments container.
		IThingID taskID = TaskHelper.getThingID(TaskServiceProvider.getURI(m_containerID));
		TaskMechanics tm = (TaskMechanics) getMechanicsManager().getMechanics("task");
		return tm.getCommentsContainerID(taskID);
	}

	/**
	 * Resolves a comment ID, refusing items that are not comments of this task.
	 */
	protected IThingID getComment(String commentID) throws PortalException {
		// Each child thing ID is compared by equals with the acquired URI; an empty container or
		// no match throws, so updateComment and deleteComment do not reach items of another task.
		IURI uri = PortalSystem.getPortalSystem().acquireURI(commentID);
		IThingID containerID = getContainerID();
		IThingIDList children = getContainerMechanics(containerID).listChildren(containerID);
		for (int i = 0; i < children.size(); i++) {
			if (children.getThingID(i).equals(uri)) {
				return children.getThingID(i);
			}
		}
		throw new PortalException("Comment " + commentID + " does not belong to task " + m_containerID);
	}

	protected IThingID getUserID() throws PortalException {
		if (StringTools.isEmpty(m_user)) {
			return ContextFactory.acquireContext(true).getUserID();
		}
		return ContextFactory.acquireContext(m_user).getUserID();
	}

	protected ICommentEntry createEntry(IThingID commentID) throws PortalException {
		IView view = ((IViewableMechanics) getMechanicsManager().getMechanics(commentID)).view(commentID);
		String text = (String) view.getProperty(CommentsEntryMechanics.PROPERTY_TEXT);
		Object html = view.getProperty(CommentsEntryMechanics.PROPERTY_HTML_TEXT);
		// The flag may be stored as a Boolean or a String; parsing its string form accepts both,
		// so Boolean.TRUE or "TRUE" give true while null or "yes" give false.
		boolean isHtml = html != null && Boolean.parseBoolean(html.toString());
		Object modified = view.getProperty("lastModifiedDate");

		// A comment's files are the comment item's own children, so its ID is used as the
		// container; each becomes an attachment marked deletable and updatable.
		IThingIDList files = getContainerMechanics(commentID).listChildren(commentID);
		IAttachmentItem[] attachments = new IAttachmentItem[files.size()];
		for (int i = 0; i < attachments.length; i++) {
			attachments[i] = TaskAttachmentsProvider.createItem(files.getThingID(i), true, true);
		}
		// Display text is the stored text unchanged when it is HTML and the escaped form
		// otherwise, while getText keeps the raw value either way.
		return new TaskCommentEntry(commentID.toString(), text, isHtml ? text : toDisplayText(text),
				(String) view.getProperty(CommentsEntryMechanics.PROPERTY_USER_ID),
				(String) view.getProperty(CommentsEntryMechanics.PROPERTY_USER_DISPLAY_NAME),
				modified instanceof Date ? (Date) modified : null, attachments);
	}

	/**
	 * Plain text as HTML: markup characters escaped, line breaks kept.
	 */
	protected static String toDisplayText(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Worked case: "a<b\r\nc" becomes "a&lt;b<br/>c", since the CR is dropped and the LF
			// becomes a break; single quotes pass through unescaped.
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\n': sb.append("<br/>"); break;
				case '\r': break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	protected static IMechanicsManager getMechanicsManager() {
		return PortalSystem.getComponentProvider(IMechanicsManager.class);
	}

	protected static IContainerMechanics getContainerMechanics(IThingID containerID) throws PortalException {
		return (IContainerMechanics) getMechanicsManager().getMechanics(containerID);
	}

	protected static IBasicMechanics getBasicMechanics(IThingID thingID) throws PortalException {
		return (IBasicMechanics) getMechanicsManager().getMechanics(thingID);
	}

	protected static int getCommentXTypeID() throws PortalException {
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		// Looked up by the comment DBO name in the default meta context on each addComment, not
		// cached.
		return mm.getDefaultContext().getXTypeService().getXTypeID(CommentsEntryMechanics.COMMENT_DBO_NAME);
	}

	/**
	 * One task comment.
	 */
	public static class TaskCommentEntry implements ICommentEntry {

		/**
		 * Fields are set once from the view in createEntry and not refreshed afterwards.
		 */
		private final String m_id;
		private final String m_text;
		private final String m_displayText;
		private final String m_userID;
		private final String m_userDisplayName;
		private final Date m_timestamp;
		private final IAttachmentItem[] m_attachments;

		public TaskCommentEntry(String id, String text, String displayText, String userID, String userDisplayName,
				Date timestamp, IAttachmentItem[] attachments) {
			m_id = id;
			m_text = text;
			m_displayText = displayText;
			m_userID = userID;
			m_userDisplayName = userDisplayName;
			m_timestamp = timestamp;
			m_attachments = attachments;
		}

		public String getID() {
			return m_id;
		}

		public String getText() {
			return m_text;
		}

		public String getDisplayText() {
			return m_displayText;
		}

		public String getUserID() {
			return m_userID;
		}

		public String getUserDisplayName() {
			return m_userDisplayName;
		}

		public Date getTimestamp() {
			return m_timestamp;
		}

		public IAttachmentItem[] getAttachments() {
			return m_attachments;
		}
	}
}

package com.talrero.portal.mech.comments.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContentMechanics;
import com.talrero.portal.mech.storage.impl.ContainerMechanics;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IXTypeService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.markup.html.parser.ScriptSafeHTMLSerializer;
import com.talrero.rtl.util.obj.DifferenceMap;
import com.talrero.rtl.util.obj.IPortalFileBean;
import com.talrero.rtl.util.obj.impl.PortalFileBean;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends portal basic container mechanics with default fields typical for a Comments entry.
 */
public class CommentsEntryMechanics extends ContainerMechanics {
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * The name of the DBO used for comments. 
	 */
	public static final String COMMENT_DBO_NAME					= "wm_xt_comment_entry";

	/**
	 * The name for the folder where the comments are stored.
	 */
	public static final String COMMENTS_FOLDER_NAME				= "_comments_folder";

	/**
	 * Comment entry DBO property flagging whether the comment text is HTML.
	 */
	public static final String PROPERTY_HTML_TEXT 				= "htmlText";

	/**
	 * Comment entry DBO property containing the comment text.
	 */
	public static final String PROPERTY_TEXT 					= "text";

	/**
	 * Comment entry DBO property containing the user's id (thingid).
	 */
	public static final String PROPERTY_USER_ID             	= "userID";

	/**
	 * Comment entry DBO property containing the user's display name (short name).
	 */
	public static final String PROPERTY_USER_DISPLAY_NAME   	= "userDisplayName";

	/**
	 * Comment entry DBO property containing a multi value list (of file inputs) of attachments to add to the comment.
	 */
	public static final String PROPERTY_ATTACHMENTS_UPDATE  	= "_update_attachments";

	/**
	 * Comment entry DBO property containing a multi value list (of file names) of attachments to remove from the comment.
	 */
	public static final String PROPERTY_ATTACHMENTS_DELETE  	= "_delete_attachments";
	
	/**
	 * XTypeID for the content xtype
	 */
	protected int contentXTypeID = Integer.MIN_VALUE;

	@Reference(
			target = "(name=default)"
	)
	protected void bindMetaContext(IMetaContext metaCtx) {
		if(logger.isTraceEnabled()) {
			logger.trace("Bound IMetaContext");
		}
		// The content xtype ID is cached when the meta context is bound. Until then it keeps the
		// Integer.MIN_VALUE marker, which getContentXTypeID checks for.
		contentXTypeID = metaCtx.getXTypeService().getXTypeID("content");
	}
	
	public CommentsEntryMechanics() {
		super();
	}

	/**
	 * Updates a comment entry, filling in the text, user id and user display name and
	 * applying attachment deletions and updates. Items handled by other mechanics
	 * are delegated to those mechanics.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public DifferenceMap updateProperties(
			IThingID itemID, 
			IThingID userID, 
			Map<String, ? extends Object> propMap, Locale locale) 
				throws PortalException 
	{
		// check that we are trying to work on the comment object and not on something else (like an attachment)
		IBasicMechanics bm = (IBasicMechanics)getManager().getMechanics(itemID);
		// Updates aimed at a child item, such as an attachment, go to that item's own mechanics.
		// The comment defaults and attachment handling below are then skipped.
		if (bm != this) {
			// not an operation on the comment, let the item's own mechanics handle it
			return bm.updateProperties(itemID, userID, propMap, locale);
		}
		return updateImpl(itemID, userID, (Map<String,Object>)propMap, locale);
	}

	protected DifferenceMap updateImpl(
			IThingID itemID, 
			IThingID userID, 
			Map<String,Object> properties, Locale locale) throws PortalException 
	{
		try {
			// the commands hand in read-only maps
			properties = new HashMap<String,Object>(properties);
			// -- Add data specific to the comment that are not available in the calling request
			// if the text is flagged as HTML, make it script safe
			Object htmlText = properties.get(PROPERTY_HTML_TEXT);
			String text = (String) properties.get(PROPERTY_TEXT);
			// The text is made script safe only when the HTML flag parses as true. A missing or
			// unparsable flag counts as false, and the text is stored as given.
			if (null != htmlText && StringTools.parseBooleanDef(htmlText.toString(), false)) {
				text = ScriptSafeHTMLSerializer.processHTML(text);
			}// else we assume the html tags have been escaped
			properties.put(PROPERTY_TEXT, text);
			// The user ID and display name are always overwritten from the acting user, replacing
			// any values the client sent.
			properties.put(PROPERTY_USER_ID, userID.toString());
			properties.put(PROPERTY_USER_DISPLAY_NAME, getDisplayName(userID));

			// The comment's own properties are saved before attachments are changed. If an
			// attachment step fails, the property update has already happened.
			DifferenceMap result = super.updateProperties(itemID, userID, properties, locale);

			@SuppressWarnings("unchecked")
			List<String> deleteAttach = (List<String>) properties.get(PROPERTY_ATTACHMENTS_DELETE);
			// Deletions run before updates, so a name that is both deleted and uploaded ends up as
			// a freshly created child.
			deleteAttachments(itemID, deleteAttach);

			@SuppressWarnings("unchecked")
			List<FileItem> updateAttach = (List<FileItem>) properties.get(PROPERTY_ATTACHMENTS_UPDATE);
			updateAttachments(itemID, userID, updateAttach, locale);
			return result;
		} catch (Exception e) {
			// Every failure, including checked exceptions from the attachment steps, reaches
			// callers as a PortalException.
			throw PortalException.reuseOrWrapException(e);
		}
	}
	
	protected void deleteAttachments(IThingID itemID, List<String> attachmentNames) throws Exception {
		// A missing list means no attachments are removed.
		if (null == attachmentNames) {
			return;
		}
		
		for (String fileName : attachmentNames) {
			IThingID fileThingID = getPrimaryChild(itemID, fileName);
			// Names with no matching child are skipped silently.
			if (null != fileThingID) {
				IBasicMechanics bm = (IBasicMechanics)getManager().getMechanics(fileThingID);
				bm.destroy(fileThingID);
			}
		}
		
	}
	
	protected void updateAttachments(IThingID itemID, IThingID userID, List<FileItem> attachments, Locale locale) throws Exception {
		if (null == attachments) {
			return;
		}

		for (FileItem fileItem : attachments) {
			// The upload is wrapped under the "newDoc" key, the same key that is put into props
			// below.
			IPortalFileBean portalFileBean = new PortalFileBean("newDoc", fileItem.getInputStream(), fileItem.getName(), fileItem.getContentType(), false);
			Map<String, Object> props = new HashMap<String, Object>();
			props.put("name", fileItem.getName());
			props.put("newDoc", portalFileBean);
			
			IThingID fileThingID = getPrimaryChild(itemID, fileItem.getName());
			// An existing child with the same file name has its content replaced. Otherwise a new
			// content child is created, so uploads match children by file name.
			if (null != fileThingID) {
				IContentMechanics cm = (IContentMechanics)getManager().getMechanics(fileThingID);
				cm.updateProperties(fileThingID, userID, props, locale);				
			} else {
				createChild(itemID, userID, getContentXTypeID(), props);
			}
		}
	}
	
	protected String getDisplayName(IURI userID) throws PortalException {
		IDirSystem ds = PortalSystem.getComponentProvider(IDirSystem.class);
		// This assumes the user resolves to a principal; the result is used without a null check.
		IDirPrincipal p = (IDirPrincipal) ds.lookup(userID);
		IViewableMechanics vm = (IViewableMechanics)getManager().getMechanics(p.getDirectoryURI());
		return vm.getListProperty(p, "name");
	}
	
	private int getContentXTypeID() {
		IXTypeService xtypeService = null;
		// not yet bound: look the content xtype up through the default meta context
		if (Integer.MIN_VALUE == contentXTypeID && 0 != contentXTypeID) {
			IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
			IMetaContext metaContext = mm.getDefaultContext();
			xtypeService = metaContext.getXTypeService();
			contentXTypeID = xtypeService.getXTypeID("content");
		}
		return contentXTypeID;
	}
}

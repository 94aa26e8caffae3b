/*
 * Declares the base contract that a storage mechanics offers for a thing type, extending the
 * clipboard and access mechanics. Access tests mostly come in pairs: canX returns a boolean, and
 * checkX returns void but declares PortalAccessException, so a refusal can propagate as an
 * exception. Each fire method publishes the outcome of a verb for an identity, usually as an int
 * result code. The rest covers reading, updating, deleting, creating, linking, ownership, and the
 * install, upgrade and uninstall hooks. Only saveXTypeConfProps and restoreXTypeConfProps have
 * bodies here, and both bodies are empty.
 */
package com.talrero.portal.mech.storage;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.clipboard.IClipboardMechanics;
import com.talrero.portal.service.content.IContentStore;
import com.talrero.portal.service.meta2.thing.INote;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.util.obj.DifferenceMap;
import com.talrero.rtl.util.obj.IPortalFileBean;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public interface IBasicMechanics extends IClipboardMechanics, IAccessMechanics {

	/**
	 * These String action names match the action parameter of canDoTitlebarAction.
	 */
	public static final String TITLEBAR_ACTION_SHOW_NORMAL = "show_normal";
	public static final String TITLEBAR_ACTION_SHOW_MINIMIZED = "show_minimized";
	public static final String TITLEBAR_ACTION_SHOW_MAXIMIZED = "show_maximized";
	public static final String TITLEBAR_ACTION_SHOW_ADD_TO_HOME = "show_add_to_home";
	public static final String TITLEBAR_ACTION_SHOW_DISPLAY_OPTIONS = "show_display_options";

	public static final String PROP_FILE_ENCODING = "fileEncoding";
	public static final String PROP_CUSTOM_FILE_ENCODING = "customFileEncoding";

	/*************************************************
	 * CAN verbs. 
	 ****/
	public boolean canViewContent(IThingID thing, IThingID user, Map<?, ?> properies)
			throws PortalException;

	/**
	 * Takes the same thing, user and property map as canViewContent, so the boolean and throwing
	 * forms can be asked the same question.
	 */
	public void checkViewContent(IThingID thing, IThingID user, Map<?, ?> properies)
			throws PortalException, PortalAccessException;

	/**
	 * @see #listContainers(IThingID)
	 */
	public boolean canListContainers(IThingID thing, IThingID user, Map<?, ?> properties)
			throws PortalException;

	public void checkListContainers(IThingID thing, IThingID user, Map<?, ?> properties)
			throws PortalException, PortalAccessException;

	/**
	 * @see #listNotes(IThingID, IThingID)
	 */
	public boolean canListNotes(IThingID thing, IThingID user, Map<?, ?> properties)
			throws PortalException;

	public void checkListNotes(IThingID thing, IThingID user, Map<?, ?> properties)
			throws PortalException, PortalAccessException;

	/**
	 * @see #listAccess(IThingID)
	 */
	public boolean canListAccess(IThingID thing, IThingID user, Map<?, ?> properties)
			throws PortalException;

	public void checkListAccess(IThingID thing, IThingID user, Map<?, ?> properties)
			throws PortalException, PortalAccessException;

	/**
	 * @see #getAuthentication(IThingID)
	 */
	public boolean canViewAuthentication(IThingID thing, IThingID user, Map<?, ?> properties)
			throws PortalException;

	public void checkViewAuthentication(IThingID thing, IThingID user, Map<?, ?> properties)
			throws PortalException, PortalAccessException;

	/**
	 * @see #create(IThingID, IThingID, int, Map)
	 */
	public boolean canCreate(IThingID folder, IThingID user) throws PortalException;

	/**
	 * The create guard takes only the folder and the user, not the int type or property map that
	 * create receives, so its answer cannot depend on what is being created.
	 */
	public void checkCreate(IThingID folder, IThingID user) throws PortalException,
			PortalAccessException;

	/**
	 * @see #updateContent(IThingID, IThingID, InputStream, String, boolean, String)
	 */
	public boolean canUpdateContent(IThingID thing, IThingID user) throws PortalException;

	/**
	 * This guard sees neither the stream, the file bean nor the versionable flag that
	 * updateContent takes, so it decides per thing and user only.
	 */
	public void checkUpdateContent(IThingID thing, IThingID user) throws PortalException,
			PortalAccessException;

	/**
	 * @see #updateProperties(IThingID, IThingID, Map)
	 */
	public boolean canUpdateProperties(IThingID thing, IThingID user) throws PortalException;

	public void checkUpdateProperties(IThingID thing, IThingID user) throws PortalException,
			PortalAccessException;

	/**
	 * @see #delete(IThingID)
	 */
	public boolean canDelete(IThingID thing, IThingID user) throws PortalException;

	/**
	 * delete itself takes only the thing, so the user enters only through this guard and through
	 * fireDeleteEvent.
	 */
	public void checkDelete(IThingID thing, IThingID user) throws PortalException,
			PortalAccessException;

	/**
	 * @see #addNote(IThingID, IThingID, String)
	 */
	public boolean canAddNote(IThingID thing, IThingID user) throws PortalException;

	public void checkAddNote(IThingID thing, IThingID user) throws PortalException,
			PortalAccessException;

	/**
	 * @see #removeNote(IThingID, IThingID, int)
	 */
	public boolean canRemoveNote(IThingID thing, IThingID user) throws PortalException;

	public void checkRemoveNote(IThingID thing, IThingID user) throws PortalException,
			PortalAccessException;

	/**
	 * @see #setOwner(IThingID, IThingID)
	 */
	public boolean canSetOwner(IThingID thing, IThingID user) throws PortalException;

	public void checkSetOwner(IThingID thing, IThingID user) throws PortalException,
			PortalAccessException;

	/**
	 * The access and authentication guards take a recurse flag, as setAuthentication does, so a
	 * recursive change can be judged apart from a change to the thing alone.
	 */
	public boolean canSetAccess(IThingID thing, IThingID identity, boolean recurse)
			throws PortalException;

	public void checkSetAccess(IThingID thing, IThingID identity, boolean recurse)
			throws PortalException, PortalAccessException;

	public boolean canRemoveAccess(IThingID thing, IThingID identity, boolean recurse)
			throws PortalException;

	public void checkRemoveAccess(IThingID thing, IThingID identity, boolean recurse)
			throws PortalException, PortalAccessException;

	/**
	 * @see #setAuthentication(IThingID, String, boolean)
	 */
	public boolean canSetAuthentication(IThingID thing, IThingID identity, boolean recurse)
			throws PortalException;

	public void checkSetAuthentication(IThingID thing, IThingID identity, boolean recurse)
			throws PortalException, PortalAccessException;

	/**
	 * @see #cloneRemote(IThingID, IThingID, IThingID, Map)
	 */

	public boolean canCloneRemote(IThingID thing, IThingID identity, IThingID container)
			throws PortalException;

	/**
	 * The cloneRemote guard receives the thing, the identity and the container, but not the mail
	 * info map that cloneRemote itself takes.
	 */
	public void checkCloneRemote(IThingID thing, IThingID identity, IThingID container)
			throws PortalException, PortalAccessException;

	/**
	 * @see #destroy(IThingID)
	 */
	public boolean canDestroy(IThingID thing, IThingID identity) throws PortalException;

	/**
	 * Like delete, destroy takes only the thing, so this guard is the only place the identity is
	 * weighed.
	 */
	public void checkDestroy(IThingID thing, IThingID identity) throws PortalException,
			PortalAccessException;

	/*************************************************
	 * FIRE events. 
	 ****/
	public void fireViewContentEvent(IThingID thing, IThingID identity, int result)
			throws PortalException;

	public void fireListContainersEvent(IThingID thing, IThingID identity, int result)
			throws PortalException;

	public void fireListNotesEvent(IThingID thing, IThingID identity, int result)
			throws PortalException;

	public void fireListAccessEvent(IThingID thing, IThingID identity, int result)
			throws PortalException;

	public void fireViewAuthenticationEvent(IThingID thing, IThingID identity, int result)
			throws PortalException;

	/**
	 * fireUpdateContentEvent and fireUpdatePropertiesEvent also carry a DifferenceMap. Because
	 * updateProperties returns one, its result can be passed straight to
	 * fireUpdatePropertiesEvent.
	 */
	public void fireUpdateContentEvent(IThingID thing, IThingID identity, int result,
			DifferenceMap differences) throws PortalException;

	/**
	 * fireCacheInvalidateEvent and fireInsoEvent take no result code, unlike the verb events
	 * around them.
	 */
	public void fireCacheInvalidateEvent(IThingID thing, IThingID identity) throws PortalException;

	public void fireInsoEvent(IThingID thing, IThingID identity) throws PortalException;

	public void fireUpdatePropertiesEvent(IThingID thing, IThingID identity, int result,
			DifferenceMap differences) throws PortalException;

	/**
	 * Both the delete and the purge event name a trash thing, but only the delete event carries a
	 * result code.
	 */
	public void fireDeleteEvent(IThingID thing, IThingID identity, IThingID trash, int result)
			throws PortalException;

	public void firePurgeEvent(IThingID thing, IThingID identity, IThingID trash)
			throws PortalException;

	public void fireAddNoteEvent(IThingID thing, IThingID identity, int result)
			throws PortalException;

	public void fireRemoveNoteEvent(IThingID thing, IThingID identity, int result)
			throws PortalException;

	/**
	 * The event carries both the old and the new owner, while setOwner returns nothing. The old
	 * owner therefore has to be read before setOwner runs.
	 */
	public void fireSetOwnerEvent(IThingID thing, IThingID identity, int result, IThingID oldOwner,
			IThingID newOwner) throws PortalException;

	/**
	 * The access events carry the list of IURI adaptions that the change touched, alongside the
	 * result code.
	 */
	public void fireSetAccessEvent(IThingID thing, IThingID identity, int result,
			List<? extends IURI> adaptions) throws PortalException;

	public void fireRemoveAcccesEvent(IThingID thing, IThingID identity, int result,
			List<? extends IURI> adaptions) throws PortalException;

	public void fireSetAuthenticationEvent(IThingID thing, IThingID identity, int result,
			String authentication) throws PortalException;

	/**
	 * These type predicates declare no PortalException. isReference takes an IView rather than an
	 * IThingID.
	 */
	public boolean isNormal(IThingID thing);

	public boolean isBaseType(IThingID thing);

	public boolean isContainer(IThingID thing);

	public boolean isVersionable(IThingID thing);

	public boolean isReference(IView thing);

	/*************************************************
	 * READ information.
	 ****/

	public InputStream getContent(IThingID thing) throws PortalException;

	/**
	 * Each read comes in two forms: without a version string, and with one that selects a stored
	 * version.
	 */
	public InputStream getContent(IThingID thing, String version) throws PortalException;

	public IContentStore getContentStore(IThingID thing) throws PortalException;

	public IContentStore getContentStore(IThingID thing, String version) throws PortalException;

	public IListView<IView> listContainers(IThingID thing) throws PortalException;

	public IListView<IView> listContainers(IThingID thing, IThingID container)
			throws PortalException;

	/**
	 * Notes are listed under a constraint thing. addNote stores a String memo for an identity, and
	 * removeNote addresses a note by an int id within the given thing.
	 */
	public IListView<INote> listNotes(IThingID identifier, IThingID constraint)
			throws PortalException;

	public void addNote(IThingID thing, IThingID identity, String memo) throws PortalException;

	public void removeNote(IThingID thing, IThingID identity, int id) throws PortalException;

	public IThingIDList getAncestors(IThingID identifier) throws PortalException;

	public IListView<IView> listAccess(IThingID thing) throws PortalException;

	public IListView<IView> listAccess(IThingID thing, IThingID identity) throws PortalException;

	public boolean isAnonymous(IThingID thing) throws PortalException;

	/**
	 * getAuthentication and setAuthentication exchange the same String form, which
	 * fireSetAuthenticationEvent also carries.
	 */
	public String getAuthentication(IThingID thing) throws PortalException;

	public void setAuthentication(IThingID thing, String authentication, boolean recurse)
			throws PortalException;

	/**
	 * Returns an int access value for an identifier and a role, with an extra property map passed
	 * through.
	 */
	public int getAccess(IThingID idenfifier, IThingID role, Map<?, ?> properties)
			throws PortalException;

	public IListView<IView> listDependants(IThingID thing) throws PortalException;

	/*************************************************
	 * UPDATE the resource.
	 ****/

	// TODO : combine both.
	// The boolean versionable indicates wether the state should be tracked in the versioning system.
	public void updateContent(IThingID thing, IThingID user, InputStream input, String descr,
			boolean versionable, String originalFileName) throws PortalException;

	/**
	 * This form takes an IPortalFileBean in place of the stream and description. Both forms keep
	 * the versionable flag and the original file name.
	 */
	public void updateContent(IThingID thing, IThingID user, boolean versionable, IPortalFileBean fileBean, String originalFileName)
			throws PortalException;

	/**
	 * @param properties Map<String, ? extends Object> of the properties to set.
	 * @return returns the difference between old values and new values.
	 */
	public DifferenceMap updateProperties(IThingID thing, IThingID user, Map<String, ? extends Object> properties)
			throws PortalException;

	/**
	 * Like create, updateProperties has a Locale overload that adds only the locale. Both forms
	 * return the DifferenceMap of changed values.
	 */
	public DifferenceMap updateProperties(IThingID thing, IThingID user, Map<String, ? extends Object> properties, Locale locale)
			throws PortalException;

	/*************************************************
	 * DELETE the resource.
	 ****/

	public void delete(IThingID thing) throws PortalException;

	/**
	 * delete, destroy and prepareForDeletion each take only the thing, with no user.
	 */
	public void destroy(IThingID thing) throws PortalException;

	public void prepareForDeletion(IThingID thing) throws PortalException;

	/*************************************************
	 * CREATE resource.
	 ****/

	public IThingID create(IThingID thing, IThingID user, int type,
			Map<String, ? extends Object> properties) throws PortalException;

	/**
	 * The thing type is passed as an int, and the Locale overload otherwise matches the plain
	 * form.
	 */
	public IThingID create(IThingID thing, IThingID user, int type,
			Map<String, ? extends Object> properties, Locale locale) throws PortalException;

	/*************************************************
	 * Link to the resource. 
	 ****/

	public IThingID copy(IThingID thing, IThingID user, IThingID container) throws PortalException;

	/**
	 * copy takes a user and returns the IThingID of the result, while move takes no user and
	 * returns nothing. Its other overload also sets a title.
	 */
	public void move(IThingID thing, IThingID container) throws PortalException;

	public void move(IThingID thing, IThingID container, String title)
			throws PortalException;

	/**
	 * References are added and removed per container, and relations per related thing and relation
	 * name.
	 */
	public void addReference(IThingID thing, IThingID container) throws PortalException;

	public void removeReference(IThingID thing, IThingID container) throws PortalException;

	public void addRelation(IThingID thing, IThingID relatedThing, String name)
			throws PortalException;

	public void removeRelation(IThingID thing, IThingID relatedThing, String name)
			throws PortalException;

	/**
	 * Both related-thing listings take int start and end bounds to select a slice. The
	 * getPrimaryRelated methods return a single thing for a name instead.
	 */
	public IThingIDList listRelatedChildren(IThingID thing, String name, int start, int end)
			throws PortalException;

	public IThingIDList listRelatedContainers(IThingID thing, String name, int start, int end)
			throws PortalException;

	public IThingID getPrimaryRelatedChild(IThingID thing, String name) throws PortalException;

	public IThingID getPrimaryRelatedContainer(IThingID thing, String name) throws PortalException;

	/*************************************************
	 * SET the owner.. 
	 ****/

	public void setOwner(IThingID thing, IThingID ownerId) throws PortalException;

	/*************************************************
	 * INSTALL, UPGRADE, UNINSTALL the mechanic.. 
	 ****/

	public void doAfterInstall(IThingID thing) throws PortalException;

	public void doBeforeUpgrade(IThingID thing) throws PortalException;

	/**
	 * The empty default body means an implementation that does not override it saves nothing;
	 * restoreXTypeConfProps below behaves the same way.
	 */
	public default void saveXTypeConfProps(IThingID itemID) throws PortalException {
	};

	public default void restoreXTypeConfProps(IThingID itemID) throws PortalException {
	};

	public void doAfterUpgrade(IThingID thing) throws PortalException;

	public boolean canUninstall(IThingID thing) throws PortalException;

	/**
	 * Unlike the other check methods, this one declares only PortalException.
	 */
	public void checkUninstall(IThingID thing) throws PortalException;

	// Counterpart to doAfterInstall()
	public void doBeforeUninstall(IThingID thing) throws PortalException;

	/*************************************************
	 * WORKFLOW stuff.. 
	 ****/

	@Deprecated
	public boolean isWorkflowEnabled(IThingID thing, IThingID user) throws PortalException;

	@Deprecated
	public long getTimeToLive() throws PortalException;

	@Deprecated
	public void setTimeToLive(long lifespan) throws PortalException;

	/*************************************************
	 * Undeletes all deleted items that are not yet destroyed.
	 * 
	 * @return list of ids
	 ****/
	public IThingIDList undeleteAllUndestroyed() throws PortalException;

	/**
	 * Takes an addTo list alongside the identifier, so dependencies can be gathered into a list
	 * the caller already holds. The result comes back as an IThingIDList.
	 */
	public abstract IThingIDList getDependencyList(IThingID identifier, IThingIDList addTo)
			throws PortalException;

	/**
	 * The clone goes to a target and a container, and a mail info map travels with it. The new
	 * IThingID is returned.
	 */
	public IThingID cloneRemote(IThingID identifier, IThingID target, IThingID container,
			Map<String, ?> mailInfoMap) throws PortalException;

	/**
	 * Has no throwing check twin and takes no user, only the thing and the action name.
	 */
	public boolean canDoTitlebarAction(IThingID thing, String action) throws PortalException;

	/*************************************************
	 * Generic verb stuff.
	 ****/

	public boolean canVerb(IURI identity, IURI role, String verb, Object conditions)
			throws PortalException;
}

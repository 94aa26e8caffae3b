/*
 * Declares operations on one thing, which some methods name by IThingID and others by IURI. Each
 * method takes the caller's IContext first and reports failure through BizException. The interface
 * extends IViewablePolicy, so an implementer must also supply those methods, and IContainerPolicy
 * builds its container operations on top of this one.
 */
package com.talrero.portal.bizPolicy.biz.meta;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.view.IViewablePolicy;
import com.talrero.portal.service.content.IContentStore;
import com.talrero.portal.service.meta2.thing.INote;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;

import java.util.List;
import java.util.Map;

public interface IBasicPolicy extends IViewablePolicy {

	public IListView<IView> listContainers(IContext context, IThingID id) throws BizException;

	public IListView<INote> listNotes(IContext context, IThingID id) throws BizException;

	public void addNote(IContext context, IThingID id, String text) throws BizException;

	/**
	 * Takes an int position rather than a note object, unlike addNote, which takes only the note
	 * text.
	 */
	public void removeNote(IContext context, IThingID id, int index) throws BizException;

	/**
	 * Accepts the things as an IThingIDList but returns a plain java.util List of IThingID.
	 */
	public List<IThingID> addToTopics(IContext context, IThingID thingID, IThingIDList thingIDs) throws BizException;

	public void moveThing(IContext context, IThingID source, IThingID target) throws BizException;

	/**
	 * Same as the three-argument moveThing plus a name for the moved thing.
	 */
	public void moveThing(IContext context, IThingID source, IThingID target, String name) throws BizException;

	public void setOwner(IContext context, IThingID source, IThingID target) throws BizException;

	/**
	 * Declared without public, which changes nothing because interface methods are always public
	 * and abstract. The wildcard value type lets callers pass a map with any value type, for
	 * example Map<String, String>.
	 */
	void updateProperties(IContext context, IURI thing, Map<String, ? extends Object> properties) throws BizException;

	public void delete(IContext context, IURI thing) throws BizException;

	/**
	 * delete and destroy have the same signature, so any difference between them lies only in the
	 * implementation.
	 */
	public void destroy(IContext context, IURI thing) throws BizException;

	public void deleteReference(IContext context, IURI thing, IURI reference) throws BizException;

	public void cutToClipboard(IContext context, IURI thing, IURI target, boolean rename) throws BizException;

	public void copyToClipboard(IContext context, IURI thing, IURI target, boolean rename) throws BizException;

	/**
	 * Takes only a target and no source, so it depends on an earlier cutToClipboard or
	 * copyToClipboard whose contents the implementation must keep between calls.
	 */
	public void pasteFromClipboard(IContext context, IURI target) throws BizException;

	public IContentStore getContent(IContext context, IURI thing, String requestor) throws BizException;

	/**
	 * properties is typed Map<String, Object> with no wildcard, so unlike updateProperties it will
	 * not accept a Map<String, String> without a cast.
	 */
	public IThingID cloneRemote(IContext context, IURI target, IURI thingID, Map<String, Object> properties) throws BizException;

	/**
	 * The user is typed Object, so this signature does not fix how a user is identified.
	 */
	public boolean canUser(IContext context, IURI thing, String right, Object user) throws BizException;

}

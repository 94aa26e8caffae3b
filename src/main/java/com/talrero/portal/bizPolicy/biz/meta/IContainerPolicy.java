/*
 * Adds operations on a container's children to the single-thing operations: listing, matching,
 * creating, copying and naming them. The interface inherits from both IBasicPolicy and
 * IViewableContainerPolicy, so an implementation must provide both sets of methods. Each
 * @Deprecated listChildren or matchChildren overload has a non-deprecated twin that drops one int
 * argument and takes an IRightSet instead.
 */
package com.talrero.portal.bizPolicy.biz.meta;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.view.IViewableContainerPolicy;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.ISelectedListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;

import java.util.Map;

public interface IContainerPolicy extends IBasicPolicy, IViewableContainerPolicy {

	/**
	 * The int rangeStart here sits where the next overload takes rights, so moving a call site to
	 * that overload means replacing this argument, not adding one.
	 */
	@Deprecated
	public IListView<? extends IView> listChildren(IContext context, IThingID container, String filter, int limit, int rangeStart, int flags, boolean ascending)
			throws BizException;

	/**
	 * A null literal in the rights position still picks this overload, because an int parameter
	 * cannot take null.
	 */
	IListView<? extends IView> listChildren(IContext context, IThingID container, String filter, int limit, IRightSet rights, int flags, boolean ascending)
			throws BizException;

	@Deprecated
	public IListView<? extends IView> listChildren(IContext context, IThingID container, String filter, int limit, int rangeStart, int flags, boolean ascending,
			boolean hidden) throws BizException;

	/**
	 * Same as the seven-argument form plus the hidden flag.
	 */
	IListView<? extends IView> listChildren(IContext context, IThingID container, String filter, int limit, IRightSet rights, int flags, boolean ascending,
			boolean hidden) throws BizException;

	@Deprecated
	IListView<? extends IView> listChildren(IContext context, IThingID container, String filter, int limit, int rangeStart, int flags, boolean ascending,
			boolean hidden, int depth) throws BizException;

	/**
	 * Same as the previous form plus an int depth after hidden.
	 */
	IListView<? extends IView> listChildren(IContext context, IThingID container, String filter, int limit, IRightSet rights, int flags, boolean ascending,
			boolean hidden, int depth) throws BizException;

	@Deprecated
	IListView<? extends IView> matchChildren(IContext context, IThingID container, String filter, int limit, int start, int flags) throws BizException;

	/**
	 * Here rights does not take the old slot: the deprecated form orders the arguments limit,
	 * start, flags, and this one orders them limit, flags, rights, so converting a call means
	 * reordering it.
	 */
	IListView<? extends IView> matchChildren(IContext context, IThingID container, String filter, int limit, int flags, IRightSet rights) throws BizException;

	@Deprecated
	IListView<? extends IView> matchChildren(IContext context, IThingID id, String matchString, IPagingCookie cookie, int typeFlags) throws BizException;

	/**
	 * Pages with an IPagingCookie, and the deprecated form's trailing int typeFlags becomes an
	 * IRightSet.
	 */
	IListView<? extends IView> matchChildren(IContext context, IThingID id, String matchString, IPagingCookie cookie, IRightSet rights) throws BizException;
	
	public IThingID createChild(IContext context, IThingID id, Map<String, ? extends Object> properties) throws BizException;

	public IThingID copy(IContext context, IURI thingID, IURI targetID) throws BizException;

	/**
	 * Same as the three-argument copy plus newTitle. Both forms take IURI for the source and
	 * target but return an IThingID.
	 */
	public IThingID copy(IContext context, IURI thingID, IURI targetID, String newTitle) throws BizException;

	public IThingID obtainOwnedFolder(IContext context, IThingID source, int type, String name, Map<String, ?> properties) throws BizException;

	/**
	 * The result is a boxed Integer and may be null, so unboxing it into an int would throw
	 * NullPointerException.
	 */
	Integer validatePublish(IContext context, IThingID source, String target, String mode) throws BizException;
	
	/**
	 * Return a unique name created by the named parent, based upon the 
	 * desired name.
	 * 
	 * A unique name is a name that doesn't create a collision in the 
	 * otherwise single-level namespace inherent in the parent container.
	 * 
	 * @param context The context
	 * @param parent The parent Id of the container
	 * @param desiredName The desired name 
	 * @return A unique name
	 * @throws BizException on error 
	 */
	public String createUniqueName(IContext context, IThingID parent, String desiredName) throws BizException;
	
	public IThingID clonePortalPage(IContext context, IURI portlet) throws BizException;
	

    /**
     * Unlike the listing methods, this returns an ISelectedListView, and it mixes an IThingID
     * source with an IURI thing.
     */
    ISelectedListView getSelectedListView(IContext context, IThingID source, IURI thing, int max)
            throws BizException;	
	
}

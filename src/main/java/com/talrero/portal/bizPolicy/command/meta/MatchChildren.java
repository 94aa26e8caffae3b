package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Matches things after fetching them from the database.
 * 
 * Except for rights, the rest of the matching criteria availble in the API are
 * never matched in a comparison. Matching on rights is not immediately necessary,
 * but will help to wait until Things are passed back as IView to enable that
 * matching. One side effect of doing this, is that rights need to be passed back
 * as well.
 */
@Component(
    service = ICommand.class, 
    property = {
        "name:String=matchChildren", 
        "category:String=container",
        "securityRealm:String=securityrealm.command.public",
    }, 
    immediate = true
)
public class MatchChildren extends Command
{
    static final public String COMMAND_NAME = "matchChildren"; //$NON-NLS-1$

    /**
     * Activates the service by reading and storing properties of the OSGi component.
     * @param config Map containing all properties associated to the component
     * @throws InitializationException
     */
    @Override
    @Activate
    protected void activate(Map<String,Object> config) throws InitializationException
    {
        super.activate(config);
    }
    
    /**
     * Deactivates the service.
     */
    @Override
    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }

    /**
     * Arg object for the matchChildren() command.
     * 
     * @see #getResourceURI()
     * @see #setResourceURI(IThingID)
     * @see #getRegEx()
     * @see #setRegEx(String)
     * @see #getRights()
     * @see #setRights(int)
     * @see #getStart()
     * @see #setStart(int)
     * @see #getEnd()
     * @see #setEnd(int)
     * @see #getPagingCookie()
     * @see #setPagingCookie(IPagingCookie)
     */
    public static class MatchChildrenBean extends CommandBean
    {
        /**
         * class version id.
         */
        private static final long serialVersionUID = 2819270038223613768L;

        protected IThingID m_resourceURI;

        protected String m_regEx;
        
        protected int m_start = 0;
        
        protected int m_end = -1;
        
        /**
         * The default expected right set is built from the single value 0. release restores this
         * default, so a reused bean has the default rights until others are set.
         */
        protected IRightSet m_rights = new RightSet(new int[]{0});

        protected IPagingCookie m_pagingCookie;
        
        @Override
        public void release()
        {
            super.release();
            m_resourceURI = null;
            m_pagingCookie = null;
            m_regEx = null;
            // Start and end are reset to their declared defaults, 0 and -1, so a reused bean pages
            // from the beginning with no end bound.
            m_start = 0;
            m_end = -1;
            // This matches the field initialiser, so getRights works after release.
            m_rights = new RightSet(new int[]{0});
        }

        /**
         * Get id of the Container being listed.
         * 
         * @return IThingID resource uri
         */
        public IThingID getResourceURI()
        {
            return m_resourceURI;
        }

        /**
         * Set id of the Container being listed.
         * 
         * @param resourceURI
         *            IThingID
         */
        public void setResourceURI(IThingID resourceURI)
        {
            m_resourceURI = resourceURI;
        }

        /**
         * Get the regular expression that will be used to match on the children
         * of the specified container.
         * 
         * @return String regular expression used for matching specific children
         *         of the container.
         */
        public String getRegEx()
        {
            return m_regEx;
        }

        /**
         * Set regular expression to use for matching to the containers children.
         * 
         * @param regEx
         */
        public void setRegEx(String regEx)
        {
            m_regEx = regEx;
        }

         /**
         * Get the rights required on the children of the container to be listed.
         * 
         *  @deprecated use getExpectedRights 
         * @return int expected rights value.
         */
        @Deprecated
        public int getRights()
        {
            return m_rights.toInt();
        }

        /**
         * Set the rights required on the children of the container to be listed.
         * 
         *  @deprecated use setExpectedRights 
         * @param rights
         */
        @Deprecated
        public void setRights(int rights)
        {
            this.setExpectedRights(new RightSet(rights));
        }
        
        /**
         * Get the rights required on the children of the container to be listed.
         * 
         * @return IRightSet expected rights value.
         */
        public IRightSet getExpectedRights()
        {
            return m_rights;
        }
    
        /**
         * Set the rights required on the children of the container to be listed.
         * 
         * @param rights
         */
        public void setExpectedRights(IRightSet rights)
        {
            m_rights = rights;
        }

        /**
         * Get index to start matching from.
         * 
         * @return integer start index for matching.
         */
        public int getStart()
        {
            return m_start;
        }

        /**
         * Set index to start matching from.
         * 
         * @param start index
         */
        public void setStart(int start)
        {
            m_start = start;
        }

        /**
         * Get index to end matching on. If -1 is specified, no end index shall
         * be used.
         * 
         * @return integer end index for matching
         */
        public int getEnd()
        {
            return m_end;
        }

        /**
         * Set index to end matching on. If -1 is specified, no end index shall
         * be used.
         * 
         * @param end index for matching
         */
        public void setEnd(int end)
        {
            m_end = end;
        }

        /**
         * Get the paging cookie for matching on the children of the container.
         * Only one of startIndex/endIndex and the pagingCookie can be used, they
         * are mutually exclusive.
         * 
         * @return IPagingCookie object.
         */
        public IPagingCookie getPagingCookie()
        {
            return m_pagingCookie;
        }

        /**
         * Set the paging cookie for matching on the children of the container.
         * Only one of startIndex/endIndex and the pagingCookie can be used, they
         * are mutually exclusive.
         * 
         * @param pagingCookie
         */
        public void setPagingCookie(IPagingCookie pagingCookie)
        {
            m_pagingCookie = pagingCookie;
        }
    }

    /**
     * @see com.talrero.portal.bizPolicy.command.impl.Command#getCommandBeanClassName()
     */
    @Override
    protected String getCommandBeanClassName()
    {
        return MatchChildrenBean.class.getName();
    }

    /**
     * @see com.talrero.portal.bizPolicy.ICommand#getReturnType()
     */
    @Override
    public Class<?> getReturnType()
    {
        return IListView.class; // TODO: a bit more specific
    }

    /**
     * @see com.talrero.portal.bizPolicy.ICommand#handle(com.talrero.portal.bizPolicy.IContext,
     *      com.talrero.portal.bizPolicy.ICommandBean)
     */
    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException
    {
        MatchChildrenBean bean = (MatchChildrenBean)commandBean;
        // A non-null paging cookie takes precedence, and start and end are ignored; otherwise a
        // cookie is built from start and end.
        if (bean.getPagingCookie() == null)
        {
            return matchChildren(context, bean.getResourceURI(), bean.getRegEx(), bean.getStart(), bean.getEnd(), bean.getExpectedRights());
        }
        else
        {
            return matchChildren(context, bean.getResourceURI(), bean.getRegEx(), bean.getPagingCookie(), bean.getExpectedRights());
        }
    }
    
    /**
     * This method matches against an Thing's content.
     * 
     * @param containerId
     *            containerId of the Thing to match on.
     * @param regEx
     *            matching string.
     * @param start
     *            start index for matching.
     * @param end
     *            end index for matching. If -1 then all children retrieved.
     * @param rights
     *            rights used for matching items
     * @throws BizException
     * @deprecated use the matchChildren method that accepts
     *             IRightSet class for expected rights.
     */
    @Deprecated
    public IListView<? extends IView> matchChildren(      
            IContext context, 
            IThingID containerId, 
            String regEx, 
            int start, 
            int end, 
            int rights ) throws BizException
    {
        // The int rights value is wrapped in a RightSet and delegated to the IRightSet overload.
        return matchChildren(context, containerId, regEx, start, end, new RightSet(rights));
    }
    /**
     * This method matches against an Thing's content.
     * 
     * @param containerId
     *            containerId of the Thing to match on.
     * @param regEx
     *            matching string.
     * @param start
     *            start index for matching.
     * @param end
     *            end index for matching. If -1 then all children retrieved.
     * @param expectedRights
     *            permission used for matching items
     * @throws BizException
     */
    public IListView<? extends IView> matchChildren(IContext context, 
                                                    IThingID containerId, 
                                                    String regEx,
                                                    int start, 
                                                    int end,
                                                    IRightSet expectedRights) throws BizException
    {
        // A failure to resolve the mechanics is thrown as a BizException before any cookie is
        // built or any event is fired.
        IContainerMechanics mechanics = getContainerMechanics(containerId);
        IPagingCookie cookie = null;
        try
        {
            // An end of -1 means no upper bound and is replaced by 2147483646, one less than
            // Integer.MAX_VALUE. Any other value, including other negatives, is passed through as
            // given.
            end = end == -1 ? 2147483646 : end;
            // The three empty strings are passed as fixed arguments; only the container, user,
            // start and end vary.
            cookie = mechanics.createPagingCookie(
                                containerId, 
                                context.getUserID(), 
                                "", //$NON-NLS-1$
                                start,
                                end,
                                "", //$NON-NLS-1$
                                ""); //$NON-NLS-1$
        }
        catch(PortalException e)
        {
            throw new BizException(e,COMMAND_NAME);
        }
        // Paging by index is turned into a cookie so that both entry points share the same access
        // check, events and execute path.
        return matchChildren(context, containerId, regEx, cookie, expectedRights);
    }

    /**
     * This method matches against an Thing's content.
     * 
     * @param containerId
     *            containerId of the Thing to match on.
     * @param regEx
     *            matching string.
     * @param pagingCookie
     *            pagingCookie containing start and end indexes.
     * @param rights
     *            permission used for matching items.
     * @throws BizException
     * @deprecated use the matchChildren method that accepts
     *             IRightSet class for expected rights.
     */
    @Deprecated
    public IListView<? extends IView> matchChildren(      
            IContext context, 
            IThingID containerId, 
            String regEx, 
            IPagingCookie pagingCookie, 
            int rights ) throws BizException
    {
        // The int rights are wrapped in a RightSet and delegated to the IRightSet overload.
        return matchChildren(context, containerId, regEx, pagingCookie, new RightSet(rights));
    }
    
    /**
     * This method matches against an Thing's content.
     * 
     * @param containerId
     *            containerId of the Thing to match on.
     * @param regEx
     *            matching string.
     * @param pagingCookie
     *            pagingCookie containing start and end indexes.
     * @param expectedRights
     *            permission used for matching items.
     * @throws BizException
     */
    public IListView<? extends IView> matchChildren(IContext context, 
                                                    IThingID containerId, 
                                                    String regEx,
                                                    IPagingCookie pagingCookie,
                                                    IRightSet expectedRights) throws BizException
    {
        IListView<? extends IView> list = null;
        IContainerMechanics mechanics = getContainerMechanics(containerId);
        try
        {
            // There is no workflow step here, unlike the list commands; access is checked and then
            // execution follows directly.
            checkAccess(context, containerId, mechanics);
            list = execute(context, containerId, regEx, pagingCookie, expectedRights, mechanics);
        }
        catch (PortalAccessException pae)
        {
            // Denials are caught ahead of the general Exception clause so they fire the denied
            // view event rather than the failed one.
            fireDeniedEvent(context, containerId, mechanics);
            throw new BizException(pae,COMMAND_NAME);
        }
        catch (Exception e)
        {
            // anything else
            fireFailedEvent(context, containerId, mechanics);
            throw new BizException(e,COMMAND_NAME);
        }
        // Success is reported through the view event, not a list event, using the same 512, 1024
        // and 1280 codes as the failed and denied paths.
        fireSuccessEvent(context, containerId, mechanics);
        return list;
    }

    private IContainerMechanics getContainerMechanics(IThingID containerId) throws BizException
    {
        IContainerMechanics mechanics = null;
        try
        {
            // The cast assumes the mechanics for a container id implement IContainerMechanics;
            // otherwise a ClassCastException escapes unwrapped.
            mechanics = (IContainerMechanics)getMechanics(containerId);
        }
        catch (PortalException pe)
        {
            throw new BizException(pe,COMMAND_NAME);
        }
        return mechanics;
    }

    protected void checkAccess(IContext context, IThingID thingId, IContainerMechanics mechanics) throws PortalException
    {
        if (context.getTraits().hasAccess())
        {
            // Matching is authorised by the list-children check on the container, not by a
            // per-child check.
            mechanics.checkListChildren(thingId, context.getUserID(), context.getAttributes(IContext.SCOPE_REQUEST));
        }
    }

    protected IListView<? extends IView> execute(IContext context, 
                                                 IThingID containerId, 
                                                 String regEx, 
                                                 IPagingCookie cookie,
                                                 IRightSet rights,
                                                 IContainerMechanics mechanics) throws PortalException
    {
        IListView<? extends IView> list = null;
        if (!context.isAdminSession())
        {
            // Non-admin sessions pass the user id so results are limited to that user; the
            // constant 3 and the expected rights are passed unchanged on both paths.
            list = mechanics.matchChildren(containerId, regEx, context.getLocale(), context.getUserID(), cookie, 3, rights);
        }
        else
        {
            list = mechanics.matchChildren(containerId, regEx, context.getLocale(), cookie, 3, rights);
        }
        return list;
    }

    protected void fireSuccessEvent(IContext context, IThingID thingId, IBasicMechanics mechanics) throws BizException
    {
        if (context.getTraits().hasEvents())
        {
            try
            {
                mechanics.fireViewEvent(thingId, context.getUserID(), 512);
            }
            catch (PortalException pe)
            {
                throw new BizException(pe,COMMAND_NAME);
            }
        }
    }

    protected void fireFailedEvent(IContext context, IThingID thingId, IBasicMechanics mechanics) throws BizException
    {
        if (context.getTraits().hasEvents())
        {
            try
            {
                mechanics.fireViewEvent(thingId, context.getUserID(), 1280);
            }
            catch (PortalException pe)
            {
                throw new BizException(pe,COMMAND_NAME);
            }
        }
    }

    protected void fireDeniedEvent(IContext context, IThingID thingId, IBasicMechanics mechanics) throws BizException
    {
        if (context.getTraits().hasEvents())
        {
            try
            {
                mechanics.fireViewEvent(thingId, context.getUserID(), 1024);
            }
            catch (PortalException pe)
            {
                throw new BizException(pe,COMMAND_NAME);
            }
        }
    }

}

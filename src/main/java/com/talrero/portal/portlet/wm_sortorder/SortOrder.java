/*
 * Backs the sort-order page for one target folder. The folder comes from the URL-decoded target
 * property and is resolved to an ID once. initValues lists the folder's children by current sort
 * ID into two lists of IDs and titles that share an index. SetOrder hands the submitted order
 * straight to the SetSortOrder command and then sets the finish URL as the return URL. The target
 * ID and both lists stay cached until release.
 */
package com.talrero.portal.portlet.wm_sortorder;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.framework.portlet.beans.JspPortletBean;
import com.talrero.portal.framework.propertyeditor.impl.ListTools;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.view.IThingView;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.encode.URLEncoder;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SortOrder extends JspPortletBean {
    
    /**
     *
     * Default serializable UID
     *
     *
     */
    private static final long serialVersionUID = -2511865362066793072L;

    /**
     * 
     *  Properties
     *
     **/
    public static final String PROPERTY_TARGET = "target";

    /**
     * 
     *  Parameters
     *
     **/
    public static final String PROPERTY_ORDER = "order";
    
    /**
     * 
     *  Internals
     *
     **/
    protected IThingID m_targetID = null;
    /**
     * Filled together with m_titles by initValues; entry i here belongs with title i there.
     */
    protected List<IThingID> m_values = null;
    protected List<String> m_titles = null;

    /**
     *
     *  Release internal resources. State is invalid after this
     *  method is called.
     *
     **/
    public void release() {
        // Clearing the caches makes the next use resolve the target and list the children again.
        m_targetID = null;
        m_values = null;
        m_titles = null;
        super.release();
    }

    /**
     *  SetOrder()
     *
     *  Set folder order
     *
     **/
    public void SetOrder()
    throws PortalException {
        IThingID target = getTargetID();

        // exec command
        ICommandManager cm =
            PortalSystem.getComponentProvider(ICommandManager.class);

        // Fetches the command for the target and calls setSortOrder directly rather than going
        // through handle. The order list therefore comes from getOrder instead of a command bean
        // string.
        SetSortOrder sso = (SetSortOrder)cm.getCommand(getPortletContext(), SetSortOrder.COMMAND_NAME, target);
        sso.setSortOrder(getPortletContext(), target, getOrder());
        
        // finish
        String retUrl = getFinishUrl();
        // Set only after setSortOrder returns; a thrown exception leaves the return URL unchanged.
        getControllerBean().setReturnUrl(retUrl);

    }

    /**
     *
     *  getTarget()
     *
     *  Returns the target folder value
     *
     **/
    public String getTarget()
    throws PortalException {
        // The property value is stored URL-encoded and is decoded below before use as a URI.
        String target = getPropertyAsString(PROPERTY_TARGET);
   
        StringWriter buffer = new StringWriter();
        try {
            // Decodes the whole character array into the writer; an IOException is rethrown as a
            // PortalException.
            URLEncoder.encoder().decode(target.toCharArray(), 0, target.length(), buffer);

        } catch( IOException exception ) {
            throw new PortalException(exception);

        }

        target = buffer.toString();

        return target;
    }

    /**
     *
     *  getTargetID()
     *
     *  Returns target folder id
     *
     **/
    public IThingID getTargetID()
    throws PortalException {
        // Caches the resolved ID. If acquireURI returns null, the lookup runs again on the next
        // call.
        if( m_targetID==null ) {
            m_targetID = (IThingID)PortalSystem.getPortalSystem().acquireURI(getTarget());
        }

        return m_targetID;
    }

    /**
     *
     *  getOrder()
     *
     *  Returns the "order" of objects.
     *
     **/
    public List<?> getOrder()
    throws PortalException {
        // Reads the submitted order parameter and turns it into a list. setSortOrder accepts both
        // IThingID and URI string entries from it.
        return ListTools.objectToList(getControllerBean().getProperty(PROPERTY_ORDER));
    }

    /**
     *
     *  getValues()
     *
     *  Returns the list of available values.
     *
     **/
    public List<IThingID> getValues() throws PortalException {
		initValues();
		return m_values;
	}

    /**
     *
     *  getTitles()
     *
     *  Returns the list of available titles. Titles are indexed
     *  together to the values by position.
     *
     **/
    public List<String> getTitles() throws PortalException {
		initValues();
		return m_titles;
	}

    /**
     *
     *  initValues()
     *
     *  Initialize list of children ids and titles in current order
     *
     **/
	protected void initValues() throws PortalException {
		// Checking m_values alone is enough, because both lists are always assigned together
		// below.
		if( m_values==null ) {
            IThingID targetId = getTargetID();
            // With no target, both lists are empty, so the page shows nothing to order.
            if( targetId==null ) {
                m_values = Collections.emptyList();
                m_titles = Collections.emptyList();
                
            } else {
                IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
                IContainerMechanics cm = (IContainerMechanics)mm.getMechanics(targetId);

                // The cookie sorts ascending by sortid, so the lists show the order the last
                // SetOrder stored.
                IPagingCookie cookie = cm.createPagingCookie(targetId, getPortletContext().getUserID(), "wm_sortorder", 1, 1000, "sortid", "ascending");
                IListView<? extends IView> views = cm.listChildren(targetId, getPortletContext().getUserID(), cookie, 3, new RightSet(new int[] { 0 }));
                // Both lists are sized to the child count; each child adds exactly one ID and one
                // title, which keeps the indexes aligned.
                m_values = new ArrayList<IThingID>(views.size());
                m_titles = new ArrayList<String>(views.size());

                for( int i=0; i<views.size(); i++ ) {
                    IThingView view = (IThingView)views.get(i);
                    IThingID id = view.getThingID();
                    // The title is the thing's name, read through the ID rather than through the
                    // view.
                    String name = id.getThing().getName();

                    m_values.add(id);
                    m_titles.add(name);

                }

            }
        }
    }

}

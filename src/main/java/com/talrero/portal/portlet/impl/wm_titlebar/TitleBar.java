package com.talrero.portal.portlet.impl.wm_titlebar;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.portlet.beans.JspTitleBar;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.themes.IShellMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.Debug;

/**
 * Title bar portlet bean.
 */
public class TitleBar extends JspTitleBar 
{
	/** The portlet type name */
	protected final static String PORTLET_TYPE_NAME = "wm_titlebar";

	public TitleBar()
	{
	}

	public String getPortletTypeName()
	{
		return PORTLET_TYPE_NAME;
	}
	
	/**
	 * Returns a content key identifying the current shell.
	 */
	public String getContentKey()
	{	
	    // The base key is copied into the buffer, followed by the shell identifier.
	    String key = super.getContentKey ();

	    // The buffer is sized for the base key plus a shell ID of about 20 characters; it grows if
	    // the ID is longer.
	    StringBuffer b = new StringBuffer ( key.length () + 20 );
	    b.append ( key );

	    try 
	    {
	        IMechanicsManager mm = (IMechanicsManager) PortalSystem.getMechanicsProvider ();

	        // The shell mechanics are looked up by the name "wm_xt_shell", so the cast fails if
	        // another mechanics type is registered under that name.
	        IShellMechanics sm = (IShellMechanics) mm.getMechanics ( "wm_xt_shell" );
	        IURI uri = sm.getCurrentShellURI ( getPortletContext () );
	
	        // A Thing ID contributes its numeric database ID, while any other URI is appended
	        // through its string form.
	        if ( uri instanceof IThingID )
	        {
	            b.append ( ((IThingID)uri).getDbID () );
	        }
	        else 
	        {
	            b.append ( uri );
	        }
	    }
	    catch ( PortalException e ) 
	    {
            Debug.warn ( e );
	    }

        return b.toString ();
	}
	
    /** 
     * Returns the title bar layout of the current shell
     * @return the title bar layout of the current shell
     * @throws PortalException if something goes wrong
     */
    protected String getPageUrl ()
    	throws PortalException
    {
        IMechanicsManager mm = (IMechanicsManager) PortalSystem.getMechanicsProvider ();

        IShellMechanics sm = (IShellMechanics) mm.getMechanics ( "wm_xt_shell" );
        
        // The "titlebar" layout is asked of the current shell, so each shell can supply its own
        // title bar page.
        return sm.getCurrentShellLayout ( getPortletContext (), "titlebar" );
    }

    /** 
     * Returns the name of the current page, falling back to the title
     * @return the name of the current page
     */
    public String getTitle ()
    {
        // The "title" lookup runs first and becomes the default used when "name" is absent.
        return getPropertyAsString ( "name",
        							 getPropertyAsString ( "title" ) );
    }   
}

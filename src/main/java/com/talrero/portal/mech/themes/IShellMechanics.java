/*
 * Declares shell lookups on top of the base mechanics, which resolve a shell URI and named layout
 * text either from a content URI or from a session context. The layout names below are plain
 * string keys.
 */
package com.talrero.portal.mech.themes;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.system.IURI;

public interface IShellMechanics extends IMechanics {
	public final static String PARENT = "parent";
	
	// Canonical or skinned layout names...
  public final static String LAYOUT_FOOT                    = "foot";
  public final static String LAYOUT_HEAD                    = "head";
  public final static String LAYOUT_LEFT                    = "left";
  public final static String LAYOUT_RIGHT                   = "right";
  /**
   * The value is spelled "psuedo", so any key compared against it must come from this constant
   * rather than a retyped string.
   */
  public final static String LAYOUT_PORTLET_PSUEDO          = "portlet.psuedo";
  public final static String LAYOUT_PORTLET_PSUEDO_EDIT     = "portlet.psuedo.edit";
  public final static String LAYOUT_TITLEBAR                = "titlebar";
  public final static String LAYOUT_TITLEBAR_EDIT           = "titlebar.edit";

	
	public IURI getCanonicalURI(IURI contentURI) throws PortalException;
	public String getShellLayout(IURI contentURI, String layoutType) throws PortalException;
	public IURI getCurrentShellURI(IContext sessionContext) throws PortalException;
  /**
   * Same as getShellLayout, but takes a session context instead of a content URI.
   */
  public String getCurrentShellLayout(IContext sessionContext, String layoutType) throws PortalException;
}

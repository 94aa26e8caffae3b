package com.talrero.portal.mech.portlet;

/**
 * xtype mechanics interface.
 * 
 *
 */
public interface IXTypeMechanics extends IPortletMechanics
{
    
}

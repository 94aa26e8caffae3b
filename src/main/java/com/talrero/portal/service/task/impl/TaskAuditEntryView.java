/*
 * Presents a task audit entry through the IView interface for display. getProperty maps
 * "operation" to the operation's display name and "sourceName" to the source's "name" list
 * property. Any other name is first looked up on the entry through ObjectUtil.getProperty and
 * then, if that gives null, in the entry's property map. getProperties and getPropertyNames return
 * null.
 */
package com.talrero.portal.service.task.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.task.ITaskAuditEntry;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.ObjectUtil;

import java.util.Collection;
import java.util.Map;

public class TaskAuditEntryView implements IView
{
  private static final long serialVersionUID = 3953929143116673938L;

  ITaskAuditEntry m_entry;

  public TaskAuditEntryView( ITaskAuditEntry entry )
  {
    m_entry = entry;
  }

  public Map<String, Object> getProperties() throws PortalException
  {
    return null;
  }

  public Object getProperty( String name ) throws PortalException
  {
    if ( name.equals( "operation" ) )
    {
      return TaskHelper.getOperationDisplayName( m_entry.getOperation() );
    }
    else if ( name.equals( "sourceName" ) )
    {
      String displayName = getDisplayName( m_entry.getSourceURI() );
      return displayName;
    }

    // When the lookup on the entry yields null, the entry's own property map is searched, so
    // stored audit properties stay reachable by key.
    Object result = ObjectUtil.getProperty( m_entry, name );
    if ( result == null )
    {
      Map<String, Object> props = m_entry.getProperties();
      if ( props != null )
        result = props.get( name );
    }
    
    return result;
  }

  public Collection<String> getPropertyNames() throws PortalException
  {
    return null;
  }

  public IURI getURI() throws PortalException
  {
    return m_entry.getTaskURI();
  }
  
  /**
   * Null URI gives null; otherwise the mechanics registered for the URI must be
   * IViewableMechanics, and the result is the "name" list property of the view it builds.
   */
  public String getDisplayName( IURI uri )
    throws PortalException
  {
    if ( uri == null )
      return null;
    
    IMechanicsManager mm = PortalSystem.getComponentProvider( IMechanicsManager.class );
    IViewableMechanics vm = (IViewableMechanics)mm.getMechanics( uri );
    IView view = vm.view( uri );
    return vm.getListProperty( view, "name" );        
  }
  
}

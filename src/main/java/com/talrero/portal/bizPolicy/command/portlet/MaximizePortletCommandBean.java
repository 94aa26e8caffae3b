/*
 * Carries the arguments of the maximize command: the target resource ID and a direction flag,
 * where maximize and minimize are two views of one field.
 */
package com.talrero.portal.bizPolicy.command.portlet;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;

public class MaximizePortletCommandBean extends CommandBean
{
   private static final long serialVersionUID = 4900641769423774814L;
   
	protected IThingID m_resourceURI = null;
   /**
    * Defaults to true, so a bean whose flag is never set maximizes.
    */
   protected boolean m_maximize = true;
   
   /**
    * @see com.talrero.portal.bizPolicy.command.impl.CommandBean#release()
    */
   public void release()
   {
      // Restores the same values as the field initializers before the superclass release runs.
      m_resourceURI = null;
      m_maximize = true;
      super.release();
   }


   public IThingID getResourceURI()
   {
      return m_resourceURI;
   }

   public void setResourceURI(IThingID resourceURI)
   {
      m_resourceURI = resourceURI;
   }

   public boolean isMaximize()
   {
      return m_maximize;
   }


   public void setMaximize(boolean maximize)
   {
      m_maximize = maximize;
   }
   
   public boolean isMinimize()
   {
      return !m_maximize;
   }
   
   /**
    * setMinimize(true) equals setMaximize(false); whichever setter is called last decides.
    */
   public void setMinimize(boolean minimize)
   {
      m_maximize = !minimize;
   }
}

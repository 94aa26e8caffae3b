package com.talrero.portal.mech.task.impl;

import com.wm.app.b2b.client.Context;

/**
 * This wrapper class joins particular Integration Server configuration information, 
 * and its associated Integration Server context reference (if it already exists). 
 */
public class ISContextWrapper
{
   IntegrationServerConfigInfo isConfigInfo;
   /**
    * Null when no live context was established for this configuration; callers must check before
    * use.
    */
   Context context;
   
   /**
    * Captures Integration Server configuration data along with
    * an associated live context reference if it was already established
    * for the identified configuration. 
    */
   public ISContextWrapper(IntegrationServerConfigInfo isConfigInfo, Context context)
   {
      this.isConfigInfo = isConfigInfo;      
      this.context = context;      
   }

   /**
    * Returns the IS configuration information. 
    */
   public IntegrationServerConfigInfo getIsConfigInfo()
   {
      return isConfigInfo;
   }

   /**
    * Returns the IS context (associated with the configuration above), if available. 
    */
   public Context getContext()
   {
      return context;
   }

}

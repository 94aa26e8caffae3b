/*
 * Checked exception with message, cause or combined constructors; when it is raised while an entry
 * is processed, the orchestrator logs it and treats the entry as fired.
 */
package com.talrero.portal.task.events.orchestrator;

public class TaskOrchestratorException extends Exception
{
   private static final long serialVersionUID = 1L;
    
   public TaskOrchestratorException(String message) 
   {
      super( message );
   }

   public TaskOrchestratorException(Throwable ex) 
   {
      super( ex );
   }   

   public TaskOrchestratorException(String message, Throwable ex) 
   {
      super( message, ex );
   }   
}

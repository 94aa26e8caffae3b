/*
 * Runs a task web service command for a task ID. It resolves the task URI and, when the context's
 * traits require access checks, checks the principal's access to that task. It then makes the
 * given context the thread's current context, runs the subclass's doHandle and restores the
 * previous context. Subclasses supply the command name, the access check and doHandle.
 */
package com.talrero.portal.bizPolicy.command.task.webservice;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.task.BaseTaskCommand;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

public abstract class AbstractTaskCommand extends BaseTaskCommand
{
   @Override
   protected abstract String getCommandName();
   
   /**
    * Do the actual handling of the task command.
    * @param commandBean
    * @return value to return to the caller of this task WS.
    */
   protected abstract Object doHandle(ICommandBean commandBean)
      throws Exception;
   
   /**
    * Check user access. 
    * @param principalURI
    * @param mechanics
    * @param taskURI
    * @throws PortalAccessException
    * @throws PortalException
    */
   protected abstract void checkAccess(IURI principalURI, ITaskMechanics mechanics,
      IURI taskURI) throws PortalAccessException, PortalException;
   
   @Override
   public Object handle(IContext context, ICommandBean commandBean) 
      throws BizException 
   {
      IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
      IContext originalContext = null;
      try {
         try {
            // The previous context is captured first so that the finally block can restore it. If
            // this call throws, null is restored instead.
            originalContext = cp.getCurrentContextForThread();
            
            AbstractTaskCommandBean bean = (AbstractTaskCommandBean)commandBean;
            IURI taskURI = getURI(bean.getTaskID());
            if (taskURI == null) {
               // An unknown task ID fails here, and the exception is wrapped again by the catch
               // below.
               throw new BizException(TaskUi.class, "POP.017.0017", new Object[] {
                  bean.getTaskID() });
            }
            
            ITraits traits = context.getTraits();
            if (traits.hasAccess()) {
               ITaskMechanics mechanics = getTaskMechanics();
               IURI principalURI = getPrincipal(context, bean.getUser());
               // If the bean's user cannot be resolved to a principal, the check falls back to the
               // context's own user.
               if (principalURI == null)
                  principalURI = context.getUserID();
               checkAccess(principalURI, mechanics, taskURI);
            }

            // The context is switched only after the access check, so checkAccess still runs under
            // the thread's original context.
            cp.setCurrentContext(context);

            return doHandle(commandBean);
         }
         catch (Exception e) {
            throw new BizException(e, false, getCommandName());
         }
      }
      finally {
         try {
            // This runs on success and on failure. If restoring fails, its BizException replaces
            // any exception from the try block.
            cp.setCurrentContext(originalContext);
         }
         catch (PortalException e) {
            throw new BizException(e, false, getCommandName());
         }
      }
   }
}

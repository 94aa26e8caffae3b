package com.talrero.portal.mech.task.impl;

import com.talrero.portal.system.pool.impl.SelfCleaningObjectPool;

/**
 * Pool of integration server connections for one engine configuration (PE or RE).
 */
public class ISContextPool extends SelfCleaningObjectPool<ISContextWrapper>
{
   public ISContextPool()
   {
      super(ISContextPool.class.getName());
   }

   /**
    * Takes a broken connection out of the pool for good and closes it, instead of checking it
    * back in.
    */
   public void remove(ISContextWrapper wrapper)
   {
      if (wrapper == null)
         return;
      try
      {
         // Both pools are changed under one write lock, so no other thread sees the wrapper in one
         // pool but not the other.
         writeLock.lock();
         if (getIdlePool() != null)
            getIdlePool().remove(wrapper);
         if (getCheckedOutPool() != null)
            getCheckedOutPool().remove(wrapper);
      }
      finally
      {
         writeLock.unlock();
      }
      // The connection is closed outside the lock, so a slow disconnect does not block the pool.
      if (getManager() != null)
         getManager().destroy(wrapper);
   }
}

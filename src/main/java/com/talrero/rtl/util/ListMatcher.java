package com.talrero.rtl.util;

import java.util.Iterator;
import java.util.List;

public class ListMatcher
{
  // Callback notified of the differences found between two lists
  public static interface IListMatchCallback
  {
    public void onDelete(Object src) throws Exception;
		public void onAdd(Object dest) throws Exception;
		public void onUpdate(Object src, Object dest) throws Exception;
    public boolean compare(Object src, Object dest) throws Exception;
    public boolean compareForUpdate(Object src, Object dest) throws Exception;
  }
  
  /**
   * Matched source slots are set to null, so srcList is modified and must allow set(); null items
   * already in srcList are skipped and never reported.
   */
  public static void compare(List<?> srcList, List<?> destList, IListMatchCallback callback) throws Exception
  {               
    // For each item in destList, clear any match in srcList and report
    // unmatched items as added. Report any items remaining in srcList as deleted.
    
    for(Iterator<?> destIter = destList.iterator(); destIter.hasNext();)
    {
      Object destObject = destIter.next();
      
      boolean bFound = false;
      for(int i = 0, count = srcList.size(); i < count; i ++)
      {
        Object srcObject = srcList.get(i);

        if (srcObject == null)
          continue;

        // Each dest item takes only the first unmatched source item that compares equal;
        // duplicates in destList pair off one to one, and extra ones are reported as added.
        if (callback.compare(srcObject, destObject)) 
        {
        	// onUpdate fires only when compareForUpdate returns false, so that method must return
        	// true when the pair needs no update.
        	if (!callback.compareForUpdate(srcObject, destObject))
        		callback.onUpdate(srcObject, destObject);
            srcList.set(i, null);
            bFound = true;
            break;
        }
      }
      
      if (!bFound)
      {
        // did not find an object, report it as added
        callback.onAdd(destObject);
      }
    }
    
    // Any items of srcList not matched in destList are reported as deleted.
    for(Iterator<?> srcIter = srcList.iterator(); srcIter.hasNext();)
    {
      // Deletes are reported only after every add and update, in source order.
      Object obj = srcIter.next();
      
      // Null means the object was already found in destList.
      if (obj != null)
        callback.onDelete(obj);
    }
  }
}

package com.talrero.portal.mech.task.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.task.ITaskVotingStrategy;

import java.util.Map;

/**
 * "Percentage" task voting strategy:
 *         If at least one certain status has votes of at least Y% of all users (where Y is between 0 and 100),
 *         the status is the final result of votes.
 */
public class PercentageTaskVotingStrategy implements ITaskVotingStrategy
{

   public int getID()
   {
      return 2;
   }
   
   public String getName()
   {
      return "Percentage";
   }

   public boolean apply(String taskID, String config)
            throws PortalException
   {
      IThingID taskId = (IThingID) TaskHelper.getURI(taskID);
      // Throws NumberFormatException on a non-integer config; the value is a percentage threshold.
      int configValue = Integer.valueOf(config.trim());
      Map<String, Integer> voted = TaskVotingHelper.getTaskVotesCountByStatus(taskId.getDbID());
      int total = TaskVotingHelper.getTotalUserAssignedCount(taskId.getDbID());
      return evaluateStatusTransition(total, voted, configValue);
   }

   /**
    * True when any one status reaches the threshold; an empty vote map gives false.
    */
   private boolean evaluateStatusTransition(int total, Map<String, Integer> voted, int configValue)
   {
      return voted.entrySet().stream().anyMatch(s -> {
         // Rounds up, so 1 vote of 3 users gives 33.3, which becomes 34. A total of 0 gives
         // infinity or NaN; infinity passes any threshold and NaN casts to 0.
         int perc = (int)Math.ceil((double)s.getValue() / total * 100);
         return perc >= configValue;
      });
   }
   
   public String toString()
   {
      return getName();
   }
   
}

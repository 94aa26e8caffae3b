package com.talrero.portal.mech.task.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.task.ITaskVotingStrategy;

import java.util.Map;

/**
 * "FixedNumber" task voting strategy:
 *         If at least one certain status has at least N votes, the status is the final result of votes.
 */
public class FixedNumberTaskVotingStrategy implements ITaskVotingStrategy
{

   public int getID()
   {
      return 1;
   }

   public String getName()
   {
      return "FixedNumber";
   }

   public boolean apply(String taskID, String config)
            throws PortalException
   {
      // The parsed URI must be an IThingID, or the cast throws ClassCastException.
      IThingID taskId = (IThingID) TaskHelper.getURI(taskID);
      // Throws NumberFormatException on a non-integer config; the value is the number of votes needed.
      int configValue = Integer.valueOf(config.trim());
      Map<String, Integer> voted = TaskVotingHelper.getTaskVotesCountByStatus(taskId.getDbID());
      // With config "3", votes {approved=3, rejected=1} give true and {approved=2, rejected=2}
      // give false. With "0", any recorded status is enough, but an empty map still gives false.
      return voted.values().stream().anyMatch(count -> count != null && count.intValue() >= configValue);
   }

   public String toString()
   {
      return getName();
   }

}

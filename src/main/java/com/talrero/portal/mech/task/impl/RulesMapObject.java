/*
 * Presents the rules of one task definition as a read-only Map keyed by rule name, returning
 * RuleWrapper values that can be fired. The constructor uses the distribution rules folder for
 * "routing" and the trigger rules folder for "change", and it loads that folder's rules. It uses
 * an empty list for any other type or when no folder is set. Only get, containsKey and size
 * consult that list; the mutators do nothing and the collection views are empty.
 */
package com.talrero.portal.mech.task.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingNameInfo;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.system.IURI;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

public class RulesMapObject implements Map<Object, RuleWrapper>
{
 	private Logger logger = LoggingUtils.getLogger("task", getClass());

 	String ruleType;
 	List<IThingID> ruleList;
 	TaskRuleContext taskRuleContext;
 	
 	public RulesMapObject(TaskRuleContext taskRuleContext, IURI taskDefUri, String ruleType) throws PortalException
 	{
 		this.taskRuleContext=taskRuleContext;
 		this.ruleType=ruleType;
 		ITaskDefinition taskDef = TaskHelper.getTaskDefinitionService().getTaskDefinition(taskDefUri);
 		IURI folderUri = null;
 		if("routing".equals(ruleType))
 			folderUri =taskDef.getDistributionRulesFolderURI();
 		else if("change".equals(ruleType))
 			folderUri =taskDef.getTriggerRulesFolderURI();
 		if(folderUri!=null)
 			ruleList = TaskHelper.getRulesList((IThingID)folderUri, false, true);
 		else
 			ruleList = Collections.emptyList();
 	}
 	
	@Override
	public void clear()
	{
	}

	@Override
	public boolean containsKey(Object key)
	{
		Object obj = get(key);
		// get never returns null, so presence is judged by whether a rule ID was found.
		return obj !=null && ((RuleWrapper)obj).ruleID!=null; 
	}

	@Override
	public boolean containsValue(Object value)
	{
		return false;
	}

	@Override
	public Set<Map.Entry<Object, RuleWrapper>> entrySet()
	{
		return Collections.emptySet();
	}

	@Override
	public RuleWrapper get(Object key)
	{
		try {
			// Scans rules in list order and every name of each rule. For example, with rules A and
			// B where only B has the name "notify", get("notify") returns a wrapper holding B's
			// ID; the first match wins.
			for(int i = 0;i < ruleList.size();i++)
			{
				IThingID ruleID = ruleList.get(i);
				IThing ruleThing = ruleID.getThing();			
				for(IThingNameInfo.INameAtom na:ruleThing.getNames())
				{
					if(key.equals(na.getName()))
						return new RuleWrapper(this, ruleID);
				}	
			}
		}catch(Exception e){
			// Lookup errors are logged and fall through to a wrapper with no rule ID, which fire
			// ignores.
			logger.warn(e.getMessage(), e);
		}
		return new RuleWrapper(this, null);
	}

	@Override
	public boolean isEmpty()
	{
		// Returns false even when no rules were loaded, while size reports the real count.
		return false;
	}

	@Override
	public Set<Object> keySet()
	{
		return Collections.emptySet();
	}

	@Override
	public RuleWrapper put(Object key, RuleWrapper value)
	{
		return null;
	}

	@Override
	public void putAll(Map<? extends Object, ? extends RuleWrapper> t)
	{
	}

	@Override
	public RuleWrapper remove(Object key)
	{
		return null;
	}

	@Override
	public int size()
	{
		return ruleList.size();
	}

	@Override
	public Collection<RuleWrapper> values()
	{
		return Collections.emptyList();
	}
 	
}

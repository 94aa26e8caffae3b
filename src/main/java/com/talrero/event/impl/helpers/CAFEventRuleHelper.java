package com.talrero.event.impl.helpers;

import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.RuleException;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.rules.IPortalRulesMechanics;
import com.talrero.portal.mech.rules.impl.BindingExpressionResolver;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that bind a FacesContext to a portal rule context and load rules from a portal
 * folder.
 */
public class CAFEventRuleHelper
{
   /*--------------------------------------------------------------------*\
   |  Constants
   \*--------------------------------------------------------------------*/
   
   /** This constant stores the FacesContext bound to the RuleContext. */
   public static final String EVENT_FACES_CONTEXT = "_evfc";

   /*--------------------------------------------------------------------*\
   |  Attributes
   \*--------------------------------------------------------------------*/
   
   private static Logger logger = LoggerFactory.getLogger(CAFEventRuleHelper.class);
    
   /*--------------------------------------------------------------------*\
   |  Methods
   \*--------------------------------------------------------------------*/
   
   /**
	* Gets a new RuleContext instance.
	* @param context - the ServletContext to get the faces context from.
	* @return The rule context associated with the given ServletContext
	*/
   @Deprecated
   public static IRuleContext getRuleContext(ServletContext context)
	  throws PortalException, RuleException
   {
      FacesContext facesContext = CAFEventFacesHelper.getFacesContext(context);
      // A null faces context yields a null rule context rather than an exception.
      if (facesContext == null) return null;
      return getRuleContext(facesContext);
   }

   /**
	* Gets a new RuleContext instance.
	* @param facesContext - the faces context to get the rule context from.
	* @return The rule context associated with the given FacesContext.
	*/
   public static IRuleContext getRuleContext(FacesContext facesContext)
	  throws PortalException, RuleException
   {
      IPortalRulesMechanics prm = getRuleMechanics();
      IRuleContext rulesContext = prm.getRuleContext(false);
      BindingExpressionResolver resolver = new BindingExpressionResolver(facesContext);
      // The resolver is stored as an object and also used as the expression evaluator, and the
      // faces context itself is kept as an attribute under the same key; releaseRuleContext and
      // addObjectToContext read that attribute.
      rulesContext.setObject(EVENT_FACES_CONTEXT, resolver);
      rulesContext.setBindingExpressionEvaluator(resolver);
      rulesContext.setAttribute(EVENT_FACES_CONTEXT, facesContext);
      return rulesContext;
   }
   
   /**
	* Releases the FacesContext bound to the given RuleContext and restores
	* the old classloader.
	* @param ruleContext
	*/
   @Deprecated
   public static void releaseRuleContext(IRuleContext ruleContext)
	  throws PortalException
   {
      FacesContext facesContext = (FacesContext) 
         ruleContext.getAttribute(EVENT_FACES_CONTEXT);
      CAFEventFacesHelper.releaseFacesContext(facesContext);
      // Clearing the parameter only affects this local variable; the caller's reference is
      // unchanged.
      ruleContext = null;
   }   

   /**
	* Gets all the rules under the given rules folder.
    * @param rulesFolder A folder URI path (local to Portal) to look
    *    for rules in.
	* @return The rules.
	* @throws PortalException on any error.
	*/
   public static List<IRule> getRules(String rulesFolder)
	  throws PortalException
   {
      // A null folder, an unresolvable folder, no child list, or an empty child list all yield
      // null rather than an empty list.
      if (rulesFolder == null) return null;
      IThingID rulesFolderURI = (IThingID) PortalSystem.getPortalSystem().acquireURI(rulesFolder);
      if (rulesFolderURI == null)
      {
      	logger.warn("Unable to find CAF Rules folder: "+rulesFolder);
      	return null;
      }
      IMechanicsManager mm =
   	     PortalSystem.getComponentProvider(IMechanicsManager.class);
      IContainerMechanics cm = (IContainerMechanics)
         mm.getMechanics(rulesFolderURI);
      IThingIDList ruleIDList = cm.listChildren(rulesFolderURI);
      if (ruleIDList == null) return null;
      List<IThingID> list = ruleIDList.getList();
      if (list == null || list.isEmpty()) return null;
      List<IRule> rules = new ArrayList<IRule>(list.size());
      for (IThingID thingID : list)
      {
         // Each child is loaded as a rule in folder order; a null result is still added to the
         // list.
         IRule rule = getRule(thingID);
         rules.add(rule);
      }
      return rules;
   }

   /**
	* Adds an object to the FacesContext, so it can be accessed by the
    * rules engine.
	* @param name
    * @param object
    * @param ruleContext
	*/
   public static void addObjectToContext(String name, Object object, IRuleContext ruleContext)
   {
      // Requires a rule context built by getRuleContext, since the faces context is read from its
      // EVENT_FACES_CONTEXT attribute.
      FacesContext facesContext = (FacesContext)
         ruleContext.getAttribute(EVENT_FACES_CONTEXT);
      Map<String,Object> requestMap =
         facesContext.getExternalContext().getRequestMap();
      requestMap.put(name, object);
   }
   
   /**
	* Gets the rule specified by the given ruleID.
    * @param ruleID The fully qualified ID of the rule to retrieve.
	* @return The rule.
	* @throws PortalException on any error.
	*/
   public static IRule getRule(IThingID ruleID)
	  throws PortalException
   {
	  IPortalRulesMechanics prm = getRuleMechanics();
	  return prm.getRuleFromThingID(prm.getRuleBuilder(false), ruleID);
   }
   
   private static IPortalRulesMechanics getRuleMechanics()
      throws PortalException
   {
      IMechanicsManager mm =
         PortalSystem.getComponentProvider(IMechanicsManager.class);
      IPortalRulesMechanics prm = (IPortalRulesMechanics)
         mm.getMechanics("wm_xt_portalrules");
      return prm;
   }
}

package com.talrero.portal.portlet.wm_xt_portalrules.mechanics;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.rules.IConstant;
import com.talrero.caf.rules.IProperty;
import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.IRuleBuilder;
import com.talrero.caf.rules.ITerm;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.ITermObjectReference;
import com.talrero.caf.rules.RuleException;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.ObjectUtil;

import java.util.Iterator;
import java.util.List;

/**
 * The LegacyRuleTranslator class is the class responsible for converting legacy
 * rules to new Portal Advanced Mode rules
 */
public class LegacyRuleTranslator {
	/**
	 * Property names read from the legacy rule's view; each non-empty one adds a condition to the
	 * new rule.
	 */
	private static final String TARGETURI = "targetURI";
	private static final String DOANDQUERY = "doAndQuery";
	private static final String USERDNEXPRESSION = "userDnExpression";
	private static final String DOMAINNAMEEXPRESSION = "domainNameExpression";
	private static final String GROUPDNEXPRESSION = "groupDnExpression";
	private static final String USERATTRIBUTEEXPRESSIONS = "userAttributeExpressions";
	private static final String REQUESTHEADEREXPRESSIONS = "requestHeaderExpressions";
	private static final String PARENTRESOURCEID = "parentResourceID";
	private static final String RESOURCETYPE = "resourceType";
	private static final String RESOURCEPROPERTY = "resourceProperty";
	
	/**
	 * Processes the specified Legacy Rule ID to convert it to a PortalRules
	 * PortalAccessRule rule.
	 * 
	 * @param ruleBuilder
	 *   The rule Builder
	 * @param legacyRuleID
	 * 	The ID of the legacy rule to be translated into PortalRules rule
	 * @returns The PortalRules PortalAccessRule rule
	 * @throws PortalException
	 * @throws RuleException
	 */
	public IRule convertLegacyRuleToRule(IRuleBuilder ruleBuilder, IThingID legacyRuleID) throws PortalException, RuleException {
		IRule rule = ruleBuilder.createRule();
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);

		IViewableMechanics vm = (IViewableMechanics)mm.getMechanics(legacyRuleID);
		IView view = vm.view(legacyRuleID);
		
		boolean isAnd = false;
		Object isAndQueryObj = view.getProperty(DOANDQUERY);
		if (isAndQueryObj != null) {
			Boolean andQuery = ObjectUtil.convertToType(isAndQueryObj, Boolean.class);
			if (andQuery != null) {
				isAnd = andQuery;
			}
		}
		// All conditions hang under one logical node, "or" unless doAndQuery converts to true.
		// Example: userDn and resourceType set with doAndQuery true gives and(matches(dn),
		// equals(XTypeName)).
		ITermDef termDef = ruleBuilder.getLogicalOpDef(isAnd ? "and" : "or");
		ITerm conditionTerm = ruleBuilder.createTerm(termDef);
		rule.setConditionTerm(conditionTerm);
		// The targetURI term associated with this
		// legacy rule
		String targetURI = (String)view.getProperty(TARGETURI);
		if (StringTools.isEmpty(targetURI)) {
			// A missing target still yields a result term, holding an empty string.
			targetURI = "";
		}
		//The targetURI becomes the result of this rule
		IConstant resultTerm = createConstantString(ruleBuilder, targetURI);
		rule.setResultTerm(resultTerm);
		
		// The user DN expression (if any)
		String userDnStr = (String)view.getProperty(USERDNEXPRESSION);
		if (!StringTools.isEmpty(userDnStr)) {
			ITerm matchesTerm = createMatchesTerm(ruleBuilder, conditionTerm);
			matchesTerm.add(createConstantString(ruleBuilder,userDnStr));
			IProperty dnProperty = createProperty(ruleBuilder, "dn");
			dnProperty.add(createUserObject(ruleBuilder));
			matchesTerm.add(dnProperty);
		}
		
		// The domain name expression (if any)
		String domainNameStr = (String)view.getProperty(DOMAINNAMEEXPRESSION);
		if (!StringTools.isEmpty(domainNameStr)) {
			ITerm matchesTerm = createMatchesTerm(ruleBuilder, conditionTerm);
			matchesTerm.add(createConstantString(ruleBuilder, domainNameStr));
			IProperty dnProperty = createProperty(ruleBuilder, "domain");
			dnProperty.add(createUserObject(ruleBuilder));
			matchesTerm.add(dnProperty);
		}
		
		// The group DN expression (if any)
		String groupDnStr = (String)view.getProperty(GROUPDNEXPRESSION);
		if (!StringTools.isEmpty(groupDnStr)) {
			// A group DN matches if it appears among either the user's group or role memberships,
			// so both checks sit under their own "or" node.
			ITermDef orDef = ruleBuilder.getLogicalOpDef("or");
			ITerm orTerm = ruleBuilder.createTerm(orDef);
			conditionTerm.add(orTerm);
			
			ITerm matchesTerm = createMatchesTerm(ruleBuilder, orTerm);
			matchesTerm.add(createConstantString(ruleBuilder, groupDnStr));
			IProperty dnProperty = createProperty(ruleBuilder, "groupMembershipDNs");
			dnProperty.add(createUserObject(ruleBuilder));
			matchesTerm.add(dnProperty);
			
			matchesTerm = createMatchesTerm(ruleBuilder, orTerm);
			matchesTerm.add(createConstantString(ruleBuilder, groupDnStr));
			dnProperty = createProperty(ruleBuilder, "roleMembershipDNs");
			dnProperty.add(createUserObject(ruleBuilder));
			matchesTerm.add(dnProperty);
		}
		
		// The user attribute expressions (if any) - this is a comma separated
		// string of attribute-name=attribute-value tokens
		String userAttrs = (String)view.getProperty(USERATTRIBUTEEXPRESSIONS);
		if (!StringTools.isEmpty(userAttrs)) {
			List<String> exprList = StringTools.getListFromCsv(userAttrs);
			Iterator<String> it = exprList.iterator();
			while (it.hasNext()) {
				// each token of the form attribute-name=attribute-value
				String tempStr = it.next();
				String attrNameStr = StringTools.getFirstSegment(tempStr, "=");
				// Tokens with an empty name or value are skipped. Example: "dept=sales,x=" yields
				// one condition, attribute(user,"dept") matches "sales".
				String attrValueStr = StringTools.getLastSegment(tempStr, "=", false);
				if (!StringTools.isEmpty(attrNameStr) && !StringTools.isEmpty(attrValueStr) ) {
					ITerm matchesTerm = createMatchesTerm(ruleBuilder, conditionTerm);
					matchesTerm.add(createConstantString(ruleBuilder, attrValueStr));
					IProperty attrProperty = createProperty(ruleBuilder, "attribute");
					attrProperty.add(createUserObject(ruleBuilder));
					attrProperty.add(createConstantString(ruleBuilder, attrNameStr));
					matchesTerm.add(attrProperty);
				}
			}
		}
		
		// The request header expressions (if any) - this is a comma separated
		// string of header-name=header-value tokens
		String requestHeaders = (String)view.getProperty(REQUESTHEADEREXPRESSIONS);
		if (!StringTools.isEmpty(requestHeaders)) {
			List<String> exprList = StringTools.getListFromCsv(requestHeaders);
			Iterator<String> it = exprList.iterator();
			while (it.hasNext()) {
				// each token of the form header-name=header-value
				String tempStr = it.next();
				String attrNameStr = StringTools.getFirstSegment(tempStr, "=");
				String attrValueStr = StringTools.getLastSegment(tempStr, "=", false);
				if (!StringTools.isEmpty(attrNameStr) && !StringTools.isEmpty(attrValueStr) ) {
					ITerm matchesTerm = createMatchesTerm(ruleBuilder, conditionTerm);
					matchesTerm.add(createConstantString(ruleBuilder, attrValueStr));
					IProperty headerProperty = createProperty(ruleBuilder, "header");
					headerProperty.add(createRequestObject(ruleBuilder));
					headerProperty.add(createConstantString(ruleBuilder, attrNameStr));
					matchesTerm.add(headerProperty);
				}
			}
		}
		
		// The parent resource ID (if any)
		String parentResourceID = (String)view.getProperty(PARENTRESOURCEID);
		if (!StringTools.isEmpty(parentResourceID)) {
			ITerm matchesTerm = createIsDescendantTerm(ruleBuilder, conditionTerm);
			matchesTerm.add(createResourceObject(ruleBuilder));
			matchesTerm.add(createConstantString(ruleBuilder, parentResourceID));
		}
		
		// The resource type expression (if any)
		String resourceType = (String)view.getProperty(RESOURCETYPE);
		if (!StringTools.isEmpty(resourceType)) {
			ITerm equalsTerm = createEqualsTerm(ruleBuilder, conditionTerm);
			equalsTerm.add(createConstantString(ruleBuilder, resourceType));
			IProperty typeProperty = createProperty(ruleBuilder, "XTypeName");
			typeProperty.add(createResourceObject(ruleBuilder));
			equalsTerm.add(typeProperty);
		}

		// The resource property expression (if any) - this is a comma separated
		// string of property-name=property-value tokens
		String resourceProperty = (String)view.getProperty(RESOURCEPROPERTY);
		if (!StringTools.isEmpty(resourceProperty)) {
			List<String> exprList = StringTools.getListFromCsv(resourceProperty);
			Iterator<String> it = exprList.iterator();
			while (it.hasNext()) {
				// each token of the form property-name=property-value
				String tempStr = it.next();
				String attrNameStr = StringTools.getFirstSegment(tempStr, "=");
				String attrValueStr = StringTools.getLastSegment(tempStr, "=", false);
				if (!StringTools.isEmpty(attrNameStr) && !StringTools.isEmpty(attrValueStr) ) {
					ITerm matchesTerm = createMatchesTerm(ruleBuilder, conditionTerm);
					matchesTerm.add(createConstantString(ruleBuilder, attrValueStr));
					IProperty viewProperty = createProperty(ruleBuilder, "view");
					viewProperty.add(createResourceObject(ruleBuilder));
					// Builds property(view(portalResource), name), reading the named property of
					// the resource's view.
					IProperty property = createProperty(ruleBuilder, "default");
					property.setPropertyName("property");
					property.add(viewProperty);
					property.add(createConstantString(ruleBuilder, attrNameStr));
					matchesTerm.add(property);
				}
			}
		}
		
		// If there is only one term for a legacy rule then we do NOT need a logical and-node between this and the result.
		if (isAnd) {
			ITerm term = rule.getConditionTerm();
			if (term.getTerms().size() == 1) {
				rule.setConditionTerm(term.getTerms().iterator().next());
			}
		}
		
		return rule;
	}
	
	/*
	 * Creates an IProperty with the specified name (propertyName).
	 */
	private IProperty createProperty(IRuleBuilder ruleBuilder, String propertyName) throws PortalException, RuleException {
		// Every property term uses the "default" definition, and the name set afterwards decides
		// what it reads.
		ITermDef termDef = ruleBuilder.getPropertyDef("default");
		IProperty property = (IProperty)ruleBuilder.createTerm(termDef);
		property.setPropertyName(propertyName);
		return property;
	}
	
	/*
	 * Creates a User ITermObjectReference 
	 */
	private ITerm createUserObject(IRuleBuilder ruleBuilder) throws PortalException, RuleException {
		// The object name "user" is what property terms such as dn, domain or attribute are
		// evaluated against.
		ITermDef termDef = ruleBuilder.getTermObjectDef("default");
		ITermObjectReference userObject = (ITermObjectReference)ruleBuilder.createTerm(termDef);
		userObject.setObjectName("user");
		return userObject;
	}
	
	/*
	 * Creates a Request ITermObjectReference
	 */
	private ITerm createRequestObject(IRuleBuilder ruleBuilder) throws PortalException, RuleException {
		ITermDef termDef = ruleBuilder.getTermObjectDef("default");
		ITermObjectReference requestObject = (ITermObjectReference)ruleBuilder.createTerm(termDef);
		requestObject.setObjectName("request");
		return requestObject;
	}
	
	/*
	 * Creates a portal resource ITermObjectReference
	 */
	private ITerm createResourceObject(IRuleBuilder ruleBuilder) throws PortalException, RuleException {
		ITermDef termDef = ruleBuilder.getTermObjectDef("default");
		ITermObjectReference requestObject = (ITermObjectReference)ruleBuilder.createTerm(termDef);
		requestObject.setObjectName("portalResource");
		return requestObject;
	}
	
	/*
	 * Creates a matches ITerm
	 */
	private ITerm createMatchesTerm(IRuleBuilder ruleBuilder, ITerm parentTerm) throws PortalException, RuleException {
		// The new term is already attached to parentTerm on return; callers only add operands.
		ITermDef matchesDef = ruleBuilder.getComparatorDef("matches");
		ITerm matchesTerm = ruleBuilder.createTerm(matchesDef);
		parentTerm.add(matchesTerm);
		return matchesTerm;
	}
	
	/*
	 * Creates an isDescendant ITerm
	 */
	private ITerm createIsDescendantTerm(IRuleBuilder ruleBuilder, ITerm parentTerm) throws PortalException, RuleException {
		ITermDef termDef = ruleBuilder.getComparatorDef("isDescendant");
		ITerm term = ruleBuilder.createTerm(termDef);
		parentTerm.add(term);
		return term;
	}
	
	/*
	 * Creates an equals ITerm
	 */
	private ITerm createEqualsTerm(IRuleBuilder ruleBuilder, ITerm parentTerm) throws PortalException, RuleException {
		ITermDef termDef = ruleBuilder.getComparatorDef("equals");
		ITerm term = ruleBuilder.createTerm(termDef);
		parentTerm.add(term);
		return term;
	}
	
	/*
	 * Creates a string IConstant with the specified value.
	 */
	private IConstant createConstantString(IRuleBuilder ruleBuilder, Object value) throws PortalException, RuleException {
		ITermDef termDef = ruleBuilder.getConstantDef("string");
		IConstant constant = (IConstant) ruleBuilder.createTerm(termDef);
		constant.setConstant(value);
		return constant;
	}
}

/*
 * Loads and caches the expressions a rule editor may offer, and stores committed rules as portal
 * things. getExpressionNodeList resolves a storage alias supplied by the subclass to a thing and
 * reads that thing's "info" property as XML. It turns the XML into four node trees: condition or
 * result, each with or without method nodes. createNewSession puts the rule's thing ID into the
 * session attributes under "thingID", and commitRule reads it back. If the ID is present,
 * commitRule updates that thing; if not, it creates a new child thing in the rule storage folder.
 */
package com.talrero.portal.mech.rules.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.data.tree.INode;
import com.talrero.caf.faces.data.tree.object.DefaultNode;
import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.IRuleBuilder;
import com.talrero.caf.rules.ITerm;
import com.talrero.caf.rules.IVariableInfo;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.RuleParseException;
import com.talrero.caf.rules.edit.IRuleEditingSession;
import com.talrero.caf.rules.edit.impl.RuleEditingContext;
import com.talrero.caf.rules.edit.impl.RuleEditingSession;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.rules.IPortalRuleEditingContext;
import com.talrero.portal.mech.rules.IPortalRulesMechanics;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.view.IThingView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Rule editing context used to create, edit and persist business rules.
 * <p>
 * Associated with a given rule editing context will be:
 * </p>
 * <ol>
 * <li>An instance reference ID of the rule editing context.</li>
 * <li>A {@link IURI} of the rule storage folder.</li>
 * </ol>
 */
public abstract class BasePortalRuleEditingContext extends RuleEditingContext implements IPortalRuleEditingContext {

	// Instance reference ID
	protected Object m_id;
	
	// URI of the folder where rules are stored
	protected IURI m_ruleStorageFolderURI;
	
	/**
	 * All four lists are assigned together by initializeExpressionNodes, and a null
	 * m_conditionExpressionNodes is the only check for whether they are loaded. Any list stays
	 * null when the XML lacks its section.
	 */
	protected List<INode> m_conditionExpressionNodes;
	protected List<INode> m_resultExpressionNodes;
	protected List<INode> m_conditionFunctionNodes;
	protected List<INode> m_resultFunctionNodes;
	
	/**
	 * Supplies the bundle class that localize passes to PortalSystem.localizeMessage.
	 */
	abstract protected Class<? extends ResourceBundle> getResourceBundleClass();
	
	/**
	 * The alias is resolved with PortalSystem.acquireURI to find the thing whose "info" property
	 * holds the expression XML.
	 */
	abstract protected String getAliasForRuleEditingContextStorage() throws PortalException;
	
	/**
	 * Constructs an instance of {@link BasePortalRuleEditingContext}.
	 * 
	 * @param id instance reference ID.
	 * @param ruleStorageFolderURI  the {@link IURI} of the folder where rules are stored.
	 */
	public BasePortalRuleEditingContext(Object id, IURI ruleStorageFolderURI)
	{
		m_id = id;
		m_ruleStorageFolderURI = ruleStorageFolderURI;
	}

	/**
	 * Returns the instance reference ID.
	 */
	@Override
	public Object getID() throws RuleException {
		return m_id;
	}

	/**
	 * @param isCondition Whether to load conditions or results.
	 * @param showFunctions Whether to load variables and functions, or just variables (expressions).
	 * @return A list of root expression nodes that are the roots for their respective expression trees.
	 */
	@Override
	public List<INode> getExpressionNodeList(boolean isCondition, boolean showFunctions) throws RuleException {
		// If the XML has no condition expression tree, this field stays null and the load runs
		// again on the next call.
		if (m_conditionExpressionNodes == null) {
			try {
				String alias = getAliasForRuleEditingContextStorage();
				IURI editingContextURI = PortalSystem.getPortalSystem().acquireURI(alias);
				// A null URI means the alias did not resolve; the error carries the alias as its
				// only argument.
				if (editingContextURI == null)
					throw new RuleException("POP.003.0161", new Object[] { alias }); //$NON-NLS-1$
				IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
				IViewableMechanics vm = (IViewableMechanics)mm.getMechanics(editingContextURI);
				IThingView thingView = (IThingView)vm.view(editingContextURI);
				// The "info" text is expected to be XML whose root has "condition" and "result"
				// children, each wrapping an "expressiontree".
				String xml = (String)thingView.getProperty("info"); //$NON-NLS-1$
				initializeExpressionNodes(xml);
			}
			catch (PortalException e) {
				throw new RuleException(e);
			}
		}
		// For example, isCondition true and showFunctions false returns the condition tree with
		// method nodes dropped, while showFunctions true returns the tree that keeps methods and
		// prunes plain leaves.
		if (isCondition)
			return(showFunctions ? m_conditionFunctionNodes : m_conditionExpressionNodes);
		else
			return(showFunctions ? m_resultFunctionNodes : m_resultExpressionNodes);
	}

	@Override
	public IRuleBuilder getDefaultRuleBuilder() throws RuleException {
		try {
			// Uses the rules mechanics registered for the "wm_xt_portalrules" type; portal
			// failures surface to callers as RuleException.
			return(getMechanics().getRuleBuilder(true));
		}
		catch (PortalException e) {
			throw new RuleException(e);
	    }
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IRuleEditingSession createNewSession(IRuleBuilder ruleBuilder, IRule rule, boolean isDesignTime) throws RuleException {
		IRuleEditingSession session = new RuleEditingSession(ruleBuilder, rule, isDesignTime, this);
		try {
			IPortalRulesMechanics prm = getMechanics();
			// A null thing ID here means the rule has no stored thing yet, so commitRule will
			// create one instead of updating.
			IThingID thingID = prm.getRuleThingID(rule);
			session.getAttributes().put("thingID", thingID); //$NON-NLS-1$
			return(session);
		}
		catch (PortalException e) {
			throw new RuleException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IRule commitRule(IRuleEditingSession session, String conditionText, String resultText, Map<String, ? extends IVariableInfo> variables, Map<String, ?> attributes)
			throws RuleException, RuleParseException {
		// The superclass builds the rule from the texts first; nothing is persisted if that
		// throws.
		IRule rule = super.commitRule(session, conditionText, resultText, variables, attributes);
		ITerm term = rule.getResultTerm();
		// The result term's variable info, when there is one, is disabled before the rule is
		// serialized.
		if (term.getVariableInfo() != null)
			term.getVariableInfo().setEnabled(false);
		try {
			IContext context = ContextFactory.acquireContext(true);
			IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
			IThingID thingID = (IThingID)session.getAttributes().get("thingID"); //$NON-NLS-1$
			// The thing ID recorded by createNewSession selects the path: update the existing rule
			// thing, or create a new one in the storage folder.
			if (thingID != null) {
				IBasicPolicy bp = (IBasicPolicy)bpm.getBizPolicy(thingID);
				String ruleStorage = session.getRuleBuilder().toXml(rule);
				Map<String,Object> props = new HashMap<String,Object>();
				props.put("ruleStorage", ruleStorage); //$NON-NLS-1$
				String name = (String)rule.getAttributes().get("name"); //$NON-NLS-1$
				// Only attributes that are non-null are put into the update map.
				if (name != null)
					props.put("name", name); //$NON-NLS-1$
				String description = (String)rule.getAttributes().get("description"); //$NON-NLS-1$
				if (description != null)
					props.put("description", description); //$NON-NLS-1$
				String isEnabled = (String)rule.getAttributes().get("isEnabled"); //$NON-NLS-1$
				if (isEnabled != null) {
					props.put("isEnabled", isEnabled); //$NON-NLS-1$
				}
				bp.updateProperties(context, thingID, props);
			}
			else {
				// Create a new rule thing in the rule storage folder
				IContainerPolicy cp = (IContainerPolicy)bpm.getBizPolicy(m_ruleStorageFolderURI);
				String name = (String)rule.getAttributes().get("name"); //$NON-NLS-1$
				// An empty or missing name falls back to the localized "default.new.rule" text,
				// which createUniqueName then turns into a name that is unique within the folder.
				if (StringTools.isEmpty(name))
					name = localize(session, "default.new.rule"); //$NON-NLS-1$
				// The storage folder URI is cast to IThingID, so it must implement both types; a
				// ClassCastException here is wrapped by the catch below.
				name = cp.createUniqueName(context, (IThingID)m_ruleStorageFolderURI, name);
				String description = (String)rule.getAttributes().get("description"); //$NON-NLS-1$
				String ruleStorage = session.getRuleBuilder().toXml(rule);
				Map<String,Object> props = new HashMap<String,Object>();
				props.put("ruleStorage", ruleStorage); //$NON-NLS-1$
				// New things are stamped with the same type name that getMechanics uses to look up
				// the rules mechanics.
				props.put("xtype", "wm_xt_portalrules"); //$NON-NLS-1$ //$NON-NLS-2$
				// Record the rule editing context the rule belongs to
				props.put("ruleEditingContextURI", getID().toString()); //$NON-NLS-1$
				props.put("name", name); //$NON-NLS-1$
				// Unlike the update path, description is stored even when it is null.
				props.put("description", description); //$NON-NLS-1$
				String isEnabled = (String)rule.getAttributes().get("isEnabled"); //$NON-NLS-1$
				if (isEnabled != null) {
					props.put("isEnabled", isEnabled); //$NON-NLS-1$
				}
				cp.createChild(context, (IThingID)m_ruleStorageFolderURI, props);
			}
			return(rule);
		}
		catch (Exception e) {
			throw new RuleException(e);
	    }
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String localize(IRuleEditingSession session, String key) throws PortalException {
		// Looks the key up in the bundle class from getResourceBundleClass.
		String result = PortalSystem.localizeMessage(getResourceBundleClass(), key ,null ,false);
		return(result);
	}

	private void initializeExpressionNodes(String xml)
	{
		Element elem = XMLUtil.loadDocumentFromXML(xml).getDocumentElement();
		// Expression lists are built with loadExpressions true, which skips method nodes; function
		// lists use false, which keeps methods and prunes non-method leaves.
		m_conditionExpressionNodes = loadExpressionNodes(elem, "condition", true); //$NON-NLS-1$
		m_resultExpressionNodes = loadExpressionNodes(elem, "result", true); //$NON-NLS-1$
		m_conditionFunctionNodes = loadExpressionNodes(elem, "condition", false); //$NON-NLS-1$
		m_resultFunctionNodes = loadExpressionNodes(elem, "result", false); //$NON-NLS-1$
	}
	
	/**
	 * Scans the root's direct children for elements named tag and returns the top-level nodes of
	 * the first "expressiontree" found directly inside one of them; returns null when none is
	 * found.
	 */
	private List<INode> loadExpressionNodes(Element elem, String tag, boolean loadExpressions)
	{
		NodeList nodeList = elem.getChildNodes();
		for (int index = 0; index < nodeList.getLength(); index++)
		{
			Node node = nodeList.item(index);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element expressionElem = (Element)node;
				if (tag.equals(expressionElem.getNodeName()))
				{
					NodeList childNodeList = expressionElem.getChildNodes();
					for (int childIndex = 0; childIndex < childNodeList.getLength(); childIndex++)
					{
						Node childNode = childNodeList.item(childIndex);
						if (childNode.getNodeType() == Node.ELEMENT_NODE) {
							Element targetElem = (Element)childNode;
							if ("expressiontree".equals(targetElem.getNodeName()))  //$NON-NLS-1$
								return(loadChildren(null, targetElem, loadExpressions));
						}
					}
				}
			}
		}
		return(null);
	}
	
	/**
	 * Builds a {@link DefaultNode} for each expression node element below the given element and attaches it to the given parent.
	 */
	protected List<INode> loadChildren(DefaultNode parentNode, Element parentElem, boolean loadExpressions)
	{
		// Returns an empty list, not null, when there are no "expressionnode" children, so callers
		// can filter and set children without checks.
		List<INode> expressionNodeList = new ArrayList<INode>();
		NodeList nodeList = parentElem.getChildNodes();
		for (int index = 0; index < nodeList.getLength(); index++)
		{
			Node node = nodeList.item(index);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element expressionElem = (Element)nodeList.item(index);
				if ("expressionnode".equals(expressionElem.getNodeName()))  //$NON-NLS-1$
				{
					// toNode returns null for a method node in expression mode, which skips that
					// node and its whole subtree.
					DefaultNode child = toNode(parentNode, expressionElem, loadExpressions);
					if (child != null) {
						expressionNodeList.add(child);
						// Top-level nodes, where parentNode is null, get no parent.
						if (parentNode != null)
							child.setParent(parentNode);
					}
				}
			}
		}
		return(expressionNodeList);
	}
	
	protected DefaultNode toNode(INode parentNode, Element elem, boolean loadExpressions)
	{
		// isMethod is true only when the child text equals "true" in any case; a missing element
		// yields null and so false.
		boolean isMethod = "true".equalsIgnoreCase(getChildNodeText(elem, "isMethod")); //$NON-NLS-1$ //$NON-NLS-2$
		if (loadExpressions && isMethod)
			return(null);
		String name = getChildNodeText(elem, "name"); //$NON-NLS-1$
		String displayName = getChildNodeText(elem, "displayName");  //$NON-NLS-1$
		String expression = getChildNodeText(elem, "expression");  //$NON-NLS-1$
		String path = getChildNodeText(elem, "path"); //$NON-NLS-1$
		// For example, a node without a "path" but with displayName "Amount" gets the id "Amount".
		if (StringTools.isEmpty(path))
			path = displayName;
		DefaultNode node = new DefaultNode(new ExpressionData(path, name, displayName, expression, isMethod));
		node.setId(path);
		List<INode> childList = loadChildren(node, elem, loadExpressions);
		// Children are built and pruned before being attached. For example, children [plain leaf
		// x, method m] become [m].
		if (!loadExpressions) {
			// Drop leaf nodes that are not methods.
			filterOutLeafExpressions(childList);
		}
		node.setChildren(childList);
		return(node);
	}
	
	/**
	 * toNode calls this at every level. A non-method node whose children were all pruned therefore
	 * has an empty list and is removed when its parent's level is filtered.
	 */
	private void filterOutLeafExpressions(List<? extends INode> childList)
	{
		Iterator<? extends INode> it = childList.iterator();
		while (it.hasNext()) {
			// The casts depend on each node having been built by toNode with ExpressionData as its
			// data.
			DefaultNode defNode = (DefaultNode)it.next();
			ExpressionData expData = (ExpressionData)defNode.getData();
			List<? extends INode> children = defNode.getChildren();
			if (children.isEmpty() && !expData.getIsMethod()) {
				// Filter it out
				it.remove();
			}
			else
				filterOutLeafExpressions(children);
		}
	}
	
	/**
	 * Only direct child elements are searched; this returns the text of the first one with the
	 * name, or null.
	 */
	private String getChildNodeText(Element elem, String childName)
	{
		NodeList childNodeList = elem.getChildNodes();
		for (int childIndex = 0; childIndex < childNodeList.getLength(); childIndex++)
		{
			Node childNode = childNodeList.item(childIndex);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				Element targetElem = (Element)childNode;
				if (childName.equals(targetElem.getNodeName()))
					return(XMLUtil.getAllText(targetElem));
			}
		}
		return(null);
	}
	
	protected IPortalRulesMechanics getMechanics() throws PortalException {
		IMechanicsManager manager = PortalSystem.getComponentProvider(IMechanicsManager.class);
		// The mechanics are looked up by type name and cast to the rules interface.
		IPortalRulesMechanics prm = (IPortalRulesMechanics)manager.getMechanics("wm_xt_portalrules"); //$NON-NLS-1$
		return(prm);
	}
	
	/**
	 * Holds the data behind each tree node; id receives the node path, which is also used as the
	 * node id.
	 */
	public static class ExpressionData {
		private String id;
		private String name;
		private String displayName;
		private String expression;
		boolean isMethod;
		
		/**
		 * Leaves every string null and isMethod false.
		 */
		public ExpressionData()
		{}
		
		public ExpressionData(String id, String name, String displayName, String expression, boolean isMethod)
		{
			this.id = id;
			this.name = name;
			this.displayName = displayName;
			this.expression = expression;
			this.isMethod = isMethod;
		}
		public String getId() {
			return id;
		}
		public String getDisplayName() {
			return displayName;
		}
		public String getExpression() {
			return expression;
		}
		public String getName() {
			return name;
		}
		public boolean getIsMethod() {
			return isMethod;
		}
	}
}

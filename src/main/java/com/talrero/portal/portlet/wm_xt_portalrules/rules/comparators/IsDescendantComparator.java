package com.talrero.portal.portlet.wm_xt_portalrules.rules.comparators;

import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseTermFactory;
import com.talrero.caf.rules.impl.comparator.BaseComparator;
import com.talrero.caf.rules.impl.comparator.BaseComparatorDef;
import com.talrero.portal.PortalException;
import com.talrero.portal.portlet.wm_xt_portalrules.resources.PortalrulesResources;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.ObjectUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compares two object references to see if one is the another's ancestor.
 */
public class IsDescendantComparator extends BaseComparator {
	private Logger logger = LoggerFactory.getLogger(getClass());

	public IsDescendantComparator(ITermDef termDef) {
		super(termDef);
	}

	protected IEvaluator getEvaluator() {
		return new IEvaluator() {
			// True when obj1 equals obj2 or lies somewhere below it. Each side may be a URI
			// string, a thing or a thing ID; any failure is wrapped as a RuleException.
			public boolean doCompare(Object obj1, Object obj2) throws RuleException {
				try {
					// object 1 is the target (the object that we suspect is a
					// descendent of)
					IThingID id1 = getIDFromObject(obj1);

					// object 2 is our parent. the question asked, is whether id1 is
					// a descendent
					// of id2. (id one must be "within" id 2 for a true condition).
					IThingID id2 = getIDFromObject(obj2);

					// Two unresolvable objects would otherwise compare equal and yield true.
					if (null == id1 && null == id2) {
						return false;
					}

					// check to see if objects and superObjects are equal...
					// return true if they are (an object is within itself)
					if (ObjectUtil.equal(id1, id2)) {
						// An object counts as within itself, so equal IDs match without walking
						// the tree.
						return true;
					}

					// check to see if the the object is within the given bounds
					return isDescendent(id1, id2);
				} catch (Exception e) {
					throw new RuleException(e);
				}
			}
		};
	}

	/**
	 * Determines if the object represented by targetID lies below parentID by
	 * walking up the thing's parent chain.
	 * 
	 * @returns true if targetID is included in parentID.
	 */
	protected boolean isDescendent(IThingID targetID, IThingID parentID)
	    throws PortalException {

		if (targetID == null) {
			return false;
		}

		// get the containing ID of the current object. the search will
		// stop when this value tests equal to the parent ID or if it become
		// null
		// ---
		// get the thing that the ID represents.
		IThing thing = targetID.getThing();
		IThingID containingID = thing != null ? thing.getParentID() : null;

		// check to see if the parent id is contained anywhere above this object
		while (containingID != null) {
			// check for ancestor
			if (containingID.equals(parentID)) {
				return true;
			}
			// iterate one level higher
			thing = containingID.getThing();
			containingID = thing != null ? thing.getParentID() : null;
		}

		// at this point, there are no matches
		return false;
	}

	/**
	 * Returns null for any other type, or when a string does not resolve to a thing ID; a null
	 * result makes the comparison false unless the other side matches it as equal.
	 */
	protected IThingID getIDFromObject(Object obj) throws PortalException {
		IThingID id = null;
		if (obj instanceof String) {
			IURI uri = PortalSystem.getPortalSystem().acquireURI((String) obj);
			if (uri instanceof IThingID) {
				id = (IThingID) uri;
			} else {
				logger.warn("couldn't retrive thing from: " + obj);
			}
		} else if (obj instanceof IThing) {
			id = ((IThing) obj).getThingID();
		} else if (obj instanceof IThingID) {
			id = (IThingID) obj;
		}
		return id;
	}

	/**
	 * Definition class.
	 */
	public static class IsDescendantComparatorDef extends BaseComparatorDef {

		public IsDescendantComparatorDef() {
			super(PortalSystem.localizeMessage(PortalrulesResources.class,
			    "isDescendant.description", null, false), "isDescendant",
			    new BaseTermFactory(IsDescendantComparator.class));
		}

	}

}

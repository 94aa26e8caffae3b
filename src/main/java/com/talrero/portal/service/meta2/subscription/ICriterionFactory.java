package com.talrero.portal.service.meta2.subscription;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * The Interface ICriterionFactory provides the APIs to create
 * criteria with preset parameters.
 *
 */
public interface ICriterionFactory {
  public ICriterion createCriterion(IThingID thingID, long value, int ops) throws MetaException;
}

/*
 * Stores subscriptions whose resource is an extended type; SubscriptionService's
 * createPortletSubscription picks this class when the source's type ID is 50. It reuses the
 * Subscription constructors and overrides only the two save steps, so that the subscription row
 * and each criterion row carry the base thing type read from the resource, which must resolve to
 * an IXType. saveSubscription writes the subscription through spSub_save. saveCriteria adds or
 * updates criterion rows, writes back the IDs of newly added criteria, and then removes and clears
 * the pending deletions.
 */
package com.talrero.portal.service.meta2.subscription.impl;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.subscription.ICriterion;
import com.talrero.portal.service.meta2.subscription.ISubscriber;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.type.IXType;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class XTypeSubscription extends Subscription {

    private static final long serialVersionUID = -8201944986761247607L;

    public XTypeSubscription(IThingID id) {
        super(id);
    }

    public XTypeSubscription() {
        super();
    }

    public XTypeSubscription(ISubscriber subscriber, IThingID resourceID, IThingIDList criteriaIDs) throws MetaException {
        super(subscriber, resourceID, criteriaIDs);
    }

    public XTypeSubscription(ISubscriber subscriber, IThingID resourceID, ICriterion customCriterion)
            throws MetaException {
        super(subscriber, resourceID, customCriterion);
    }

    public XTypeSubscription(ISubscriber subscriber, IThingID resourceID, List<ICriterion> customCriterionList)
            throws MetaException {
        super(subscriber, resourceID, customCriterionList);
    }

    @Override
    protected void saveSubscription(ISqlWorker worker) throws SQLException, MetaException {
        // Copies the subscriber's delivery modes onto the subscription info; saveCriteria reads
        // the modes back from m_info, not from the subscriber.
        int modes = m_info.getSubscriber().getDeliveryModes();
        int subscriber_propID = 0;

        m_info.setDeliveryModes(modes);
        // The cast throws ClassCastException if the resource's thing is not an IXType; its base
        // thing type is what gets stored for the resource.
        int baseTypeID = ((IXType) m_info.getResource().getThing()).getBaseThingType();

        // Order must match spSub_save: subscription ID, status, subscriber type reference and ID,
        // a subscriber property ID that is always 0, resource ID, base type, a null integer and
        // the delivery modes.
        Object[] params = { thingID.getDbID(), new Integer(m_info.getStatus()),
                Atomic.putTypeRef(m_info.getSubscriber().getID()), Atomic.getDbID(m_info.getSubscriber().getID()),
                new Long(subscriber_propID), m_info.getResource().getDbID(), new Integer(baseTypeID),
                ISqlWorker.INTEGER_NULL, new Integer(modes) };
        worker.executeUpdateProc("spSub_save", params);
    }

    @Override
    protected void saveCriteria(ISqlWorker worker) throws SQLException, MetaException {
        List<ICriterion> criteria = m_info.getCriteriaList();
        int tmpSubscriber_propID = 0;
        // Always true here, so every criterion row is written with this flag set.
        boolean bFrom = true;
        int baseTypeID = ((IXType) m_info.getResource().getThing()).getBaseThingType();

        if (criteria != null) {
            for (Iterator<ICriterion> i = criteria.iterator(); i.hasNext();) {
                ICriterion criterion = i.next();
                int idCrit = criterion.getCriterionID();

                // A criterion ID of 0 marks a criterion not yet stored, which is inserted; any
                // other ID updates that existing row.
                if (idCrit != 0) {
                    // A property ID of 0 is sent as a SQL null integer, in both the update and the
                    // insert branch.
                    Object[] params = { new Integer(idCrit), new Integer(m_info.getStatus()),
                            Atomic.putTypeRef(m_info.getSubscriber().getID()),
                            Atomic.getDbID(m_info.getSubscriber().getID()), new Long(tmpSubscriber_propID),
                            new Integer(m_info.getDeliveryModes()), m_info.getResource().getDbID(),
                            new Integer(baseTypeID),
                            ISqlWorker.INTEGER_NULL,
                            criterion.getPropertyID() == 0 ? ISqlWorker.INTEGER_NULL : new Integer(criterion
                                    .getPropertyID()),
                            new Boolean(bFrom), new Integer(criterion.getOperations()),
                            new Integer(criterion.getStatus()), Atomic.getDbID(criterion
                                    .getAppCriterionID()) };

                    worker.executeUpdateProc("spSub_Crit_Update", params);
                } else {
                    // The insert passes the subscription's own database ID first, where the update
                    // passes the criterion ID.
                    Object[] params = { thingID.getDbID(), new Integer(m_info.getStatus()),
                            Atomic.putTypeRef(m_info.getSubscriber().getID()),
                            Atomic.getDbID(m_info.getSubscriber().getID()), new Long(tmpSubscriber_propID),
                            new Integer(m_info.getDeliveryModes()), m_info.getResource().getDbID(),
                            new Integer(baseTypeID), ISqlWorker.INTEGER_NULL,
                            criterion.getPropertyID() == 0 ? ISqlWorker.INTEGER_NULL : new Integer(criterion
                                    .getPropertyID()), new Boolean(bFrom),
                            new Integer(criterion.getOperations()), new Integer(criterion.getStatus()),
                            Atomic.getDbID(criterion.getAppCriterionID()) };

                    int[] outTypes = { java.sql.Types.INTEGER };
                    Object[] results = worker.executeQueryProcOut("spSub_Crit_Add", params, outTypes);
                    // Storing the generated ID on the criterion makes a later save take the update
                    // branch instead of adding a second row.
                    idCrit = Atomic.getInt(results[0]);
                    criterion.setCriterionID(idCrit);
                }
            }
        }

        List<Integer> criteria_deleted = m_info.getCriteriaDeleted();
        if (criteria_deleted != null) {
            for (Iterator<Integer> i = criteria_deleted.iterator(); i.hasNext();) {
                Object[] params = { i.next() };
                worker.executeUpdateProc("spSub_Crit_Remove", params);
            }
            // Clearing the list after the removals keeps a later save from sending the same
            // removals again.
            criteria_deleted.clear();
        }
    }
}

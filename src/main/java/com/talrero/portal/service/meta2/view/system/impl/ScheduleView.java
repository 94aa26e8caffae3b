/*
 * Wraps a schedule and a subscriber name as a thing view and passes interval, time of day, event
 * name, next time and paused state straight through to the schedule. It also holds comparators for
 * sorting schedule views. ComparatorMap turns a sort field and an order into the class name of one
 * of the eight comparators. Each comparator builds on ScheduleViewComparator, which casts its
 * arguments to ScheduleView and treats a PortalException as equality. Ascending comparators put
 * null values last, and descending ones put them first.
 */
package com.talrero.portal.service.meta2.view.system.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.system.ISchedule;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.view.impl.ThingView;
import com.talrero.portal.service.meta2.view.system.IScheduleView;
import com.talrero.rtl.date.DateFields;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduleView
    extends ThingView
    implements IScheduleView
{
    private static final long serialVersionUID = 3498529433421251256L;


    /**
     * Constructor.
     * 
     * @param schedule Schedule represented by this view.
     * @param subscriberName Name of the subscriber.
     */
    public ScheduleView(ISchedule schedule, String subscriberName) {
    	// The schedule must not be null: its thing ID is read before any field is set, so a null
    	// schedule fails here with a NullPointerException.
    	super(schedule.getThingID());
        this.m_schedule       = schedule;
        this.m_subscriberName = subscriberName;
    }

    /**
     * Constructor.
     * 
     * @param schedule Schedule represented by this view.
     * @param accessRights Type of access for the user.
     * @param userID ID of the user making the request.
     * @param subscriberName Name of the subscriber.
     */
    public ScheduleView( ISchedule schedule, int      accessRights, IThingID userID, String subscriberName)
    {
    	// Depth 0, no sub-containers, a null path and relation type 0 are fixed for schedule
    	// views; only access rights and the user ID come from the caller.
    	super( schedule.getThingID(), accessRights, 0,false,null,0,userID);
        this.m_schedule       = schedule;
        this.m_subscriberName = subscriberName;
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.meta2.view.system.IScheduleView#getInterval()
     */
    public String getInterval()
        throws PortalException
    {
        return m_schedule.getEvery();
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.meta2.view.system.IScheduleView#getTimeAt()
     */
    public String getTimeAt()
        throws PortalException
    {
        return m_schedule.getAt();
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.meta2.view.system.IScheduleView#getEventName()
     */
    public String getEventName()
        throws PortalException
    {
        return m_schedule.getEventName();
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.meta2.view.system.IScheduleView#getNextTime()
     */
    public Date getNextTime()
        throws PortalException
    {
        // A new Date is built from the schedule's value on every call, so this never returns null
        // and callers cannot change the schedule through the returned object.
        return new Date(m_schedule.getNextTime());
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.meta2.view.system.IScheduleView#getSubscriberName()
     */
    public String getSubscriberName()
        throws PortalException
    {
        return m_subscriberName;
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.meta2.view.system.IScheduleView#isPaused()
     */
    public boolean isPaused()
        throws PortalException
    {
        return m_schedule.isPaused();
    }

    /**
     * Only the exact, case-sensitive name "nexttime" is answered here, with the Date from
     * getNextTime. Every other name, including other casings, goes to ThingView.getProperty, which
     * tries the underlying thing before this view.
     */
    public Object getProperty(String name) throws PortalException
    {
    	if (name.equals("nexttime"))
    		return getNextTime();
    	return super.getProperty(name);
    }

    /**
     * Static class for mapping sort field / order to comparator
     */
    public static class ComparatorMap {

        public static final String ASCENDING     = "ascending";
        public static final String DESCENDING    = "descending";
        public static final String FIELD_SUBSCRIBER = "Subscriber";
        public static final String FIELD_EVENT_NAME = "EventName";
        public static final String FIELD_NEXT_TIME  = "NextTime";
        public static final String FIELD_INTERVAL   = "Interval";
        /**
         * Keys are the field name followed directly by the order: NextTime plus descending gives
         * "NextTimedescending". Values are binary class names such as ScheduleView$NextTimeDsc.
         * The map is filled once at class initialisation and only read afterwards.
         */
        private static Map<String,String> m_comparators = new HashMap<String,String>();
        static {
            m_comparators.put(FIELD_SUBSCRIBER + ASCENDING,  SubscriberAsc.class.getName());
            m_comparators.put(FIELD_SUBSCRIBER + DESCENDING, SubscriberDsc.class.getName());
            m_comparators.put(FIELD_EVENT_NAME + ASCENDING,  EventNameAsc.class.getName());
            m_comparators.put(FIELD_EVENT_NAME + DESCENDING, EventNameDsc.class.getName());
            m_comparators.put(FIELD_NEXT_TIME  + ASCENDING, NextTimeAsc.class.getName());
            m_comparators.put(FIELD_NEXT_TIME  + DESCENDING, NextTimeDsc.class.getName());
            m_comparators.put(FIELD_INTERVAL   + ASCENDING, IntervalAsc.class.getName());
            m_comparators.put(FIELD_INTERVAL   + DESCENDING, IntervalDsc.class.getName());
        }
        public static String getComparatorName (String sortField, String sortOrder) {
            // Returns null for any pair without an entry, such as "nexttime" in lower case or an
            // order other than the two constants, because the lookup is an exact string match.
            // Only a class name is returned; no comparator is created here.
            return m_comparators.get(sortField+sortOrder);
        }
    }

    public static abstract class ScheduleViewComparator implements Comparator<IScheduleView>
    {
        /**
         * Named after the concrete subclass through getClass(), so a logged warning shows which
         * comparator failed.
         */
        private Logger logger = LoggerFactory.getLogger(getClass());
        protected abstract int _compare(ScheduleView b1, ScheduleView b2) throws PortalException;

        public int compare(IScheduleView o1, IScheduleView o2) {
            try {
                // Null arguments pass the cast and reach _compare, where each subclass handles
                // them. An IScheduleView that is not a ScheduleView throws a ClassCastException,
                // which is not caught.
                return _compare((ScheduleView) o1, (ScheduleView) o2);
            } catch (PortalException pe) {
                // A failure while reading a field is logged and the pair counts as equal, so the
                // sort carries on instead of aborting.
                logger.warn("ScheduleView.ScheduleViewComparator.compare()",pe);
            }
            return 0;
        }
    }

    public static class SubscriberAsc extends ScheduleViewComparator
    {
        protected int _compare(ScheduleView b1, ScheduleView b2) throws PortalException
        {
            // A null view counts the same as a null subscriber name.
            String subscriberName1 = (b1 == null ? null : b1.getSubscriberName());
            String subscriberName2 = (b2 == null ? null : b2.getSubscriberName());
            // Ascending order puts nulls last: (null, "a") returns 1 and ("a", null) returns -1.
            if (subscriberName1 == null) {
            	if (subscriberName2 == null) {
            		return 0;
            	} else {
            		return 1;
            	}
            } else {
            	if (subscriberName2 == null) {
            		return -1;
            	} else {
            		// String.compareTo is case-sensitive and orders by character code, so "Zed"
            		// sorts before "adam".
            		return subscriberName1.compareTo(subscriberName2);
            	}
            }
         }
    }

    public static class SubscriberDsc extends ScheduleViewComparator
    {
        protected int _compare(ScheduleView b1, ScheduleView b2) throws PortalException
        {
            String subscriberName1 = (b1 == null ? null : b1.getSubscriberName());
            String subscriberName2 = (b2 == null ? null : b2.getSubscriberName());
            // Descending reverses both rules: nulls go first, and the name order is flipped by
            // swapping the compareTo operands rather than negating the result.
            if (subscriberName1 == null) {
            	if (subscriberName2 == null) {
            		return 0;
            	} else {
            		return -1;
            	}
            } else {
            	if (subscriberName2 == null) {
            		return 1;
            	} else {
            		return subscriberName2.compareTo(subscriberName1);
            	}
            }
        }
    }

    public static class EventNameAsc extends ScheduleViewComparator
    {
        protected int _compare(ScheduleView b1, ScheduleView b2) throws PortalException
        {
            String eventName1 = (b1 == null ? null : b1.getEventName());
            String eventName2 = (b2 == null ? null : b2.getEventName());
            // Same nulls-last rule as SubscriberAsc, applied to the schedule's event name.
            if (eventName1 == null) {
            	if (eventName2 == null) {
            		return 0;
            	} else {
            		return 1;
            	}
            } else {
            	if (eventName2 == null) {
            		return -1;
            	} else {
            		return eventName1.compareTo(eventName2);
            	}
            }
         }
    }

    public static class EventNameDsc extends ScheduleViewComparator
    {
        protected int _compare(ScheduleView b1, ScheduleView b2) throws PortalException
        {
            String eventName1 = (b1 == null ? null : b1.getEventName());
            String eventName2 = (b2 == null ? null : b2.getEventName());
            // Nulls go first and the operands are swapped, as in SubscriberDsc.
            if (eventName1 == null) {
            	if (eventName2 == null) {
            		return 0;
            	} else {
            		return -1;
            	}
            } else {
            	if (eventName2 == null) {
            		return 1;
            	} else {
            		return eventName2.compareTo(eventName1);
            	}
            }
        }
    }

    public static class NextTimeAsc extends ScheduleViewComparator
    {
        protected int _compare(ScheduleView b1, ScheduleView b2) throws PortalException
        {
            // getNextTime never returns null, so time1 or time2 can be null only when the view
            // itself is null.
            Date time1 = (b1 == null ? null : b1.getNextTime());
            Date time2 = (b2 == null ? null : b2.getNextTime());
            if (time1 == null) {
            	if (time2 == null) {
            		return 0;
            	} else {
            		return 1;
            	}
            } else {
            	if (time2 == null) {
            		return -1;
            	} else {
            		// Date.compareTo orders by instant, so the earliest time comes first.
            		return time1.compareTo(time2);
            	}
            }
         }
    }

    public static class NextTimeDsc extends ScheduleViewComparator
    {
        protected int _compare(ScheduleView b1, ScheduleView b2) throws PortalException
        {
            Date time1 = (b1 == null ? null : b1.getNextTime());
            Date time2 = (b2 == null ? null : b2.getNextTime());
            if (time1 == null) {
            	if (time2 == null) {
            		return 0;
            	} else {
            		return -1;
            	}
            } else {
            	if (time2 == null) {
            		return 1;
            	} else {
            		// The operands are swapped so the latest time comes first; null views sort
            		// ahead of all others.
            		return time2.compareTo(time1);
            	}
            }
        }
    }

    /**
     * Sorts by interval, ascending, comparing the parsed date fields.
     */
    public static class IntervalAsc extends ScheduleViewComparator
    {
        protected int _compare(ScheduleView b1, ScheduleView b2) throws PortalException
        {
            String interval1 = (b1 == null ? null : b1.getInterval());
            String interval2 = (b2 == null ? null : b2.getInterval());
            // Null intervals sort last, as in the other ascending comparators.
            if (interval1 == null) {
            	if (interval2 == null) {
            		return 0;
            	} else {
            		return 1;
            	}
            } else {
            	if (interval2 == null) {
            		return -1;
            	} else {
            		// Both strings are parsed again on every comparison. The order comes from
            		// DateFields.compareTo, not from the interval text.
            		DateFields f1 = DateFields.parse(interval1);
            		DateFields f2 = DateFields.parse(interval2);
            		return f1.compareTo(f2);
            	}
            }
        }
    }

    public static class IntervalDsc extends ScheduleViewComparator
    {
        protected int _compare(ScheduleView b1, ScheduleView b2) throws PortalException
        {
            String interval1 = (b1 == null ? null : b1.getInterval());
            String interval2 = (b2 == null ? null : b2.getInterval());
            if (interval1 == null) {
            	if (interval2 == null) {
            		return 0;
            	} else {
            		return -1;
            	}
            } else {
            	if (interval2 == null) {
            		return 1;
            	} else {
            		DateFields f1 = DateFields.parse(interval1);
            		DateFields f2 = DateFields.parse(interval2);
            		// f2 and f1 are swapped to reverse the order; nulls have already been placed
            		// first above.
            		return f2.compareTo(f1);
            	}
            }
        }
    }
    
    /**
     * Set by both constructors and never reassigned in this class. It cannot be null after
     * construction, because each constructor dereferences it first.
     */
    ISchedule m_schedule;
    /**
     * May be null. getSubscriberName returns it as given, and the subscriber comparators sort null
     * names to one end.
     */
    String m_subscriberName;
}

package com.talrero.portal.event.system.impl;

import com.talrero.portal.event.impl.SystemEvent;
import com.talrero.portal.event.system.ICriterionEvent;
import com.talrero.portal.service.meta2.thing.IThingID;

/** 
 * A super event for any event caused by administrator-level but cluster-visible actions. For more information,
 * see the interface contained within: {@link ICriterionEvent}.
 * 
 *
 */
public class CriterionEvent extends SystemEvent implements ICriterionEvent {
    
    /** Version compatibility */
    private static final long serialVersionUID = -8475852127010698792L;

    /** Value to hold operation */
    protected int m_operation = 0;
    /** Value to hold criteria folder name */
    protected String m_criteriaFolderName = null;
    

    /**
     * Constructs the CriterionEvent object.
     */
    public CriterionEvent() {
    }

    /**
     * Instantiates the CriterionEvent.
     * 
     * @param userID See {@link SystemEvent#SystemEvent(IThingID)}
     * @param criteriaFolderName See {@link ICriterionEvent#getCriteriaFolderName()}.
     * @param operation See {@link ICriterionEvent#getOperation()}.
     */
    public CriterionEvent(IThingID userID, String criteriaFolderName, int operation){
        // Folder name and operation are stored after the user ID is recorded by the base event.
        super(userID);
        m_criteriaFolderName = criteriaFolderName;
        m_operation = operation;
    }

    /**
     * See {@link ICriterionEvent#getOperation()}
     */
    @Override
    public int getOperation() {
        // Zero when the default constructor was used.
        return m_operation;
    }
    
    /**
    * See {@link ICriterionEvent#getCriteriaFolderName()}
    */
    @Override
    public String getCriteriaFolderName(){
        // Null when the default constructor was used.
        return m_criteriaFolderName;
    }
    
}

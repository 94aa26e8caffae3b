/*
 * Holds the descriptive fields of one task as public fields set directly: identifiers, assignee
 * lists, name and description, status values kept as strings, timestamps, authorship, priority and
 * error details. equals compares every field, and hashCode folds in the same fields, so two
 * instances with identical contents behave as one key in hash-based collections.
 */
package com.talrero.portal.service.task.reply;

import com.talrero.caf.wsclient.util.EqualsUtil;
import com.talrero.caf.wsclient.util.HashCodeUtil;

import java.io.Serializable;
import java.util.Arrays;

public class __TaskInfo implements Serializable 
{
	private static final long serialVersionUID = 6511462802297099936L;
	public  String taskURI;
    public  String externalID;
    public  String taskDefinitionURI;    
    /**
     * These lists are compared with Arrays.equals, so element order and length matter, and a null
     * list equals only another null list.
     */
    public  String[] assignedToList;    
    public  String[] acceptedByList;   
    public  String name;
    public  String description;
    public  String lastAcceptedBy;
    public  String expired;
    public  String running;
    public  String status;
    /**
     * The dates are typed Object, so their equality and hash depend on the runtime type stored in
     * them.
     */
    public  Object createdDate;
    public  Object lastModifiedDate;
    public  String createdBy;
    public  String lastModifiedBy;
    public  String priority;
    public  String errorCode;
    public  String errorMessage;
  
    
    public boolean equals(Object aThat) 
	{
	    if ( this == aThat ) return true;
	    // Using getClass rather than instanceof keeps subclass instances unequal to this class, so
	    // equals stays symmetric.
	    if ( !(aThat != null && aThat.getClass() == this.getClass()) ) return false;
	    __TaskInfo that = (__TaskInfo)aThat;
	    return 
	      EqualsUtil.areEqual(this.taskURI, that.taskURI)
	      && EqualsUtil.areEqual(this.externalID, that.externalID)
	      && EqualsUtil.areEqual(this.taskDefinitionURI, that.taskDefinitionURI)
	      && Arrays.equals(this.assignedToList, that.assignedToList)
	      && Arrays.equals(this.acceptedByList, that.acceptedByList)
	      && EqualsUtil.areEqual(this.name, that.name)
	      && EqualsUtil.areEqual(this.description, that.description)
	      && EqualsUtil.areEqual(this.lastAcceptedBy, that.lastAcceptedBy)
	      && EqualsUtil.areEqual(this.expired, that.expired)
	      && EqualsUtil.areEqual(this.running, that.running)
	      && EqualsUtil.areEqual(this.status, that.status)
	      && EqualsUtil.areEqual(this.createdDate, that.createdDate)
	      && EqualsUtil.areEqual(this.lastModifiedDate, that.lastModifiedDate)
	      && EqualsUtil.areEqual(this.createdBy, that.createdBy)
	      && EqualsUtil.areEqual(this.lastModifiedBy, that.lastModifiedBy)
	      && EqualsUtil.areEqual(this.priority, that.priority)
	      && EqualsUtil.areEqual(this.errorCode, that.errorCode)
	      && EqualsUtil.areEqual(this.errorMessage, that.errorMessage)
	      ;
	}

	
	public int hashCode() {
	    // Starts from a nonzero seed and folds each field in through HashCodeUtil in a fixed
	    // order. Any field hashed here must also be compared in equals, or two equal instances
	    // could hash differently and break the hash contract.
	    int result = 23;
	    result = HashCodeUtil.hash( result, this.taskURI );
	    result = HashCodeUtil.hash( result, this.externalID );
	    result = HashCodeUtil.hash( result, this.taskDefinitionURI );
		result = HashCodeUtil.hash( result, this.assignedToList );
		result = HashCodeUtil.hash( result, this.acceptedByList );
	    result = HashCodeUtil.hash( result, this.name );
	    result = HashCodeUtil.hash( result, this.description );
	    result = HashCodeUtil.hash( result, this.lastAcceptedBy );
	    result = HashCodeUtil.hash( result, this.expired );
	    result = HashCodeUtil.hash( result, this.running );
	    result = HashCodeUtil.hash( result, this.status );
	    result = HashCodeUtil.hash( result, this.createdDate );
	    result = HashCodeUtil.hash( result, this.lastModifiedDate );
	    result = HashCodeUtil.hash( result, this.createdBy );
	    result = HashCodeUtil.hash( result, this.lastModifiedBy );
	    result = HashCodeUtil.hash( result, this.priority );
	    result = HashCodeUtil.hash( result, this.errorCode );
	    result = HashCodeUtil.hash( result, this.errorMessage );
	    
	    return result;
	}
    
    
    
}

/*
 * Mirrors the four parameters of processTaskReply as one serializable object: task info, task data
 * map, callback service name and callback data map.
 */
package com.talrero.portal.service.task.reply;

import com.talrero.caf.wsclient.util.EqualsUtil;
import com.talrero.caf.wsclient.util.HashCodeUtil;

import java.io.Serializable;

public class __processTaskReplyInput implements Serializable 
{
	private static final long serialVersionUID = 1350305573829218029L;
	public  com.talrero.portal.service.task.reply.__TaskInfo TaskInfo;
    public  com.talrero.portal.service.task.reply.__Map TaskData;
    public  String CallbackService;
    public  com.talrero.portal.service.task.reply.__Map CallbackData;

    public boolean equals(Object aThat) 
	{
	    if ( this == aThat ) return true;
	    if ( !(aThat != null && aThat.getClass() == this.getClass()) ) return false;
	    __processTaskReplyInput that = (__processTaskReplyInput)aThat;
	    // The nested task info and maps are single objects, not arrays, so they go through
	    // EqualsUtil rather than Arrays.equals.
	    return 
	      EqualsUtil.areEqual(this.TaskInfo, that.TaskInfo)
	      && EqualsUtil.areEqual(this.TaskData, that.TaskData)
	      && EqualsUtil.areEqual(this.CallbackService, that.CallbackService)
	      && EqualsUtil.areEqual(this.CallbackData, that.CallbackData)
	      ;
	}

	
	
	public int hashCode() {
	    // Hashes the same four fields that equals compares, which keeps equal inputs on equal
	    // hashes.
	    int result = 23;
	    result = HashCodeUtil.hash( result, this.TaskInfo );
	    result = HashCodeUtil.hash( result, this.TaskData );
	    result = HashCodeUtil.hash( result, this.CallbackService );
	    result = HashCodeUtil.hash( result, this.CallbackData );
	    
	    return result;
	}
		
}

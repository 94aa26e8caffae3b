package com.talrero.portal.service.task.reply;

/**
 * Parameter types follow the fields of __processTaskReplyInput in order.
 */
public interface Ipub_task_taskserverPortType
{

// __Map holds its entries in an array where the key is stored in "Key" property
  void processTaskReply( __TaskInfo In0,  __Map In1,  String In2,  __Map In3);
}

/*
 * Queue ordering that always hands out the oldest pending message, because pending messages are
 * kept in insertion order.
 */
package com.talrero.lwq.ext;

import com.talrero.lwq.LwqException;
import com.talrero.lwq.Message;
import com.talrero.lwq.Queue;

import java.io.File;
import java.util.List;

/**
 * First in, first out.
 */
public class FifoQueue extends Queue
{
	public FifoQueue(String queueId, File directory) throws LwqException
	{
		super(queueId, directory);
	}

	@Override
	protected int nextIndex(List<Message> pending)
	{
		return 0;
	}
}

package com.talrero.lwq;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A queue of messages. With a storage directory every message is kept in its own file, named by
 * its sequence number, from insert until remove; without one the queue is in memory only.
 * Subclasses decide which message leaves the queue next.
 */
public abstract class Queue
{
	/**
	 * Only files with this suffix are loaded on open; leftover .tmp files are ignored.
	 */
	private static final String MESSAGE_SUFFIX = ".msg";

	private final String queueId;
	private final File directory;
	private final List<Message> messages = new ArrayList<Message>();
	/**
	 * The next sequence is one past the highest stored one; it is used up even when a write fails.
	 */
	private long nextSequence = 0;
	private boolean closed = false;

	/**
	 * With a directory, stored messages are read back in sequence order before the queue is used.
	 */
	protected Queue(String queueId, File directory) throws LwqException
	{
		this.queueId = queueId;
		this.directory = directory;
		if (directory != null)
			load();
	}

	/**
	 * Index in the pending messages, held in insertion order, of the next one to leave the queue.
	 */
	protected abstract int nextIndex(List<Message> pending);

	public String getQueueId()
	{
		return queueId;
	}

	public Message createMessage()
	{
		return new Message();
	}

	public synchronized void insert(Message message) throws LwqException
	{
		checkOpen();
		Message stored = new Message(nextSequence++, message.body);
		if (directory != null)
		{
			// Writing to a temporary file and then moving it atomically means a crash never leaves
			// a partial .msg file for load to pick up.
			File tmp = new File(directory, stored.sequence + ".tmp");
			try
			{
				Files.write(tmp.toPath(), stored.body == null ? new byte[0] : stored.body);
				Files.move(tmp.toPath(), messageFile(stored).toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			}
			catch (IOException e)
			{
				tmp.delete();
				throw new LwqException("Unable to store message in queue " + queueId, e);
			}
		}
		messages.add(stored);
		// Wakes threads blocked in remove.
		notifyAll();
	}

	/**
	 * The next message without taking it off the queue, or null when the queue is empty.
	 */
	public synchronized Message peek() throws LwqException
	{
		checkOpen();
		return messages.isEmpty() ? null : messages.get(nextIndex(messages));
	}

	/**
	 * Takes the next message off the queue, waiting up to timeout milliseconds for one to arrive;
	 * null when none did.
	 */
	public synchronized Message remove(long timeout) throws LwqException, InterruptedException
	{
		long end = System.currentTimeMillis() + timeout;
		checkOpen();
		// Loop, because a wake-up may be spurious or another thread may have taken the message.
		// Closing the queue during the wait throws from checkOpen.
		while (messages.isEmpty())
		{
			long wait = end - System.currentTimeMillis();
			if (wait <= 0)
				return null;
			wait(wait);
			checkOpen();
		}
		// The message is off the list before its file is deleted. If the delete fails, the file
		// stays and is loaded again on the next open.
		Message message = messages.remove(nextIndex(messages));
		if (directory != null && !messageFile(message).delete())
			throw new LwqException("Unable to delete stored message " + message.sequence + " of queue " + queueId);
		return message;
	}

	/**
	 * Called by the store. Waiters wake and fail in checkOpen.
	 */
	synchronized void close()
	{
		closed = true;
		notifyAll();
	}

	private void checkOpen() throws LwqException
	{
		if (closed)
			throw new LwqException("Queue " + queueId + " is closed");
	}

	private File messageFile(Message message)
	{
		return new File(directory, message.sequence + MESSAGE_SUFFIX);
	}

	private void load() throws LwqException
	{
		File[] files = directory.listFiles((dir, name) -> name.endsWith(MESSAGE_SUFFIX));
		if (files == null)
			throw new LwqException("Queue directory " + directory + " is not readable");
		long[] sequences = new long[files.length];
		for (int i = 0; i < files.length; i++)
		{
			String name = files[i].getName();
			// A .msg file whose name is not a number fails here with NumberFormatException.
			sequences[i] = Long.parseLong(name.substring(0, name.length() - MESSAGE_SUFFIX.length()));
		}
		// Numeric sort restores insertion order; a name sort would put 10 before 2.
		Arrays.sort(sequences);
		for (long sequence : sequences)
		{
			try
			{
				messages.add(new Message(sequence, Files.readAllBytes(new File(directory, sequence + MESSAGE_SUFFIX).toPath())));
			}
			catch (IOException e)
			{
				throw new LwqException("Unable to read stored message " + sequence + " of queue " + queueId, e);
			}
			// Keeps new messages from reusing a stored file name.
			nextSequence = sequence + 1;
		}
	}
}

package com.talrero.lwq;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

/**
 * A queue message. The body is kept in serialized form, so it is copied on insert and is read back
 * with the thread's context class loader.
 */
public class Message
{
	/**
	 * Guaranteed messages are written to disk and survive a restart; volatile ones live in memory
	 * only.
	 */
	public enum StorageType { Guaranteed, Volatile }

	long sequence = -1;
	byte[] body;

	Message()
	{
	}

	Message(long sequence, byte[] body)
	{
		this.sequence = sequence;
		this.body = body;
	}

	/**
	 * Serializes at once, so later changes to value do not reach the message. A null value is
	 * stored as a serialized null and reads back as null.
	 */
	public void setBody(Object value) throws LwqException
	{
		if (value != null && !(value instanceof Serializable))
			throw new LwqException("Message body is not serializable: " + value.getClass().getName());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			out.writeObject(value);
		}
		catch (IOException e)
		{
			throw new LwqException("Unable to serialize message body", e);
		}
		body = bytes.toByteArray();
	}

	/**
	 * Each call deserializes a new copy of the body.
	 */
	public Object getBody() throws LwqException
	{
		if (body == null)
			return null;
		try (ObjectInputStream in = new ContextObjectInputStream(new ByteArrayInputStream(body)))
		{
			return in.readObject();
		}
		catch (IOException | ClassNotFoundException e)
		{
			throw new LwqException("Unable to read message body", e);
		}
	}

	/**
	 * Resolves body classes through the thread's context class loader first, so classes visible
	 * only to the application load. On a miss it falls back to the default resolution.
	 */
	private static class ContextObjectInputStream extends ObjectInputStream
	{
		ContextObjectInputStream(InputStream in) throws IOException
		{
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
		{
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (loader != null)
			{
				try
				{
					return Class.forName(desc.getName(), false, loader);
				}
				catch (ClassNotFoundException e)
				{
					// fall back to the default resolution below
				}
			}
			return super.resolveClass(desc);
		}
	}
}

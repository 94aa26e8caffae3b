/*
 * Part of the stand-in for the integration server client's com.wm.data package, which no public
 * registry serves: the in-memory IData made by IDataFactory. Keys may repeat; order is kept.
 */
package com.wm.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Pipeline implements IData
{
	private final List<String> keys = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public IDataCursor getCursor()
	{
		return new Cursor();
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder("{");
		synchronized (this)
		{
			for (int i = 0; i < keys.size(); i++)
			{
				if (i > 0)
					sb.append(", ");
				Object value = values.get(i);
				sb.append(keys.get(i)).append('=').append(value instanceof Object[] ? Arrays.deepToString((Object[]) value) : value);
			}
		}
		return sb.append('}').toString();
	}

	private class Cursor implements IDataCursor
	{
		private int position = -1;
		private boolean destroyed;

		public boolean first()
		{
			synchronized (Pipeline.this)
			{
				check();
				position = keys.isEmpty() ? -1 : 0;
				return position == 0;
			}
		}

		public boolean next()
		{
			synchronized (Pipeline.this)
			{
				check();
				if (position + 1 >= keys.size())
					return false;
				position++;
				return true;
			}
		}

		public String getKey()
		{
			synchronized (Pipeline.this)
			{
				check();
				return onPair() ? keys.get(position) : null;
			}
		}

		public Object getValue()
		{
			synchronized (Pipeline.this)
			{
				check();
				return onPair() ? values.get(position) : null;
			}
		}

		public void insertAfter(String key, Object value)
		{
			synchronized (Pipeline.this)
			{
				check();
				position = Math.min(position + 1, keys.size());
				keys.add(position, key);
				values.add(position, value);
			}
		}

		public void destroy()
		{
			destroyed = true;
		}

		private boolean onPair()
		{
			return position >= 0 && position < keys.size();
		}

		private void check()
		{
			if (destroyed)
				throw new IllegalStateException("Cursor has been destroyed");
		}
	}
}

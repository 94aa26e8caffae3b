/*
 * Accumulates the count, sum, minimum and maximum of long samples and reports a rounded average,
 * plus an XML-like text form of all five values.
 */
package com.talrero.rtl.msg.jms;

public class Counter
{
    private long m_n = 0;
    private long m_sum = 0;
    private long m_max = 0;
    private long m_min = 0;

    public void add(long v)
    {
        ++m_n;
        m_sum += v;
        // the first value initializes both extremes
        m_max = m_n == 1 ? v : Math.max(m_max, v);
        m_min = m_n == 1 ? v : Math.min(m_min, v);
    }   

    public long count()
    {
        return m_n;
    }

    public long sum()
    {
        return m_sum;
    }
    /**
     * Both max and min return 0 until the first add.
     */
    public long max()
    {
        return m_max;
    }

    public long min()
    {
        return m_min;
    }

    public long average()
    {
        // Adds half the count before dividing, which rounds to the nearest value: a sum of 7 over
        // 2 samples gives (7+1)/2 = 4. An empty counter returns 0 instead of dividing by zero.
        return m_n == 0 ? 0 : (m_sum + (m_n / 2)) / m_n;
    }
    
    @Override
	public String toString() 
    {
        final StringBuffer buf = new StringBuffer();
    	buf.append("<count>").append(m_n).append("</count>");
    	buf.append("<sum>").append(m_sum).append("</sum>");
    	buf.append("<average>").append(average()).append("</average>");
    	buf.append("<min>").append(m_min).append("</min>");
    	buf.append("<max>").append(m_max).append("</max>");
		return buf.toString();
	}
}

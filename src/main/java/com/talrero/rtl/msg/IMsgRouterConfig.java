/*
 * Router settings: an asynchronous-subscribe flag and the name of a connection factory.
 */
package com.talrero.rtl.msg;

public interface IMsgRouterConfig 
{
	public void setAsyncSubscribe(boolean asyncSubscribe);
	public boolean getAsyncSubscribe();
    public void setConnectionFactory(String connectionFactoryName);
    public String getConnectionFactory();
}

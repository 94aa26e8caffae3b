/*
 * Pool variant that pools nothing: every checkOut builds a fresh object through the manager, and
 * checkIn ignores whatever it is handed.
 */
package com.talrero.portal.system.pool.impl;

public class TemporaryObjectPool extends LightweightObjectPool<Object> {
	private int checkinTempCalls = 0;
	private int checkoutTempCalls = 0;

	@Override
	public void checkIn(Object o) {

	}

	@Override
	public Object checkOut() {
		return getManager().create();
	}

	public int getCheckinTempCalls() {
		return checkinTempCalls;
	}

	public int getCheckoutTempCalls() {
		return checkoutTempCalls;
	}
}

/*
 * Two feedback kinds, each with a fixed int code: MESSAGE is 1, IMAGE is 2.
 */
package com.tortero.emnu;

public enum FeedBackType
{
	MESSAGE(1),
	IMAGE(2);
	
	public int value;

	private FeedBackType(int val)
	{
		value = val;
	}
	
}

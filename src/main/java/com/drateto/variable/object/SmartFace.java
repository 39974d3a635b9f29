package com.drateto.variable.object;

/**
 * A group of the smart stock picking: its title and id.
 */
public class SmartFace {
	public String grouptitle;
	public String uniqueId;
}

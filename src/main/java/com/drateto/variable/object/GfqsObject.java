package com.drateto.variable.object;

/**
 * A fund query reply: its JSON content ({"root":{"item":[...]}}), null when there is none.
 */
public class GfqsObject {
	public String content;
}

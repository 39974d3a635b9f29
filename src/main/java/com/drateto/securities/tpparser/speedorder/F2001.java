/*
 * Declares a raw WTmsgParserItem whose parseRowItem returns null for every row and reads no
 * fields.
 */
package com.drateto.securities.tpparser.speedorder;

import java.util.List;

import org.json.JSONArray;

public class F2001 extends WTmsgParserItem {

	@Override
	protected RowItem parseRowItem(JSONArray row, List keys) {
		return null;
	}

}

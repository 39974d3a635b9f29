package com.drateto.securities.tpparser.speedorder;

import java.io.Serializable;

/**
 * One row of a WTMSG (speed-order) reply; each reply type's item class extends it.
 */
public class RowItem implements Serializable {
}

package com.drateto.securities.tpparser.speedorder;

/**
 * The app can supply the parser of a speed-order (WTMSG) reply by its table name.
 */
public interface ISpeedOrder {
    WTmsgParserItem createParser(String tableName);
}

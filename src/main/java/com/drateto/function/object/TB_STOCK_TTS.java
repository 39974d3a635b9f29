package com.drateto.function.object;

/**
 * Rows of the table TB_STOCK_TTS (the stocks whose quotes are read aloud), read as
 * com.drateto.finance.sqlite.table.TB_STOCK_TTS reads them.
 */
public class TB_STOCK_TTS extends com.drateto.finance.sqlite.table.TB_STOCK_TTS {
}

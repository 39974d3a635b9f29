package com.drateto.finance.sqlite.module;

/**
 * A record a table can store in its encrypted form: encrypt() gives the record to write back when
 * a table is re-encrypted.
 */
public interface DataCrypt {
	DataCrypt encrypt();
}

package com.drateto.securities.tpparser.speedorder;

/**
 * Order and deal report of futures / options (F3085 reply): the same form as the overseas one
 * (E3085), read the same way.
 */
public class F3085 extends E3085 {
}

package com.drateto.function;

/**
 * Screen that EventCenter opens in show modes 1 and 2: the news of NewsFrameV3 (the mode 3 screen), whose
 * own code is not in this tree.
 */
public class NewsFrame extends NewsFrameV3 {
}

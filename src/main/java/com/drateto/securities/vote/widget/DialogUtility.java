package com.drateto.securities.vote.widget;

/**
 * The app's simple dialogs (com.drateto.widget.utility.DialogUtility) under the name the vote and
 * trade pages import.
 */
public class DialogUtility extends com.drateto.widget.utility.DialogUtility {
}

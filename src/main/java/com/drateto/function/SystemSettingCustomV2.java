package com.drateto.function;

/**
 * The settings screen that EventCenter opens in show mode 3; its own code is not in this tree.
 * It is SystemSettingCustom, whose rows already take mode 3 (no chevrons, and a show mode picked
 * there leaves mode 3 and opens the settings of the new mode).
 */
public class SystemSettingCustomV2 extends SystemSettingCustom {
}

package com.drateto.variable.object;

import androidx.fragment.app.Fragment;

import com.drateto.variable.object.EnumSet.EventType;

/**
 * An activity that supplies its own screen for some events.
 */
public interface ICommon {
	Fragment getCustomizeFragment(EventType eventType);
}

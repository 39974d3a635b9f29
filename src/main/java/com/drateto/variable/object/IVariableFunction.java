package com.drateto.variable.object;

/**
 * Reports of the shared helpers to their activity.
 */
public interface IVariableFunction {
	/** a file could not be saved */
	void fileSave_Error(Exception e, String msg);
}

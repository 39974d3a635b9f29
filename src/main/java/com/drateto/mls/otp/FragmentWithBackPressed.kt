package com.drateto.mls.otp

/**
 * Implemented by fragments that react to the back key; the Boolean result is returned to whoever
 * dispatches the press.
 */
interface FragmentWithBackPressed {
    fun onFragmentBackPressed() : Boolean
}

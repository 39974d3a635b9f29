package com.drateto.function.object;

import android.content.Intent;

/**
 * Receives the result of an activity started for a result (BaseActivity.setActivityResultListener),
 * e.g. the speech recognizer.
 */
public interface ActivityResultCallBack {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}

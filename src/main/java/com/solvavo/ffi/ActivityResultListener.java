package com.solvavo.ffi;

import android.content.Intent;

/**
 * Receives the result of an activity that an FFI library started from KonyMain.
 */
public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}

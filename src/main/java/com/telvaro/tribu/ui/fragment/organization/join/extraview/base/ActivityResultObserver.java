/*
 * Callback for an activity result: request code, result code and an Intent that may be null.
 */
package com.telvaro.tribu.ui.fragment.organization.join.extraview.base;

import android.content.Intent;

import androidx.annotation.Nullable;

public interface ActivityResultObserver {
    void onActivityResult(int requestCode, int resultCode, @Nullable Intent data);
}

/*
 * Contract for the photo editor presenter. By extending both bottom-sheet listener interfaces it
 * also receives emoji picks and brush property changes directly from those fragments.
 */
package com.telvaro.tribu.ui.activity.photoeditor;

import android.net.Uri;

import com.telvaro.tribu.ui.activity.photoeditor.fragment.EmojiBSFragment;
import com.telvaro.tribu.ui.activity.photoeditor.fragment.PropertiesBSFragment;

import ja.burhanrashid52.photoeditor.TextStyleBuilder;

public interface IPhotoEditorActivityPresenter extends EmojiBSFragment.EmojiListener, PropertiesBSFragment.Properties {

    /**
     * Receives the Uri of the cropped image.
     */
    void onImageCropped(Uri uri);

    void addEditorText(String text, TextStyleBuilder textStyleBuilder);
}

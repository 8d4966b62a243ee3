/*
 * Contract for the photo editor screen. The presenter reads the editor widget, sets its source
 * image, and opens the brush, sticker, text and crop tools. When done it hands back the edited
 * MediaItem. Button taps reach the presenter as RxJava streams of Unit that it subscribes to.
 */
package com.telvaro.tribu.ui.activity.photoeditor;

import android.net.Uri;

import com.telvaro.tribu.core.api.post.model.MediaItem;
import com.telvaro.tribu.ui.base.view.BaseView;

import io.reactivex.Observable;

import ja.burhanrashid52.photoeditor.PhotoEditorView;

import kotlin.Unit;

public interface PhotoEditorActivityView extends BaseView {

    PhotoEditorView getEditorView();

    void setEditorSource(Uri imageUri);

    void showBrushDialog();

    void showStickerDialog();

    void showTextEditor();

    void showRedo(boolean isVisible);

    void openCropActivity(Uri imageUri);

    /**
     * Reports the current number of editor views together with whether undo should be offered.
     */
    void onEditorViewsChanged(int viewsCount, boolean isUndoEnabled);

    void saveImageAndClose(MediaItem editedPhoto);

    // Actions

    Observable<Unit> onSaveClick();

    /**
     * Each action stream emits a Unit per tap and carries no data, so the subscriber alone decides
     * the response.
     */
    Observable<Unit> onCloseClick();

    Observable<Unit> onUndoClick();

    Observable<Unit> onCropClick();

    Observable<Unit> onRedoClick();

    Observable<Unit> onTextClick();

    Observable<Unit> onBrushClick();

    Observable<Unit> onStickerClick();
}

/*
 * Base activity that fans each activity result out to every registered ActivityResultObserver
 * after the superclass has handled it. Observers are called in list order, since the backing list
 * is an ArrayList.
 */
package com.telvaro.tribu.ui.fragment.organization.join.extraview.base;

import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ActivityResultObservableActivity extends AppCompatActivity {
    public Map<Integer, View> _$_findViewCache = new LinkedHashMap<Integer, View>();
    /**
     * Final and private, so subclasses can reach the observers only through this class.
     */
    private final List<ActivityResultObserver> activityObserverList = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Calling super first keeps the framework's own result delivery ahead of the observers.
        super.onActivityResult(requestCode, resultCode, data);
        // Each observer gets the same three arguments, and data may be null.
        for(ActivityResultObserver observer : activityObserverList) {
            observer.onActivityResult(requestCode, resultCode, data);
        }
    }
}

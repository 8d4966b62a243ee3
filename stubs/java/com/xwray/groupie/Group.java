// Stand-in for Groupie's Group (com.xwray.groupie): a run of adapter items that reports its changes
// to observers. Only these four members are abstract, so app classes implement exactly them.
package com.xwray.groupie;

import androidx.annotation.NonNull;

public interface Group {

    int getItemCount();

    @NonNull
    Item getItem(int position);

    void registerGroupDataObserver(@NonNull GroupDataObserver groupDataObserver);

    void unregisterGroupDataObserver(@NonNull GroupDataObserver groupDataObserver);
}

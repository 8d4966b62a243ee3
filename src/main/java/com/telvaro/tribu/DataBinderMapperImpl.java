/*
 * Maps layout resource ids and view tags to binding classes for two list item layouts, and turns
 * binding property ids back into names. A layout id is first translated through
 * INTERNAL_LAYOUT_ID_LOOKUP into a small local id. The root view's tag must then match that
 * layout's expected tag string before the binding object is built. getLayoutId runs the reverse
 * path from tag to layout id, and collectDependencies supplies further mappers for layouts this
 * one does not know.
 */
package com.telvaro.tribu;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.telvaro.general.R;
import com.telvaro.tribu.databinding.ItemListHorizontalMoreBindingImpl;
import com.telvaro.tribu.databinding.ItemListVerticalMoreBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for an absent key, so 0 can mean the
   * layout is not handled here.
   */
  private static final int LAYOUT_ITEMLISTHORIZONTALMORE = 1;

  private static final int LAYOUT_ITEMLISTVERTICALMORE = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_list_horizontal_more, LAYOUT_ITEMLISTHORIZONTALMORE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_list_vertical_more, LAYOUT_ITEMLISTVERTICALMORE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unregistered layout id yields 0, which skips the branch and returns null so another
    // mapper can try it.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A view without a tag cannot be checked against the expected tag, so it fails hard instead
      // of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ITEMLISTHORIZONTALMORE: {
          // The tag must match exactly; a tagged view with any other value throws rather than
          // falling through to null.
          if ("layout/item_list_horizontal_more_0".equals(tag)) {
            return new ItemListHorizontalMoreBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_list_horizontal_more is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLISTVERTICALMORE: {
          if ("layout/item_list_vertical_more_0".equals(tag)) {
            return new ItemListVerticalMoreBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_list_vertical_more is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null here, before views[0] is read below.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same result as a tag missing from the map.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids outside 0 to 4 have no entry, so the result is null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 2 matches the two mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.github.gcacace.signaturepad.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(5);

    static {
      // Each key fixes one name; for example, id 3 resolves to "liked" through
      // convertBrIdToString.
      sKeys.put(0, "_all");
      sKeys.put(1, "commentsCount");
      sKeys.put(2, "inappropriateMark");
      sKeys.put(3, "liked");
      sKeys.put(4, "likesCount");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      // These tag strings are the same ones getDataBinder compares against, so the two tables must
      // change together.
      sKeys.put("layout/item_list_horizontal_more_0", R.layout.item_list_horizontal_more);
      sKeys.put("layout/item_list_vertical_more_0", R.layout.item_list_vertical_more);
    }
  }
}

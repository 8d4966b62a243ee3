/*
 * Abstract data binding for the vertical load-more list row, holding three non-null views: a
 * progress view, an error label and a try-again button. The concrete subclass locates them in the
 * inflated layout and supplies them through the protected constructor.
 */
package com.telvaro.tribu.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.telvaro.tribu.ui.view.ExtendedButton;
import com.telvaro.tribu.ui.view.ExtendedTextView;

public abstract class ItemListVerticalMoreBinding extends ViewDataBinding {
  @NonNull
  public final ExtendedTextView itemListVerticalMoreErrorLabel;

  @NonNull
  public final View itemListVerticalMoreProgress;

  @NonNull
  public final ExtendedButton itemListVerticalMoreTryAgain;

  /**
   * The binding component, root and observable-field count pass unchanged to ViewDataBinding; the
   * implementation passes 0 for the count.
   */
  protected ItemListVerticalMoreBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ExtendedTextView itemListVerticalMoreErrorLabel, View itemListVerticalMoreProgress,
      ExtendedButton itemListVerticalMoreTryAgain) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemListVerticalMoreErrorLabel = itemListVerticalMoreErrorLabel;
    this.itemListVerticalMoreProgress = itemListVerticalMoreProgress;
    this.itemListVerticalMoreTryAgain = itemListVerticalMoreTryAgain;
  }
}

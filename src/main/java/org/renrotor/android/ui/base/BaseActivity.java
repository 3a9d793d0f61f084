/*
 * Gives each screen its data-binding setup: a subclass supplies a layout, a binding-variable id
 * and a view model, and onCreate inflates the layout and binds the model to that variable. The
 * screen is also the navigator its view model calls back, closing itself on request.
 */
package org.renrotor.android.ui.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * A screen whose layout is a data binding, bound to the screen's view model.
 */
public abstract class BaseActivity<B extends ViewDataBinding, V extends BaseViewModel> extends AppCompatActivity
    implements BaseNavigator {
  private B viewDataBinding;

  public abstract int getBindingVariable();

  public abstract int getLayoutId();

  public abstract V getViewModel();

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    viewDataBinding = DataBindingUtil.setContentView(this, getLayoutId());
    viewDataBinding.setVariable(getBindingVariable(), getViewModel());
    // Applies the binding at once so the first frame already shows the model's values.
    viewDataBinding.executePendingBindings();
  }

  public B getViewDataBinding() {
    return viewDataBinding;
  }

  @Override
  public void handleError(Throwable throwable) {
  }

  @Override
  public void finishActivity() {
    finish();
  }
}

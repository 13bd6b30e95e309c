/*
 * Abstract data-binding class for the markers_lottie_layout layout, exposing its Lottie animation
 * view, text view and container as ready-made fields. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with that layout id, and bind wraps an already inflated view
 * through the static bind with the same id. The overloads without a component pass
 * DataBindingUtil's default component. The concrete subclass resolves the views and hands them to
 * the protected constructor.
 */
package br.com.pelveren.influxdigitalbooks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import br.com.pelveren.influxdigitalbooks.R;

import com.airbnb.lottie.LottieAnimationView;

public abstract class MarkersLottieLayoutBinding extends ViewDataBinding {
  @NonNull
  public final LottieAnimationView lmiMenuItem;

  @NonNull
  public final TextView lmiMenuText;

  @NonNull
  public final LinearLayout menuContainer;

  /**
   * The views arrive already looked up from the root, so the fields are final and set once;
   * _localFieldCount is passed straight to ViewDataBinding.
   */
  protected MarkersLottieLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LottieAnimationView lmiMenuItem, TextView lmiMenuText, LinearLayout menuContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.lmiMenuItem = lmiMenuItem;
    this.lmiMenuText = lmiMenuText;
    this.menuContainer = menuContainer;
  }

  @NonNull
  public static MarkersLottieLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MarkersLottieLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated layout is added to root, which then must not be null;
    // with false, root only supplies layout params.
    return ViewDataBinding.<MarkersLottieLayoutBinding>inflateInternal(inflater, R.layout.markers_lottie_layout, root, attachToRoot, component);
  }

  @NonNull
  public static MarkersLottieLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MarkersLottieLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false gives a detached root view with no parent layout
    // params applied.
    return ViewDataBinding.<MarkersLottieLayoutBinding>inflateInternal(inflater, R.layout.markers_lottie_layout, null, false, component);
  }

  public static MarkersLottieLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MarkersLottieLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from markers_lottie_layout, since the layout
    // id selects the binding type.
    return (MarkersLottieLayoutBinding)bind(component, view, R.layout.markers_lottie_layout);
  }
}

/*
 * Binds HomeDeviceFragment's views for ButterKnife. bind looks up each required view in the
 * source, casts it into the matching fragment field and wires click listeners that forward to
 * onViewClicked, and unbind clears those fields again. Three views get click handling; one of
 * them, the add-device icon, has no field. The description strings appear only in the error raised
 * when a view is missing or has the wrong type.
 */
package com.vallator.dvr.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.vallator.dvr.R;

public class HomeDeviceFragment$$ViewBinder<T extends com.vallator.dvr.ui.fragment.HomeDeviceFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails at bind time if the id is absent from the source, so every id looked
    // up here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.rl_ll, "field 'rlLl'");
    target.rlLl = finder.castView(view, R.id.rl_ll, "field 'rlLl'");
    view = finder.findRequiredView(source, R.id.tv_device, "field 'tvDevice' and method 'onViewClicked'");
    target.tvDevice = finder.castView(view, R.id.tv_device, "field 'tvDevice'");
    // DebouncingOnClickListener ignores a further click until the previous one has been processed.
    // It then hands the clicked view to onViewClicked, which switches on the view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_connected, "field 'rlConnected'");
    target.rlConnected = finder.castView(view, R.id.rl_connected, "field 'rlConnected'");
    view = finder.findRequiredView(source, R.id.tv_add_device, "field 'tvAddDevice' and method 'onViewClicked'");
    target.tvAddDevice = finder.castView(view, R.id.tv_add_device, "field 'tvAddDevice'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_wifi_name, "field 'tvWifiName'");
    target.tvWifiName = finder.castView(view, R.id.tv_wifi_name, "field 'tvWifiName'");
    view = finder.findRequiredView(source, R.id.rl_add_device, "field 'rlAddDevice'");
    target.rlAddDevice = finder.castView(view, R.id.rl_add_device, "field 'rlAddDevice'");
    view = finder.findRequiredView(source, R.id.iv_gaussian_blur, "field 'ivGaussianBlur'");
    target.ivGaussianBlur = finder.castView(view, R.id.iv_gaussian_blur, "field 'ivGaussianBlur'");
    // This view gets only the click listener and is never stored in a field, so unbind has nothing
    // to clear for it.
    view = finder.findRequiredView(source, R.id.iv_add_device, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the seven fields are cleared here; the listeners set in bind remain on their views.
    target.rlLl = null;
    target.tvDevice = null;
    target.rlConnected = null;
    target.tvAddDevice = null;
    target.tvWifiName = null;
    target.rlAddDevice = null;
    target.ivGaussianBlur = null;
  }
}

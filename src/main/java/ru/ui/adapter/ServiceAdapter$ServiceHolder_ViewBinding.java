/*
 * Binds the views of one ServiceAdapter.ServiceHolder by resource id and releases them again. The
 * constructor looks up each view in the inflated item layout and stores it in the holder's fields.
 * unbind nulls those fields and may be called at most once per binding.
 */
package ru.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.R;
import ru.ui.view.CheckableRelativeLayout;

public class ServiceAdapter$ServiceHolder_ViewBinding implements Unbinder {
  private ServiceAdapter.ServiceHolder target;

  /**
   * Each lookup throws if its id is missing or the view has a different type; the quoted field
   * name appears in that error message.
   */
  public ServiceAdapter$ServiceHolder_ViewBinding(ServiceAdapter.ServiceHolder target, View source) {
    this.target = target;

    target.tvServiceTitle = Utils.findRequiredViewAsType(source, R.id.tv_service_title, "field 'tvServiceTitle'", TextView.class);
    target.tvServicePrice = Utils.findRequiredViewAsType(source, R.id.tv_service_price, "field 'tvServicePrice'", TextView.class);
    target.tvServiceTime = Utils.findRequiredViewAsType(source, R.id.tv_service_time, "field 'tvServiceTime'", TextView.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.rv_checkable, "field 'root'", CheckableRelativeLayout.class);
    target.ivInfo = Utils.findRequiredViewAsType(source, R.id.iv_info, "field 'ivInfo'", ImageView.class);
    target.ivTime = Utils.findRequiredViewAsType(source, R.id.iv_time, "field 'ivTime'", ImageView.class);
    target.ivPrice = Utils.findRequiredViewAsType(source, R.id.iv_price, "field 'ivPrice'", ImageView.class);
  }

  @Override
  public void unbind() {
    ServiceAdapter.ServiceHolder target = this.target;
    // A second unbind finds target already null and fails here instead of silently repeating the
    // release.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so this binding no longer refers to the holder once unbind
    // returns.
    this.target = null;

    target.tvServiceTitle = null;
    target.tvServicePrice = null;
    target.tvServiceTime = null;
    target.root = null;
    target.ivInfo = null;
    target.ivTime = null;
    target.ivPrice = null;
  }
}

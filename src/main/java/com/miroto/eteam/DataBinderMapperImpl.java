/*
 * Maps this app's three data-binding layouts to their generated binding classes. A view is matched
 * by both its layout id and the tag on its root, and getLayoutId maps those same tags back to ids.
 * convertBrIdToString names the two variable ids in BR, and collectDependencies adds the base
 * adapters' mapper so the library's bindings are looked up too.
 */
package com.miroto.eteam;

import android.view.View;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.miroto.eteam.databinding.ActivityLoginBindingImpl;
import com.miroto.eteam.databinding.ActivityVendorLoginVerificationBindingImpl;
import com.miroto.eteam.databinding.NoNetworkAlertDatabindBindingImpl;
import java.util.ArrayList;
import java.util.List;

// What the data-binding compiler generates: the bindings of the app's data-binding layouts, by their root tag.
public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    Object tag = view.getTag();
    // A root without a tag cannot be checked against any layout, so this throws rather than
    // returning null.
    if (tag == null) {
      throw new RuntimeException("view must have a tag");
    }
    // The id and the tag must both agree: activity_login with tag "layout/activity_login_0" gives
    // ActivityLoginBindingImpl, while the same id with any other tag falls through to null.
    if (layoutId == R.layout.activity_login && "layout/activity_login_0".equals(tag)) {
      return new ActivityLoginBindingImpl(component, view);
    }
    if (layoutId == R.layout.activity_vendor_login_verification && "layout/activity_vendor_login_verification_0".equals(tag)) {
      return new ActivityVendorLoginVerificationBindingImpl(component, view);
    }
    if (layoutId == R.layout.no_network_alert_databind && "layout/no_network_alert_databind_0".equals(tag)) {
      return new NoNetworkAlertDatabindBindingImpl(component, view);
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Multi-root views get no binding from this mapper for any layout id.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag is treated as empty, which matches no case and so gives 0, as any unknown tag
    // does.
    switch (tag == null ? "" : tag) {
      case "layout/activity_login_0": return R.layout.activity_login;
      case "layout/activity_vendor_login_verification_0": return R.layout.activity_vendor_login_verification;
      case "layout/no_network_alert_databind_0": return R.layout.no_network_alert_databind;
      default: return 0;
    }
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Id 0 gives "_all", id 1 gives "vm", and any other id gives null.
    return localId == BR._all ? "_all" : localId == BR.vm ? "vm" : null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    List<DataBinderMapper> result = new ArrayList<>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}

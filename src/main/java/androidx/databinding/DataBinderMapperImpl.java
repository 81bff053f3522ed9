package androidx.databinding;

// What the data-binding compiler generates: the app's mapper, found by DataBindingUtil.
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    // Every lookup is delegated to the app module's mapper, which is registered once here.
    addMapper(new com.miroto.eteam.DataBinderMapperImpl());
  }
}

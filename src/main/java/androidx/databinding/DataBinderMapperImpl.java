package androidx.databinding;

import app.databinding.AppDataBinderMapper;

/**
 * The mapper DataBindingUtil looks up by this name; it serves the app's layouts.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    // Registers the app's own mapper, so its layouts resolve to their generated bindings.
    addMapper(new AppDataBinderMapper());
  }
}

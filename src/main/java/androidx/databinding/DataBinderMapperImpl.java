package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by this name; the data-binding compiler would generate it
 * to hand on to the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new de.teldaza.meinestadt.DataBinderMapperImpl());
  }
}

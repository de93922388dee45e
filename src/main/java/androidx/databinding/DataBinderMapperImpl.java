package androidx.databinding;

/**
 * The mapper that DataBindingUtil creates by this name. It hands every lookup on to the app's
 * mapper, dev.torderix.memo.DataBinderMapperImpl.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new dev.torderix.memo.DataBinderMapperImpl());
  }
}

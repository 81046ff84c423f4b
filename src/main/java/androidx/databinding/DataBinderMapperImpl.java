package androidx.databinding;

/**
 * The binding mapper that DataBindingUtil loads: the app's layouts.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.evlevan.remixlive.DataBinderMapperImpl());
    }
}

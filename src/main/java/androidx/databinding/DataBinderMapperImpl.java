package androidx.databinding;

/**
 * The mapper DataBindingUtil starts from; the data-binding build generates one in each app. It hands
 * on to the app's own mapper, com.telvaro.tribu.DataBinderMapperImpl, which in turn lists the
 * mappers of the libraries.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {

    DataBinderMapperImpl() {
        addMapper(new com.telvaro.tribu.DataBinderMapperImpl());
    }
}

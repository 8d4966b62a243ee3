package androidx.databinding;

/**
 * The binding component the data-binding build generates in each app: one getter per class that
 * holds instance binding adapters. The app's layouts use none, so it has no members.
 */
public interface DataBindingComponent {
}

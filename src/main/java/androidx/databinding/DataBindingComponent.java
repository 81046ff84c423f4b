package androidx.databinding;

/**
 * The app's binding adapters component; the app's adapters are static, so it has no members.
 */
public interface DataBindingComponent {
}

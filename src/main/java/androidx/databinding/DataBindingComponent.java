package androidx.databinding;

/**
 * The component that data binding passes to the bindings. The app's layouts use no binding
 * adapters that need an instance, so it has no members.
 */
public interface DataBindingComponent {
}

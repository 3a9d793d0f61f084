package androidx.databinding;

/**
 * The component that the data binding compiler would generate; no layout here uses binding
 * adapters that need one, so it is empty.
 */
public interface DataBindingComponent {
}

package androidx.databinding;

/**
 * The binding component interface that the data-binding compiler generates; the app's layouts use
 * no instance binding adapters, so it declares none.
 */
public interface DataBindingComponent {
}

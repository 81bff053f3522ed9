package androidx.databinding;

// What the data-binding compiler generates: the app's layouts use no instance binding adapters.
public interface DataBindingComponent {
}

// Stand-in for androidx.databinding.DataBindingComponent (the databinding runtime is not served): the per-app holder
// of binding adapters, passed through every binding.
package androidx.databinding;

public interface DataBindingComponent {
}

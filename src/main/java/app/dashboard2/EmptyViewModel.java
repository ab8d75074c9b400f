/*
 * A ViewModel with no state or behaviour of its own.
 */
package app.dashboard2;

import androidx.lifecycle.ViewModel;

public final class EmptyViewModel extends ViewModel {
}

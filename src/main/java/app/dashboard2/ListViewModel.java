package app.dashboard2;

import androidx.lifecycle.ViewModel;

/**
 * Declares nothing beyond n0_2.
 */
public final class ListViewModel extends ViewModel {
}

package app.dashboard2;

import androidx.lifecycle.ViewModel;

/**
 * Declares nothing beyond ViewModel.
 */
public final class ListViewModel extends ViewModel {
}

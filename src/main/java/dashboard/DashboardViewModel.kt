package dashboard

import androidx.lifecycle.ViewModel

/** The backup screen's view model; it holds no state yet. */
class DashboardViewModel : ViewModel()

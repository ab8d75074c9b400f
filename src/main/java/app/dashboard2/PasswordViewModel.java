package app.dashboard2;

import androidx.lifecycle.n0_2;

/**
 * Declares nothing beyond n0_2.
 */
public final class PasswordViewModel extends n0_2 {
}

/*
 * Reports removed or selected item positions, and intent results keyed by request code.
 */
package app.listeners;

import android.content.Intent;

public interface ResultListener {
    void onItemRemoved(int position);

    void onIntentResult(int requestCode, Intent intent);

    void onItemSelected(int position);
}

/*
 * Wraps another comparator and reverses its order by swapping the two arguments before delegating.
 */
package file.comparator;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

class ReversedFileComparator extends BaseFileComparator implements Serializable {
    private final Comparator delegate;

    public ReversedFileComparator(Comparator delegate) {
        if (delegate == null) {
            // Rejects null at construction so compare never reaches a missing delegate.
            throw new IllegalArgumentException("Delegate comparator is missing");
        } else {
            this.delegate = delegate;
        }
    }

    public int compareReversed(File file1, File file2) {
        // For a delegate that keeps the Comparator contract, swapping the arguments flips the
        // sign; for example, a negative result for (a, b) becomes positive for (b, a).
        return delegate.compare(file2, file1);
    }

    public int compare(Object object1, Object object2) {
        File file1 = (File) object1;
        File file2 = (File) object2;

        return compareReversed(file1, file2);
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        String delegateString = this.delegate.toString();

        String name = super.toString();
        return builder
                .append(name).append("[")
                .append(delegateString).append("]")
                .toString();
    }
}

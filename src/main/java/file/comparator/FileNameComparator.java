/*
 * Orders File objects by their final name component only, using a CaseSensitivity rule. It offers
 * six ready-made instances, for the SENSITIVE default, INSENSITIVE and SYSTEM, and wraps each in
 * ReversedFileComparator for descending order.
 */
package file.comparator;

import text.CaseSensitivity;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

public class FileNameComparator extends BaseFileComparator implements Serializable {
    public static final Comparator NAME_COMPARATOR = new FileNameComparator();
    /**
     * Each reverse comparator reads the field declared just above it during static initialization;
     * placing one above its forward field would pass null and the constructor would throw.
     */
    public static final Comparator NAME_REVERSE_COMPARATOR = new ReversedFileComparator(NAME_COMPARATOR);
    public static final Comparator INSENSITIVE_NAME_COMPARATOR = new FileNameComparator(CaseSensitivity.INSENSITIVE);
    public static final Comparator INSENSITIVE_NAME_REVERSE_COMPARATOR = new ReversedFileComparator(INSENSITIVE_NAME_COMPARATOR);
    public static final Comparator SYSTEM_NAME_COMPARATOR = new FileNameComparator(CaseSensitivity.SYSTEM);
    public static final Comparator SYSTEM_NAME_REVERSE_COMPARATOR = new ReversedFileComparator(SYSTEM_NAME_COMPARATOR);
    private final CaseSensitivity caseSensitivity;

    public FileNameComparator() {
        this.caseSensitivity = CaseSensitivity.SENSITIVE;
    }

    public FileNameComparator(CaseSensitivity sensitivity) {
        // A null rule falls back to SENSITIVE, the same as the no-argument constructor.
        if (sensitivity == null) {
            sensitivity = CaseSensitivity.SENSITIVE;
        }

        this.caseSensitivity = sensitivity;
    }

    public int compareFileNames(File file1, File file2) {
        // getName drops parent directories, so for a/z.txt versus b/y.txt only z.txt and y.txt are
        // passed to the rule.
        String filename1 = file1.getName();
        String filename2 = file2.getName();

        return this.caseSensitivity.compare(filename1, filename2);
    }

    public int compare(Object object1, Object object2) {
        // Both arguments must be File; anything else throws ClassCastException here.
        File file1 = (File) object1;
        File file2 = (File) object2;

        return compareFileNames(file1, file2);
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        String name = super.toString();

        builder.append(name).append("[");
        builder.append("caseSensitivity=").append(caseSensitivity);
        builder.append("]");
        return builder.toString();
    }
}

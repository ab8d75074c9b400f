/*
 * Common base for the file comparators; its toString gives the runtime class's simple name, which
 * subclasses extend.
 */
package file.comparator;

import java.util.Comparator;

abstract class BaseFileComparator implements Comparator {
    BaseFileComparator() {
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();

        String name = this.getClass().getSimpleName();
        return builder.append(name).toString();
    }
}

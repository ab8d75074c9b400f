package comparators

import java.io.File

/** File orderings used when listing backup folders. */
object FileComparators {
    /** Ascending by file name. */
    val ascFileComparator: Comparator<File> = compareBy { it.name }
}

/*
 * Copies a collection into an array in the way Collection.toArray does, without trusting
 * collection.size to stay accurate during iteration. The result starts at the reported size, grows
 * by half when the iterator yields more elements, and is trimmed when it yields fewer. The second
 * overload fills the caller's array when it is large enough; otherwise it allocates a new array
 * with the same component type.
 */
@file:JvmName("CollectionToArray")

package e3

/**
 * Every empty result from the first overload is this one shared zero-length instance.
 */
private val EMPTY = arrayOfNulls<Any>(0)

fun toArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size != 0) {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            var result = arrayOfNulls<Any>(size)
            var index = 0
            while (true) {
                // count is the number of elements stored once this step finishes.
                val count = index + 1
                result[index] = iterator.next()
                if (count >= result.size) {
                    if (!iterator.hasNext()) {
                        return result
                    }
                    // collection grew while copying: enlarge by half
                    var newSize = (count * 3 + 1) ushr 1
                    // count*3+1 overflows Int for very large counts, which makes newSize no larger
                    // than count; the fallback then caps the size at 2147483645. For count=10, the
                    // new size is 31 ushr 1 = 15.
                    if (newSize <= count) {
                        newSize = 2147483645
                        if (count >= 2147483645) {
                            throw OutOfMemoryError()
                        }
                    }
                    result = result.copyOf(newSize)
                } else if (!iterator.hasNext()) {
                    // The collection yielded fewer elements than its size reported. For example, a
                    // size of 5 with 3 elements gives copyOf(3).
                    return result.copyOf(count)
                }
                index = count
            }
        }
    }
    return EMPTY
}

@Suppress("UNCHECKED_CAST")
fun toArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
    val size = collection.size
    if (size == 0) {
        // For an empty collection, a null in slot 0 marks the end of the data for the caller.
        if (array.size > 0) {
            array[0] = null
        }
    } else {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            var result: Array<Any?> = if (size <= array.size) {
                array
            } else {
                // Allocating through reflection keeps the runtime component type of the caller's
                // array rather than using Object.
                java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
            }
            var index = 0
            while (true) {
                val count = index + 1
                result[index] = iterator.next()
                if (count >= result.size) {
                    if (!iterator.hasNext()) {
                        return result
                    }
                    // collection grew while copying: enlarge by half
                    var newSize = (count * 3 + 1) ushr 1
                    if (newSize <= count) {
                        newSize = 2147483645
                        if (count >= 2147483645) {
                            throw OutOfMemoryError()
                        }
                    }
                    result = result.copyOf(newSize)
                } else if (!iterator.hasNext()) {
                    // This branch runs only when count < result.size, so array[count] is always in
                    // range.
                    if (result === array) {
                        // caller's array was large enough: mark the end with null
                        array[count] = null
                        return array
                    }
                    return result.copyOf(count)
                }
                index = count
            }
        }
        // Reached when size was nonzero but the iterator produced nothing, which is handled like
        // an empty collection.
        if (array.size > 0) {
            array[0] = null
        }
    }
    return array
}

/*
 * Keeps key/value entries in a doubly linked chain in insertion order and finds keys by a linear
 * scan. Every iterator it hands out is registered in a weak map. remove tells each live iterator
 * about the node before unlinking it, so iteration in either direction carries on past a removed
 * entry. Ascending and descending iterators are bounded by the ends present when they were made.
 * The mutable iterator follows the live links and also reaches entries appended later.
 */
package linkedmap;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class LinkedMap implements Iterable {
    // Live iterators, held weakly, are told about removed nodes.
    private final WeakHashMap iterators = new WeakHashMap<>();
    /**
     * head and tail are both null exactly when the map is empty; count tracks the number of linked
     * nodes.
     */
    Node head;
    private int count = 0;
    private Node tail;

    /**
     * Extended by each iterator type here. remove calls onNodeRemoved while the node is still
     * linked.
     */
    public abstract static class RemovalListener {
        abstract void onNodeRemoved(Node node);
    }

    static class Node implements Map.Entry {

        final Object key;
        final Object value;
        Node next;
        Node prev;

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Node)) {
                return false;
            }
            Node node = (Node) obj;
            // Keys and values must be non-null, because equals and hashCode call methods on them
            // directly.
            return this.key.equals(node.key) && this.value.equals(node.value);
        }

        Node(Object key, Object value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public Object getKey() {
            return this.key;
        }

        @Override
        public Object getValue() {
            return this.value;
        }

        @Override
        public int hashCode() {
            return this.key.hashCode() ^ this.value.hashCode();
        }

        @Override
        public Object setValue(Object obj) {
            // Entries are read-only. A value changes only by removing the key and putting it
            // again.
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return this.key + "=" + this.value;
        }
    }

    public Iterator descendingIterator() {
        // Starts at the tail and stops at the head captured now, so entries appended later are not
        // visited.
        DescendingIterator descendingIterator = new DescendingIterator(tail, head);
        this.iterators.put(descendingIterator, Boolean.FALSE);
        return descendingIterator;
    }

    public Map.Entry getFirstEntry() {
        return this.head;
    }

    public Map.Entry getLastEntry() {
        return this.tail;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = true;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LinkedMap)) {
            return false;
        }
        LinkedMap linkedMap = (LinkedMap) obj;
        // Sizes are checked first, so maps of different lengths fail without walking them.
        if (size() != linkedMap.size()) {
            return false;
        }
        Iterator it = iterator();
        Iterator otherIt = linkedMap.iterator();
        while (it.hasNext() && otherIt.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object next = otherIt.next();
            // A pair matches when both entries are null or the entry equals the other. Entries are
            // compared position by position, so [a=1, b=2] and [b=2, a=1] are not equal.
            if ((entry != null || next == null) && (entry == null || entry.equals(next))) {
            } else {
                return false;
            }
        }
        // Fails if either side still has entries left.
        return (it.hasNext() || otherIt.hasNext()) ? false : equal;
    }

    /**
     * Links a new node after the tail without checking for duplicates; put does that check.
     */
    Node append(Object key, Object value) {
        Node node = new Node(key, value);
        this.count++;
        Node last = this.tail;
        if (last == null) {
            this.head = node;
        } else {
            last.next = node;
            node.prev = last;
        }
        this.tail = node;
        return node;
    }

    /**
     * An existing key keeps its old value. put(k, 2) after put(k, 1) returns 1 and k still maps to
     * 1. A new key is appended and null is returned.
     */
    public Object put(Object key, Object value) {
        Node existing = findNode(key);
        if (existing != null) {
            return existing.value;
        }
        append(key, value);
        return null;
    }

    public Object remove(Object key) {
        Node toRemove = findNode(key);
        if (toRemove == null) {
            return null;
        }
        this.count--;
        // Listeners run before unlinking because they read the node's prev and next to move past
        // it. After unlinking, those links are null.
        if (!this.iterators.isEmpty()) {
            for (RemovalListener removalListener : (Set<RemovalListener>) this.iterators.keySet()) {
                removalListener.onNodeRemoved(toRemove);
            }
        }
        Node prev = toRemove.prev;
        Node next = toRemove.next;
        if (prev != null) {
            prev.next = next;
        } else {
            this.head = next;
        }
        Node after = toRemove.next;
        if (after != null) {
            after.prev = prev;
        } else {
            this.tail = prev;
        }
        toRemove.next = null;
        toRemove.prev = null;
        return toRemove.value;
    }

    @Override
    public int hashCode() {
        int i = 0;
        // Summing entry hashes ignores order, which still agrees with equals, since equal maps
        // hold equal entries.
        for (Map.Entry entry : (Iterable<Map.Entry>) this) {
            i += entry.hashCode();
        }
        return i;
    }

    @Override
    public Iterator iterator() {
        AscendingIterator ascendingIterator = new AscendingIterator(this.head, this.tail);
        // The map holds this iterator only weakly, so once an abandoned iterator is collected it
        // gets no more removal callbacks.
        this.iterators.put(ascendingIterator, Boolean.FALSE);
        return ascendingIterator;
    }

    public int size() {
        return this.count;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        Iterator it = iterator();
        while (it.hasNext()) {
            sb.append(((Map.Entry) it.next()).toString());
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    public LinkedMap() {
    }

    private static class DescendingIterator extends BaseIterator {
        DescendingIterator(Node start, Node end) {
            super(start, end);
        }

        @Override
        Node stepTowardHead(Node node) {
            return node.next;
        }

        @Override
        Node stepTowardTail(Node node) {
            return node.prev;
        }
    }

    static class AscendingIterator extends BaseIterator {
        AscendingIterator(Node start, Node end) {
            super(start, end);
        }

        @Override
        Node stepTowardHead(Node node) {
            return node.prev;
        }

        @Override
        Node stepTowardTail(Node node) {
            return node.next;
        }
    }

    /**
     * nextNode is what next() returns and lastNode is the final node to visit. stepTowardTail
     * moves in the direction of iteration and stepTowardHead moves against it, which is why the
     * descending subclass swaps prev and next.
     */
    private abstract static class BaseIterator extends RemovalListener implements Iterator {
        Node lastNode;
        Node nextNode;

        abstract Node stepTowardHead(Node node);

        abstract Node stepTowardTail(Node node);

        public BaseIterator(Node start, Node end) {
            this.lastNode = end;
            this.nextNode = start;
        }

        @Override
        public boolean hasNext() {
            return this.nextNode != null;
        }

        @Override
        public Map.Entry next() {
            Node node = this.nextNode;
            // Once nextNode is null, next() returns null rather than throwing.
            this.nextNode = advance();
            return node;
        }

        private Node advance() {
            Node next = this.nextNode;
            Node last = this.lastNode;
            // Stops after the bound node. A null lastNode means a removal has emptied the
            // iterator.
            if (next == last || last == null) {
                return null;
            }
            return stepTowardTail(next);
        }

        @Override
        public void onNodeRemoved(Node node) {
            // Removing the only node left ends iteration. Example, ascending over a, b, c with
            // next at b: removing c moves lastNode back to b, so b is returned and then iteration
            // stops. Removing b instead makes nextNode c.
            if (this.lastNode == node && node == this.nextNode) {
                this.nextNode = null;
                this.lastNode = null;
            }
            if (this.lastNode == node) {
                this.lastNode = stepTowardHead(node);
            }
            if (this.nextNode == node) {
                this.nextNode = advance();
            }
        }
    }

    protected Node findNode(Object obj) {
        Node node = this.head;
        // Compares using the stored key's equals, so lookup cost grows linearly with size.
        while (node != null && !node.key.equals(obj)) {
            node = node.next;
        }
        return node;
    }

    public EntryIterator mutableIterator() {
        EntryIterator entryIterator = new EntryIterator();
        this.iterators.put(entryIterator, Boolean.FALSE);
        return entryIterator;
    }

    /**
     * Reads LinkedMap.this.head and the live next links rather than a captured range.
     */
    public class EntryIterator extends RemovalListener implements Iterator {
        private boolean atStart = true;
        private Node current;

        EntryIterator() {
        }

        @Override
        public boolean hasNext() {
            // Before the first next() call, it only asks whether the map has a head at all.
            if (this.atStart) {
                return LinkedMap.this.head != null;
            }
            Node node = this.current;
            return (node == null || node.next == null) ? false : true;
        }

        @Override
        public Map.Entry next() {
            if (this.atStart) {
                this.atStart = false;
                Node first = LinkedMap.this.head;
                this.current = first;
                return first;
            }
            Node previous = this.current;
            this.current = previous != null ? previous.next : null;
            return this.current;
        }

        @Override
        void onNodeRemoved(Node node) {
            // If the current node is removed, current steps back to its predecessor, so the next
            // call returns the removed node's successor. With no predecessor it returns to the
            // start state, and next() reads the new head.
            if (node == this.current) {
                Node prev = node.prev;
                this.current = prev;
                this.atStart = prev == null;
            }
        }
    }
}

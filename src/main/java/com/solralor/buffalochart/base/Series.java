/*
 * Holds chart points in insertion order as a doubly linked list of Element nodes, tracking head,
 * tail and size. add appends at the tail and links both directions, and the constructor appends a
 * whole list. Chart code walks the list through Element's next and previous links, starting from
 * getFirst or getLast. Points are never sorted, so the list keeps the order they were added in.
 */
package com.solralor.buffalochart.base;

import java.util.List;

public class Series<E extends Series.PointBase> {
    private Element head;
    private Element tail;
    private int size = 0;

    public Series(List<? extends PointBase> dataPoints) {
        addAll(dataPoints);
    }

    public void add(PointBase point) {
        Element e = new Element(point);
        size++;

        // The first node becomes both head and tail.
        if (head == null) {
            tail = head = e;
            return;
        }

        // The old tail links forward, the new node links back, and only then does it become the
        // tail.
        tail.setNext(e);
        e.setPrevious(tail);
        tail = e;
    }

    public void addAll(List<? extends PointBase> points) {
        for (PointBase p : points) {
            add(p);
        }
    }

    /**
     * Each node loses its links and its point, so Element references held elsewhere point at
     * detached, empty nodes.
     */
    public void clear() {
        Element tmp = head,
                next;
        while (tmp != null) {
            next = tmp.next();
            tmp.previous = tmp.next = null;
            tmp.point = null;
            tmp = next;
        }
        this.tail = head = null;
        size = 0;
    }

    public Element getFirst() {
        return head;
    }

    public Element getLast() {
        return tail;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public int size() {
        return size;
    }

    public static class Element {
        private Element next;
        private Element previous;
        private PointBase point;

        public Element(PointBase point) {
            this.point = point;
        }

        /**
         * The link setters are private, so only Series can link nodes; other code can only read
         * them.
         */
        private void setNext(Element next) {
            this.next = next;
        }

        private void setPrevious(Element prev) {
            this.previous = prev;
        }

        public float getMaxY() {
            return this.point.getMaxY();
        }

        public float getMinY() {
            return this.point.getMinY();
        }

        protected PointBase getPoint() {
            return this.point;
        }

        public long getX() {
            return this.point.getX();
        }

        protected boolean hasNext() {
            return next != null;
        }

        protected boolean hasPrevious() {
            return this.previous != null;
        }

        protected Element next() {
            return next;
        }

        protected Element previous() {
            return previous;
        }

        @Override
        public String toString() {
            return point.toString();
        }
    }

    /**
     * Each point has a long x and a y range rather than a single value, and ChartBase uses that
     * range for the visible bounds.
     */
    public interface PointBase {
        public float getMaxY();

        public float getMinY();

        public long getX();
    }
}

/*
 * Lazy iterator over a CharSequence that cuts a chunk only when hasNext is called and holds it
 * until next takes it. The state field links the two calls: 1 means an item is ready, 2 means one
 * must be computed, 3 means finished, and 4 means a computation is running or failed. The start
 * field marks where the next chunk begins and becomes -1 once the end of the input is reached.
 */
package ads.binder;

import java.util.Iterator;
import java.util.NoSuchElementException;

// Yields the input in consecutive chunks of at most 4000 characters.
public final class SplittingIterator implements Iterator {
    public final CharSequence input;
    /**
     * Counts down the chunks left before the remainder is returned whole. Starting at MAX_VALUE,
     * it cannot reach 1 before the input runs out.
     */
    public int limit = Integer.MAX_VALUE;
    public String nextItem;
    public int start = 0;
    /**
     * Starting at 2 makes the first hasNext compute the first chunk.
     */
    public int state = 2;

    public SplittingIterator(CharSequence input) {
        this.input = input;
    }

    @Override
    public final boolean hasNext() {
        // State 4 here means an earlier computation did not finish.
        if (this.state == 4) {
            throw new IllegalStateException();
        } else {
            switch (this.state - 1) {
                case 0:
                    return true;
                case 2:
                    return false;
                default:
                    // Set before computing, so that an exception thrown part-way leaves the
                    // iterator failing on every later call instead of half-advanced.
                    this.state = 4;
                    int i = this.start;
                    String item = null;
                    while (true) {
                        int end = this.start;
                        if (end == -1) {
                            this.state = 3;
                            break;
                        }
                        end += 4000;
                        CharSequence input = this.input;
                        // When the next boundary reaches or passes the end, this chunk takes the
                        // rest. For a length of 9000, the chunks are 0-4000, 4000-8000 and
                        // 8000-9000, and a length of exactly 4000 gives a single chunk.
                        if (end >= input.length()) {
                            end = -1;
                        }
                        int length;
                        if (end == -1) {
                            length = input.length();
                            // A start of -1 makes the following hasNext stop at the top of the
                            // loop and report the end.
                            this.start = -1;
                        } else {
                            this.start = end;
                            length = end;
                        }
                        if (end == i) {
                            end++;
                            this.start = end;
                            if (end > input.length()) {
                                this.start = -1;
                            }
                            continue;
                        }
                        if (i < length) {
                            input.charAt(i);
                        }
                        if (i < length) {
                            input.charAt(length - 1);
                        }
                        int limit = this.limit;
                        if (limit == 1) {
                            length = input.length();
                            this.start = -1;
                            if (length > i) {
                                input.charAt(length - 1);
                            }
                        } else {
                            this.limit = limit - 1;
                        }
                        // An empty input still yields one empty string, because the end becomes -1
                        // and the range is 0-0.
                        item = input.subSequence(i, length).toString();
                        break;
                    }

                    this.nextItem = item;
                    // State 3 is set only when start was already -1, and no chunk is returned in
                    // that case.
                    if (this.state != 3) {
                        this.state = 1;
                        return true;
                    }
                    return false;
            }
        }
    }

    @Override
    public final Object next() {
        if (!this.hasNext()) {
            throw new NoSuchElementException();
        } else {
            // Going back to 2 makes the following hasNext cut a new chunk. Clearing nextItem drops
            // the iterator's reference to the returned string.
            this.state = 2;
            Object item = this.nextItem;
            this.nextItem = null;
            return item;
        }
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}

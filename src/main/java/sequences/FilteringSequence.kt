package sequences

/**
 * Lazy view of the items of sequence that satisfy predicate; each iterator() call starts a fresh
 * pass over sequence.
 */
class FilteringSequence<T>(private val sequence: Sequence<T>, private val predicate: (T) -> Boolean) :
    Sequence<T> {
    override fun iterator(): Iterator<T> =object:Iterator<T>{
        private val iterator = sequence.iterator()
        // -1: not yet computed, 0: no more items, 1: nextItem holds the next item
        private var nextState: Int = -1
        private var nextItem: T? = null

        // Pulls source elements until one satisfies predicate; the state becomes 0 only when the
        // source is exhausted.
        private fun calcNext()
        {
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (predicate(next)) {
                    nextItem = next
                    nextState = 1
                    return
                }
            }
            nextState = 0
        }

        override fun hasNext(): Boolean
        {
            // Computing only when unknown keeps repeated hasNext() calls from consuming source
            // items.
            if (nextState==-1)
            {
                calcNext()
            }
            return nextState==1

        }

        override fun next(): T
        {
            if (nextState==-1)
            {
                calcNext()
            }
            if (nextState==0)
            {
                throw  NoSuchElementException()
            }
            // Unchecked cast, because nextItem is nullable even when T is not.
            val result = nextItem as T
            // Dropping the reference lets the returned item be collected; resetting to -1 makes
            // the next call pull again.
            nextItem = null
            nextState = -1
            return result
        }

    }
}

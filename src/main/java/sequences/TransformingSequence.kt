/*
 * Maps a source sequence lazily: each next call pulls one source element and applies transformer
 * to it exactly once.
 */
package sequences

class TransformingSequence<T, R>(private val sequence: Sequence<T>, private val transformer: (T) -> R) :
    Sequence<R> {
    override fun iterator(): Iterator<R> = object : Iterator<R> {
        private val iterator = sequence.iterator()
        override fun hasNext() =iterator.hasNext()
        override fun next() =transformer(iterator.next())
    }

    /**
     * Builds on the standard-library map and flatMap, so each inner iterator is fully drained
     * before the next element is transformed.
     */
    fun <E> flatMap(iterator: (R) -> Iterator<E>): Sequence<E> {
        return sequence.map(transformer).flatMap { iterator(it).asSequence() }
    }
}

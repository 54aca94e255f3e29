package tv.melnolia.common.model.base

/** Identity ([sameAs]) and content ([contentSameAs]) comparison, as list diffing needs them. */
interface ComparableModel<T> {
    fun contentSameAs(other: T): Boolean
    /**
     * True for the same item, even if it has changed. contentSameAs adds that nothing shown has
     * changed.
     */
    fun sameAs(other: T): Boolean
}

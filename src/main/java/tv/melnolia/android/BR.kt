package tv.melnolia.android

/** Binding variable ids (the data binding compiler would generate them). */
object BR {
    /**
     * Id 0 stands for every binding variable at once.
     */
    const val _all = 0
    const val presenter = 1
}

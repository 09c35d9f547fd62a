package app.mapping

/** A value mapping step: takes the input and gives the mapped value. */
interface Mapper {
    fun apply(input: Any): Any
}

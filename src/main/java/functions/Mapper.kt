/*
 * Maps one value, which may be null, to another that may also be null.
 */
package functions

interface Mapper {
    fun apply(input: Any?): Any?
}

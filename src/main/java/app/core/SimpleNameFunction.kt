/*
 * Supplies the given class's simple name each time it is invoked.
 */
package app.core

class SimpleNameFunction(private val klass: Class<*>) : () -> String {
    override fun invoke(): String {
        return klass.simpleName
    }
}

/*
 * Lets reflective proxy handlers detect and call interface default methods. The dispatcher is
 * chosen once, when the companion is first loaded. If java.util.Optional can be loaded,
 * Java8Dispatcher reports Method.isDefault and invokes through a privately built Lookup. Otherwise
 * FallbackDispatcher treats no method as default and throws on invocation.
 */
package reflect

import java.lang.invoke.MethodHandles
import java.lang.reflect.Method

abstract class DefaultMethodDispatcher private constructor() {
    companion object {
        private val PLATFORM = detectPlatform()

        val platform: DefaultMethodDispatcher
            get() = PLATFORM

        private fun detectPlatform(): DefaultMethodDispatcher = try {
            // java.util.Optional is only present where Java 8 APIs are available.
            Class.forName("java.util.Optional")
            Java8Dispatcher()
        } catch (ignored: ClassNotFoundException) {
            FallbackDispatcher()
        }
    }

    open fun isDefaultMethod(method: Method) = false

    /**
     * The base version always throws, so callers check isDefaultMethod first.
     */
    open fun invokeDefault(method: Method, declaringClass: Class<*>, proxy: Any, vararg args: Array<Any>): Any? {
        throw UnsupportedOperationException()
    }

    class Java8Dispatcher : DefaultMethodDispatcher() {
        override fun isDefaultMethod(method: Method): Boolean {
            return method.isDefault
        }

        /**
         * Every vararg array is flattened into one argument list, so passing a single args array
         * supplies its elements as the method's arguments.
         */
        override fun invokeDefault(method: Method, declaringClass: Class<*>, proxy: Any, vararg args: Array<Any>): Any {
            // The (Class, int) Lookup constructor is not public, so it is fetched reflectively and
            // made accessible before use.
            val constructor = MethodHandles.Lookup::class.java.getDeclaredConstructor(Class::class.java, Int::class.javaPrimitiveType)
            constructor.isAccessible = true
            // A lookup created with mode -1 is allowed to call the default method on the proxy.
            return constructor.newInstance(declaringClass, -1)
                .unreflectSpecial(method, declaringClass)
                .bindTo(proxy)
                .invokeWithArguments(*args.flatten().toTypedArray())
        }
    }

    class FallbackDispatcher : DefaultMethodDispatcher()
}

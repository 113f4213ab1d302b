/*
 * Orders log severities by priority, with METRIC ranked above ERROR at 6.
 */
package logging2

enum class LogLevel(val priority: Int) {
    TRACE(1), DEBUG(2), INFO(3), WARN(4), ERROR(5), METRIC(6)
}

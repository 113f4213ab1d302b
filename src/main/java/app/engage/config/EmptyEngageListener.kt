/*
 * Declares an open, member-less EngageListener implementation that subclasses can extend.
 */
package app.engage.config

open class EmptyEngageListener : EngageListener

package core

/** The plain base screen that only forwards new intents, under the name this package uses. */
typealias BaseActivity = app.core.BaseActivity

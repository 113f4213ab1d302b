package app.norvator.tv.norvator.base

/** The app's base screen (toolbar, content frame, injection) under the name this package uses. */
typealias BaseActivity = app.base.BaseActivity

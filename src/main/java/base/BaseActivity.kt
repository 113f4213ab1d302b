package base

/** The app's base screen (toolbar, content frame, injection) under the name this package uses. */
abstract class BaseActivity : app.base.BaseActivity()

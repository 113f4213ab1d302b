package playerview

/** The screen that PlayerHelper.attach shows the feedback form in. */
interface PlayerView

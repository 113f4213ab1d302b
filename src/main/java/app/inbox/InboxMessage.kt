package app.inbox

/** An inbox message is the Zenvoto SDK's message. */
typealias InboxMessage = h9.b_2


// Stand-in for the Zenvoto SDK: its inbox message under the name that the app's message helpers use.
package inbox

typealias InboxMessage = h9.b_2

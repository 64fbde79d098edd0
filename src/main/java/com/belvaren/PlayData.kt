package com.belvaren

/**
 * One entry that waits on a play screen until it is submitted. Play keeps the chosen number in
 * digit; the sangam screens keep their two values in open_pana and close_pana, labelled by
 * push_type.
 */
class PlayData {
    var id: Int? = null
    var push_type: String? = null
    var digit: String? = null
    var open_pana: String? = null
    var close_pana: String? = null
    var points: String? = null
    var session: String? = null
}

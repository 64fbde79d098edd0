package com.belvaren

/**
 * One winning bid of the wins response, as Wins fills it and WinAdapter shows it.
 */
class WinData {
    var bid_id: String? = null
    var game_name: String? = null
    var game_type: String? = null
    var session: String? = null
    var open_pana: String? = null
    var open_digit: String? = null
    var close_pana: String? = null
    var close_digit: String? = null
    var winning_points: String? = null
    var points_action: String? = null
    var date: String? = null
}

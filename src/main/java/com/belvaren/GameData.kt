package com.belvaren

/**
 * One game of the games response, as Home fills it and GameAdapter shows it. Fields stay null
 * until filled.
 */
class GameData {
    var gameName: String? = null
    var openTime: String? = null
    var closeTime: String? = null
    var openDigit: String? = null
    var closeDigit: String? = null
    var openPana: String? = null
    var closePana: String? = null
    var gameStatus: String? = null
    var marketStatus: String? = null
}

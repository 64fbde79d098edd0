/*
 * Holds one game's name and its open and close digit and pana strings.
 */
package com.belvaren

class ResultData {
    var gameName: String? = null;
    var openDigit: String? = null
    var closeDigit: String? = null
    var openPana: String? = null
    var closePana: String? = null
}

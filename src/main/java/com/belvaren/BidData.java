/*
 * A plain holder for one bid's fields, all kept as the strings received. Each field has a getter
 * and a setter, with no checks or conversions. BidAdapter reads these getters through Kotlin
 * property syntax to fill a row.
 */
package com.belvaren;

/**
 * One bid of the bids response, as Bids fills it and BidAdapter shows it.
 */
public class BidData {
    private String bid_id;
    private String game_name;
    private String game_type;
    private String session;
    private String open_pana;
    private String open_digit;
    private String close_pana;
    private String close_digit;
    private String points;
    private String date;

    public String getBid_id() { return bid_id; }
    public void setBid_id(String bid_id) { this.bid_id = bid_id; }
    /**
     * Kotlin reads getGame_name as the property game_name, which is how BidAdapter's
     * model.game_name reaches this getter. The same holds for every getter here.
     */
    public String getGame_name() { return game_name; }
    public void setGame_name(String game_name) { this.game_name = game_name; }
    public String getGame_type() { return game_type; }
    public void setGame_type(String game_type) { this.game_type = game_type; }
    public String getSession() { return session; }
    public void setSession(String session) { this.session = session; }
    public String getOpen_pana() { return open_pana; }
    public void setOpen_pana(String open_pana) { this.open_pana = open_pana; }
    public String getOpen_digit() { return open_digit; }
    public void setOpen_digit(String open_digit) { this.open_digit = open_digit; }
    public String getClose_pana() { return close_pana; }
    public void setClose_pana(String close_pana) { this.close_pana = close_pana; }
    public String getClose_digit() { return close_digit; }
    public void setClose_digit(String close_digit) { this.close_digit = close_digit; }
    public String getPoints() { return points; }
    public void setPoints(String points) { this.points = points; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
}

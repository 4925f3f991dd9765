package unnamed;

/**
 * One joke of the joke channel, as JokeListLoader reads it: imgs holds the picture URLs joined by
 * '|'; type 0 is a promoted item whose url opens a page.
 */
public class JokeItem {
    public int type;
    public int id;
    public int infoType;
    public String name;
    public String content;
    public String advName;
    public String url;
    public String imgs;
}

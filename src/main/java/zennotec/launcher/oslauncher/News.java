package zennotec.launcher.oslauncher;

/**
 * A news source from the database "News" node, mapped by field name.
 */
public class News {

    private String country;
    private String content_from;
    private String url;
    private String language;

    public News() {
    }

    public String getCountry() {
        return country;
    }

    public String getContent_from() {
        return content_from;
    }

    public String getUrl() {
        return url;
    }

    public String getLanguage() {
        return language;
    }
}

package fenteza.transport.app.model;

/**
 * One news item. The list call fills the code, title and date; the summary and content stay null
 * until the item's details are loaded.
 */
public class News {
    private int N_code;
    private String N_title;
    private String N_summary;
    private String N_content;
    /**
     * When the item was added, in milliseconds since the epoch.
     */
    private long N_date_added;

    public int getN_code() {
        return N_code;
    }

    public void setN_code(int n_code) {
        N_code = n_code;
    }

    public String getN_title() {
        return N_title;
    }

    public void setN_title(String n_title) {
        N_title = n_title;
    }

    public String getN_summary() {
        return N_summary;
    }

    public void setN_summary(String n_summary) {
        N_summary = n_summary;
    }

    public String getN_content() {
        return N_content;
    }

    public void setN_content(String n_content) {
        N_content = n_content;
    }

    public long getN_date_added() {
        return N_date_added;
    }

    public void setN_date_added(long n_date_added) {
        N_date_added = n_date_added;
    }
}

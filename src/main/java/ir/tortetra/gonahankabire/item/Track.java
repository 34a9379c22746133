package ir.tortetra.gonahankabire.item;

/**
 * One row of the "Tracks" table. fileName holds the download marker ("Download Complete" or
 * "Download Not Complete"), and state the saved position in milliseconds.
 */
public class Track {

    public int id;
    public String name;
    public String url;
    public String category;
    public String fileName;
    public int fav;
    public int state;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFav(int fav) {
        this.fav = fav;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}

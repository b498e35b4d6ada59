/*
 * A mutable score row: an id, the category it belongs to, hit and miss counts, and a time and date
 * kept as text, each with a getter and setter. The no-argument constructor leaves the ints at zero
 * and the strings null, to be filled field by field. The six-argument one sets everything at once.
 */
package trivia.model;

/**
 * One saved score of a category: hits, misses, the chronometer's text and the day it was made.
 */
public class Record {

    private int id;
    private int categoryId;
    private int hits;
    private int misses;
    /**
     * Kept as text in the chronometer's form, for example "01:30", so nothing here parses or adds
     * it.
     */
    private String time;
    private String date;

    public Record() {
    }

    public Record(int id, int categoryId, int hits, int misses, String time, String date) {
        this.id = id;
        this.categoryId = categoryId;
        this.hits = hits;
        this.misses = misses;
        this.time = time;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public int getMisses() {
        return misses;
    }

    public void setMisses(int misses) {
        this.misses = misses;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}

/*
 * Plain holder of a record's name, category, URL, size, icon URL and package name.
 */
package unnamed;

public class DataRecord {

    public String name;
    public String category;
    public String url;
    public int size;
    public String iconUrl;
    public String packageName;
}

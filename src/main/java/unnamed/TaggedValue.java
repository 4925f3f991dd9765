/*
 * Pairs an int code with an Object value; both are set by the constructor and have no setters.
 */
package unnamed;

public class TaggedValue {

    private int code;
    private Object value;

    public TaggedValue(int code, Object value) {
        this.code = code;
        this.value = value;
    }

    public int getCode() {
        return code;
    }

    public Object getValue() {
        return value;
    }
}

package cn.valnevel.saas.util;

/**
 * One entry of the list dialog that BKLNativeHelper.openDialog shows: parsed from the JSON items JS
 * passes, shown by its value, and sent back as JSON when picked.
 */
public class DialogItem {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

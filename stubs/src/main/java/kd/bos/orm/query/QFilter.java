/*
 * Stand-in for the kd.bos host platform class kd.bos.orm.query.QFilter: a condition on one field
 * path, tested here against objects in memory. Through an entry it holds when any row does; a
 * reference compares by its id and a checkbox as "1" / "0". Operators: =, in, like (% and _).
 */
package kd.bos.orm.query;

import java.util.Arrays;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public boolean test(DynamicObject object) {
        for (Object found : object.values(property)) {
            if (matches(found)) {
                return true;
            }
        }
        return false;
    }

    private boolean matches(Object found) {
        if (found == null || value == null) {
            return false;
        }
        String text = text(found);
        switch (cp.toLowerCase()) {
            case "=":
                return text.equals(text(value));
            case "in":
                Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
                return values.stream().anyMatch(one -> one != null && text.equals(text(one)));
            case "like":
                String regex = ("\\Q" + value + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
                return text.matches(regex);
            default:
                throw new UnsupportedOperationException("QFilter operator " + cp);
        }
    }

    private static String text(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return value instanceof DynamicObject ? String.valueOf(((DynamicObject) value).get("id")) : String.valueOf(value);
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value;
    }
}

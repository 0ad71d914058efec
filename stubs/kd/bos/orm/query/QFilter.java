/*
 * 平台替身（host platform stand-in）：查询条件。支持 =、!=、<>、>、>=、<、<=、in、not in、like（% 与 _），
 * 以 and/or 自左向右组合；数值按数值比较，缺失值按另一侧类型的零值（false、0、""）比较。
 */
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property.trim();
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    /** 判断对象是否满足全部条件 */
    public static boolean matches(DynamicObject obj, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(obj)) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean test(DynamicObject obj) {
        boolean result = testSelf(obj);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(obj);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean testSelf(DynamicObject obj) {
        Object actual = obj.get(property);
        switch (cp) {
            case "=":
                return compare(actual, value) == 0;
            case "!=":
            case "<>":
                return compare(actual, value) != 0;
            case ">":
                return compare(actual, value) > 0;
            case ">=":
                return compare(actual, value) >= 0;
            case "<":
                return compare(actual, value) < 0;
            case "<=":
                return compare(actual, value) <= 0;
            case "in":
                return in(actual);
            case "not in":
                return !in(actual);
            case "like":
                return actual != null && like(String.valueOf(actual), String.valueOf(value));
            default:
                // Any operator not matched above throws here. This includes "is null", "is not
                // null" and "not like", which the platform's QFilter accepts as conditions.
                throw new IllegalArgumentException("unsupported operator: " + cp);
        }
    }

    private boolean in(Object actual) {
        for (Object candidate : values(value)) {
            if (compare(actual, candidate) == 0) {
                return true;
            }
        }
        return false;
    }

    private static List<Object> values(Object value) {
        List<Object> result = new ArrayList<>();
        if (value instanceof Collection) {
            result.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                result.add(Array.get(value, i));
            }
        } else {
            result.add(value);
        }
        return result;
    }

    private static boolean like(String text, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(text).matches();
    }

    /** 比较两个字段值；供条件与排序共用 */
    public static int compare(Object left, Object right) {
        left = normalize(left);
        right = normalize(right);
        if (left == null && right == null) {
            return 0;
        }
        Object sample = left != null ? left : right;
        if (sample instanceof Boolean) {
            return Boolean.compare(toBoolean(left), toBoolean(right));
        }
        if ((left instanceof BigDecimal || right instanceof BigDecimal) && isNumber(left) && isNumber(right)) {
            return DynamicObject.toDecimal(left).compareTo(DynamicObject.toDecimal(right));
        }
        return String.valueOf(left == null ? "" : left).compareTo(String.valueOf(right == null ? "" : right));
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            return BigDecimal.valueOf(((DynamicObject) value).getLong("id"));
        }
        if (value instanceof Date) {
            return BigDecimal.valueOf(((Date) value).getTime());
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        return value;
    }

    private static boolean isNumber(Object value) {
        return value == null || value instanceof BigDecimal || value.toString().trim().matches("-?\\d+(\\.\\d+)?");
    }

    private static boolean toBoolean(Object value) {
        return value != null && (Boolean.TRUE.equals(value) || "1".equals(value.toString())
                || "true".equalsIgnoreCase(value.toString()));
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (nests.isEmpty() ? "" : " " + nests.size() + " nested");
    }
}

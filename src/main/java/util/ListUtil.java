package util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Null-safe list helpers: size, emptiness, equality, find, remove and map.
 */
public final class ListUtil {

    /**
     * Test applied to each element by {@link #find} and {@link #removeIf}.
     */
    public interface Filter<T> {
        boolean matches(T item);
    }

    /**
     * Turns an element into another value, for {@link #map}.
     */
    public interface Mapper<S, R> {
        R map(S item);
    }

    private ListUtil() {
    }

    /**
     * Number of elements, 0 for null.
     */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return size(collection) > 0;
    }

    /**
     * True when both lists hold equal elements in the same order; null counts as empty.
     */
    public static boolean isEqual(List<?> a, List<?> b) {
        if (a == b) {
            return true;
        }
        if (size(a) != size(b)) {
            return false;
        }
        return size(a) == 0 || a.equals(b);
    }

    /**
     * The first element the filter matches, or null.
     */
    public static <T> T find(Collection<T> collection, Filter<? super T> filter) {
        if (collection != null) {
            for (T item : collection) {
                if (filter.matches(item)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Removes every element the filter matches.
     */
    public static <T> void removeIf(Collection<T> collection, Filter<? super T> filter) {
        if (collection == null) {
            return;
        }
        for (Iterator<T> iterator = collection.iterator(); iterator.hasNext(); ) {
            if (filter.matches(iterator.next())) {
                iterator.remove();
            }
        }
    }

    /**
     * A new list of the mapped elements, in the same order; empty for null.
     */
    public static <S, R> List<R> map(Collection<S> collection, Mapper<? super S, ? extends R> mapper) {
        List<R> result = new ArrayList<>(size(collection));
        if (collection != null) {
            for (S item : collection) {
                result.add(mapper.map(item));
            }
        }
        return result;
    }

    /**
     * A modifiable list holding just the one element.
     */
    public static <T> List<T> asList(T item) {
        List<T> list = new ArrayList<>(1);
        list.add(item);
        return list;
    }
}

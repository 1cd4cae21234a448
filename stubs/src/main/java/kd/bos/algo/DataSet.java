/*
 * Stand-in for the kd.bos host platform interface kd.bos.algo.DataSet: rows in memory, grouped and
 * ordered for real.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataSet implements Iterable<Row> {

    final List<Map<String, Object>> rows;

    public DataSet(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields);
    }

    /** Each order is "field" or "field asc|desc"; the sort is stable. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public DataSet orderBy(String[] orders) {
        List<Map<String, Object>> sorted = new ArrayList<>(rows);
        for (int i = orders.length - 1; i >= 0; i--) {
            String[] parts = orders[i].trim().split("\\s+");
            Comparator<Map<String, Object>> byField =
                Comparator.comparing(row -> (Comparable) row.get(parts[0]), Comparator.nullsFirst(Comparator.naturalOrder()));
            sorted.sort(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? byField.reversed() : byField);
        }
        return new DataSet(sorted);
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.stream().map(Row::new).iterator();
    }

    /** Rows in memory hold no cursor, so there is nothing to release. */
    public void close() {
    }
}

/*
 * Stand-in for the kd.bos host platform interface kd.bos.algo.GroupbyDataSet: the grouping step of
 * DataSet.groupBy, with count.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupbyDataSet {

    private final DataSet source;
    private final String[] fields;
    private String countAlias;

    GroupbyDataSet(DataSet source, String[] fields) {
        this.source = source;
        this.fields = fields;
    }

    /**
     * Only count is offered in this stub; the host's grouped data set also aggregates with sum,
     * max, min and avg, each under an alias.
     */
    public GroupbyDataSet count(String alias) {
        this.countAlias = alias;
        return this;
    }

    public DataSet finish() {
        Map<List<Object>, Map<String, Object>> groups = new LinkedHashMap<>();
        for (Map<String, Object> row : source.rows) {
            List<Object> key = new ArrayList<>();
            for (String field : fields) {
                key.add(row.get(field));
            }
            Map<String, Object> group = groups.computeIfAbsent(key, k -> {
                Map<String, Object> values = new HashMap<>();
                for (int i = 0; i < fields.length; i++) {
                    values.put(fields[i], k.get(i));
                }
                values.put(countAlias, 0L);
                return values;
            });
            group.put(countAlias, (Long) group.get(countAlias) + 1);
        }
        return new DataSet(new ArrayList<>(groups.values()));
    }
}

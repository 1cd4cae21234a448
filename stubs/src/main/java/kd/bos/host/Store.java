/*
 * Stand-in host internal: the in-memory data store behind the service helpers and ORM, one list of
 * DynamicObjects per entity name, and the workflow approval records by business key. Data is JSON:
 * {"refs": {field: entity}, "<entity>": [objects], "approvalrecords": {businessKey: [[items]]}};
 * numbers are read as Long, "yyyy-MM-dd HH:mm:ss" texts as dates, arrays of objects as entries, and
 * an id under a field named in refs as the referenced object.
 */
package kd.bos.host;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordItem;

public final class Store {

    private static final Map<String, List<DynamicObject>> DATA = new HashMap<>();
    private static final Map<String, String> REFS = new HashMap<>();
    private static final Map<String, List<List<ApprovalRecordItem>>> APPROVALS = new HashMap<>();

    public static void clear() {
        DATA.clear();
        REFS.clear();
        APPROVALS.clear();
    }

    @SuppressWarnings("unchecked")
    public static void load(String json) {
        JSONObject root = JSON.parseObject(json, Feature.OrderedField);
        for (Map.Entry<String, Object> part : root.entrySet()) {
            if ("refs".equals(part.getKey())) {
                ((Map<String, Object>) part.getValue()).forEach((field, entity) -> REFS.put(field, (String) entity));
            } else if ("approvalrecords".equals(part.getKey())) {
                ((JSONObject) part.getValue()).forEach((key, groups) -> {
                    for (Object group : (JSONArray) groups) {
                        APPROVALS.computeIfAbsent(key, k -> new ArrayList<>()).add(((JSONArray) group).toJavaList(ApprovalRecordItem.class));
                    }
                });
            } else {
                for (Object object : (JSONArray) part.getValue()) {
                    save(toObject(part.getKey(), (Map<String, Object>) object));
                }
            }
        }
        DATA.values().forEach(objects -> objects.forEach(Store::link));
    }

    public static DynamicObject[] query(String entityName, QFilter[] filters) {
        return DATA.getOrDefault(entityName, Collections.emptyList()).stream()
            .filter(object -> filters == null || Arrays.stream(filters).allMatch(filter -> filter.test(object)))
            .toArray(DynamicObject[]::new);
    }

    public static DynamicObject get(String entityName, Object pk) {
        long id = Long.parseLong(String.valueOf(pk));
        for (DynamicObject object : DATA.getOrDefault(entityName, Collections.emptyList())) {
            if (object.getLong("id") == id) {
                return object;
            }
        }
        return null;
    }

    public static void save(DynamicObject object) {
        List<DynamicObject> objects = DATA.computeIfAbsent(object.getEntityName(), k -> new ArrayList<>());
        if (object.getLong("id") == 0L) {
            object.set("id", objects.stream().mapToLong(o -> o.getLong("id")).max().orElse(0L) + 1);
        }
        for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i).getLong("id") == object.getLong("id")) {
                objects.set(i, object);
                return;
            }
        }
        objects.add(object);
    }

    public static List<List<ApprovalRecordItem>> approvals(String businessKey) {
        return APPROVALS.getOrDefault(businessKey, Collections.emptyList());
    }

    /** JSON values with whole numbers as Long, as the host hands them to the plug-ins. */
    @SuppressWarnings("unchecked")
    public static Object plain(Object json) {
        if (json instanceof Integer) {
            return ((Integer) json).longValue();
        }
        if (json instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<String, Object>) json).forEach((key, value) -> map.put(key, plain(value)));
            return map;
        }
        if (json instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<Object>) json).forEach(value -> list.add(plain(value)));
            return list;
        }
        return json;
    }

    @SuppressWarnings("unchecked")
    private static DynamicObject toObject(String entityName, Map<String, Object> json) {
        DynamicObject object = new DynamicObject(entityName);
        json.forEach((name, value) -> {
            if (value instanceof List) {
                DynamicObjectCollection rows = object.getDynamicObjectCollection(name);
                ((List<Object>) value).forEach(row -> rows.add(toObject(name, (Map<String, Object>) row)));
            } else if (value instanceof String && ((String) value).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")) {
                try {
                    object.set(name, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse((String) value));
                } catch (ParseException e) {
                    throw new IllegalArgumentException(e);
                }
            } else {
                object.set(name, plain(value));
            }
        });
        return object;
    }

    private static void link(DynamicObject object) {
        for (Map.Entry<String, Object> field : object.getValues().entrySet()) {
            String entityName = REFS.get(field.getKey());
            if (field.getValue() instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) field.getValue()).forEach(Store::link);
            } else if (entityName != null && field.getValue() instanceof Long) {
                DynamicObject target = get(entityName, field.getValue());
                if (target != null) {
                    field.setValue(target);
                }
            }
        }
    }
}

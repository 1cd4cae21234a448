/*
 * Reads a sample library's quality scheme (bfqc_samplelib.qualityscheme, with its cpointentry rows
 * referencing check points) and check points (bfqc_checkpoint: name, defcorrect) by id.
 */
package kd.fi.qitc.business.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SampleLibEntityUtil {

    public static DynamicObject getQualitySchemeByLibId(Long sampleLibId) {
        // The library is loaded only to read its qualityscheme reference; the scheme is then
        // loaded by that id.
        DynamicObject sampleLibDo = BusinessDataServiceHelper.loadSingle(sampleLibId, "bfqc_samplelib");
        return BusinessDataServiceHelper.loadSingle(sampleLibDo.getLong("qualityscheme.id"), "bfqc_qualityscheme");
    }

    /**
     * Loads only id, name and defcorrect, keyed by id. Ids with no check point are simply absent,
     * so a lookup for them returns null.
     */
    public static Map<Long, DynamicObject> getCheckPointMap(Set<Long> pointIds) {
        DynamicObject[] pointDos = BusinessDataServiceHelper.load("bfqc_checkpoint", "id,name,defcorrect",
            new QFilter[] {new QFilter("id", "in", pointIds)});
        // Sized to the number of points found.
        Map<Long, DynamicObject> checkPointMap = new HashMap<>(pointDos.length);
        for (DynamicObject pointDo : pointDos) {
            checkPointMap.put(pointDo.getLong("id"), pointDo);
        }
        return checkPointMap;
    }
}

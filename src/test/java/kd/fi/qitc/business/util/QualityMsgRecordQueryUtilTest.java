/*
 * Checks getCheckPointRecordColLatestMap against the test data that Forms.desktop loads. It covers
 * one latest record per point, narrowed by message types and, in one overload, by submit state,
 * and a newer record replacing an older one.
 */
package kd.fi.qitc.business.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.fi.qitc.common.enums.ApprovalMsgSubmitEnum;
import kd.fi.qitc.formplugin.Forms;

class QualityMsgRecordQueryUtilTest {

    /**
     * Copies into a TreeMap so the string lists point ids in ascending order, whatever the HashMap
     * order.
     */
    private static String messages(Map<Long, DynamicObject> latest) {
        Map<Long, String> messages = new TreeMap<>();
        latest.forEach((pointId, record) -> messages.put(pointId, record.getString("message")));
        return messages.toString();
    }

    @Test
    void theLatestRecordOfEachPointAmongTheTypesAndSubmitState() {
        Forms.desktop();
        Set<Long> points = new HashSet<>(Arrays.asList(1L, 2L, 3L, 4L));
        // Point 4 has no submitted inspect or review record in task 2, so it is absent.
        assertEquals("{1=r2-1, 2=i2-2, 3=r2-3}", messages(QualityMsgRecordQueryUtil.getCheckPointRecordColLatestMap(points, 2L,
            Arrays.asList("inspect", "review1", "review2"), ApprovalMsgSubmitEnum.SUBMIT)));
        assertEquals("{2=c2-2}", messages(QualityMsgRecordQueryUtil.getCheckPointRecordColLatestMap(points, 2L,
            Arrays.asList("rectify1", "rectify2"), ApprovalMsgSubmitEnum.SAVE)));
        // A new inspect record for point 4 with no submittype; the overload without a submit
        // filter still counts it.
        Store.load("{\"bfqc_qualitymsgrecord\": [{\"id\": 30, \"task\": 2, \"checkpoint\": 4, \"messagetype\": \"inspect\", "
            + "\"message\": \"i2-4 again\", \"createtime\": \"2026-11-02 09:00:00\"}]}");
        assertEquals("{1=i2-1, 2=i2-2, 3=i2-3, 4=i2-4 again}", messages(QualityMsgRecordQueryUtil.getCheckPointRecordColLatestMap(
            points, 2L, Collections.singletonList("inspect"))));
    }
}

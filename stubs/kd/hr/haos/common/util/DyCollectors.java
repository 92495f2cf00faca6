/* Stand-in for the admin-org app's DyCollectors: collects records into a map by their id. */
package kd.hr.haos.common.util;

import java.util.Map;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public class DyCollectors {

    public static Collector<DynamicObject, ?, Map<Long, DynamicObject>> toIdVsDy() {
        return Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (first, second) -> first);
    }
}

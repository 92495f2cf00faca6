/*
 * Runs a lookup over a long list of parameters in batches of 1000 and gathers each batch's result
 * map into one map, so that no single query carries more than a batch of values.
 */
package kd.hr.homs.common.utils;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class BatchExecuteUtils {

    private static final int BATCH_SIZE = 1000;

    /**
     * 分批执行，结果合并到 resultMap
     */
    public <K, V, T> void batchExecute(Map<K, V> resultMap, List<T> paramList, Function<List<T>, Map<K, V>> batchFunction) {
        for (List<T> batch : Lists.partition(paramList, BATCH_SIZE)) {
            resultMap.putAll(batchFunction.apply(batch));
        }
    }
}

/* Stand-in for the host platform's JSONUtils: an object as JSON text, by fastjson. */
package kd.bos.util;

import java.io.IOException;

import com.alibaba.fastjson.JSON;

public class JSONUtils {

    public static String toString(Object object) throws IOException {
        return JSON.toJSONString(object);
    }
}

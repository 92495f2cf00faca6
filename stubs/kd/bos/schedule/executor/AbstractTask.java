/* Stand-in for the host platform's AbstractTask: a scheduled task, which the runner calls as the scheduler would. */
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;

public abstract class AbstractTask {

    public abstract void execute(RequestContext requestContext, Map<String, Object> map) throws KDBizException;
}

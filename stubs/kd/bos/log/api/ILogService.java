/* Stand-in for the host platform's ILogService: the operation log; ServiceFactory hands out one that keeps the entries in the host store (host_oplog). */
package kd.bos.log.api;

public interface ILogService {
    void addLog(OpLogAppInfo logInfo);
}

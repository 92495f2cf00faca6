/* Stand-in for the host platform's OperationServiceImpl: runs an operation on objects in this process, through the one operation service (OperationServiceHelper). */
package kd.bos.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class OperationServiceImpl {

    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        String entity = dataEntities.length == 0 ? null : dataEntities[0].getDataEntityType().getName();
        return OperationServiceHelper.executeOperate(operationKey, entity, dataEntities, option);
    }
}

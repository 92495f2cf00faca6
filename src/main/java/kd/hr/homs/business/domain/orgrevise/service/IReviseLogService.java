/*
 * Saves a ReviseLogEntity together with a map from Long ids to Long lists, which getSceneSubMap
 * derives from that entity.
 */
package kd.hr.homs.business.domain.orgrevise.service;

import java.util.List;
import java.util.Map;

import kd.hr.homs.common.model.ReviseLogEntity;

public interface IReviseLogService {

	/**
	 * 保存日志数据
	 */
	void saveLog(ReviseLogEntity logEntity, Map<Long, List<Long>> sceneSubMap);

	Map<Long, List<Long>> getSceneSubMap(ReviseLogEntity logEntity);
}

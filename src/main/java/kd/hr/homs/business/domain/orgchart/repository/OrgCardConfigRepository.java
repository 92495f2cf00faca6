/*
 * Reads org-card configuration rows from homs_cardconfig through the inherited serviceHelper. One
 * instance is shared, created on the first getInstance call by the nested holder class.
 */
package kd.hr.homs.business.domain.orgchart.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.common.service.impl.HAOSBaseRepository;
import kd.hr.homs.common.constants.orgchart.OrgChartConstants;

public class OrgCardConfigRepository extends HAOSBaseRepository {

	public OrgCardConfigRepository() {
		super("homs_cardconfig");
	}

	//单例模式
	private static class Instance {
		private static OrgCardConfigRepository INSTANCE = new OrgCardConfigRepository();
	}

	public static OrgCardConfigRepository getInstance() {
		return OrgCardConfigRepository.Instance.INSTANCE;
	}

	/* 查询组织类-字段维度配置数据*/
	public DynamicObject[] queryColorSchemaDimensions() {
		QFilter filter = new QFilter("enable", "=", "1");
		filter.and(new QFilter("fieldtype", "!=", "2"));
		filter.and("carddimension", "=", OrgChartConstants.ORG_CARDDISSION);
		// Returns three fields of rows that are enabled, whose fieldtype is not "2" and that
		// belong to the constant's card dimension, ordered by index.
		return serviceHelper.query(String.join(",", "fielddatatype", "entityidentifier", "fieldidentifier"), filter.toArray(), "index");
	}

}

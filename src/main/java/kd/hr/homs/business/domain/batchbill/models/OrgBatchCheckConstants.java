/*
 * Collects static values shared by the batch organisation checks: lists of service class names per
 * check kind, groups of adminorgtype ids, string keys for those groups, property-name lists, a
 * status set and check-type keys. Nothing here is computed at run time beyond building the
 * collections once at class load.
 */
package kd.hr.homs.business.domain.batchbill.models;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;

/**
 * 批量时校验常量类
 */
public class OrgBatchCheckConstants {
	
	/**
	 * Entries are fully qualified class names held as plain strings. Wrapping Arrays.asList in a
	 * new ArrayList makes the list resizable.
	 */
	public static final List<String> BATCH_SERVICE_NAME_LIST = new ArrayList<> (Arrays.asList(
			"kd.hr.homs.business.domain.orgbatch.service.impl.OrgBatchOperateTaskCheckServiceImpl",
			"kd.hr.homs.business.domain.orgbatch.service.impl.OrgBatchChgFeasibleCheckServiceImpl"));
	
	/**
	 * Shares OrgBatchChgFeasibleCheckServiceImpl with BATCH_SERVICE_NAME_LIST, so that name
	 * appears in both lists.
	 */
	public static final List<String> PARENT_BATCH_SERVICE_NAME_LIST = new ArrayList<> (Arrays.asList(
			"kd.hr.homs.business.domain.orgbatch.service.impl.OrgBatchChgFeasibleCheckServiceImpl",
			"kd.hr.homs.business.domain.orgbatch.service.impl.OrgBatchBaseDataWithBuCheckServiceImpl"));	
	
	public static final List<String> CHART_DISABLE_SERVICE_NAME_LIST = new ArrayList<> (Collections.singletonList(
			"kd.hr.homs.business.domain.orgbatch.service.impl.OrgBatchDisableCheckServiceImpl"));
	
	/**
	 * Arrays.asList gives a fixed-size list: set works, but add or remove throws
	 * UnsupportedOperationException. The LEVEL4 lists below hold only ids from these four.
	 */
	public static final List<Long> ADMINORGTYPE_SYSPRESET_ID = Arrays.asList(1010L, 1020L, 1030L, 1040L);
	
	public static final List<Long> LEVEL4_ABOVE_GROUP = Arrays.asList(
			1010L,1030L);
	
	public static final List<Long> LEVEL4_ABOVE_COMPANY = Arrays.asList(
			1010L,1020L,1030L);
	
	//4级以下公司为：经营、跨业务、人力
	public static final List<Long> LEVEL4_LOWER_COMPANY = Arrays.asList(
			1020L,1030L,1040L);
	
	//4级以下部门包含：跨业务和人力
	public static final List<Long> LEVEL4_LOWER_DEPT = Arrays.asList(
			1030L,1040L);
	//经营和集团
	public static final List<Long> LEVEL4_COMPANY_GROPU = Arrays.asList(
			1010L,1020L);

	/**
	 * Each key string is the lower-case form of the matching id-list constant's name, such as
	 * LEVEL4_ABOVE_GROUP and "level4_above_group".
	 */
	public static final String LEVEL4_ABOVE_GROUP_REF = "level4_above_group";
	//四级以上单位
	public static final String LEVEL4_ABOVE_COMPANY_REF = "level4_above_company";
	//4级以下单位
	public static final String LEVEL4_LOWER_COMPANY_REF = "level4_lower_company";
	//4级以下部门
	public static final String LEVEL4_LOWER_DEPT_REF = "level4_lower_dept";

	/**
	 * Property names, in the order of the labels in the comment above.
	 */
	public static List<String> INFOCHG_CHECK_BASE_FIELD = Lists.newArrayList(
		//编码,组织名称,助记码,组织类型,单位类型-行政组织视图,业务组织层级,组织类别,是否待停用,所在地区,城市,办公地址,详细地址,排序,组织说明,组织定位,组织职责,安全等级,安全类别,安全类别说明,行业类别
		"number","name","simplename","adminorgtype","corporateorg","adminorglayer","adminorgfunction","tobedisableflag",
		"companyarea","city","workplace","detailaddress","index","description","positioning","mainduty","safelevel","safetype","safedescription","industrytype");

	/**
	 * Every entry except cooprelentryentity also appears in INFOCHG_CHECK_BASE_FIELD;
	 * cooprelentryentity appears only here.
	 */
	public static List<String> BILL_ENTRY_NOTEXIST_FIELD = Lists
			.newArrayList("detailaddress","index", "description", "positioning", "mainduty", "safelevel", "safetype", "safedescription", "cooprelentryentity","industrytype");

	/**
	 * Holds the single status value of HisModelDataStatusEnum.EFFECTING; the unmodifiable wrapper
	 * makes add or remove throw.
	 */
	public static Set<String> DATASTATUS_EFFECT_SET = Collections.unmodifiableSet(Sets.newHashSet(HisModelDataStatusEnum.EFFECTING.getStatus()));

	//组织变动批量进行校验
	public static final String CHECK_BILL_BATCH = "billBatch";
	//父级单据
	public static final String CHECK_BILL_CHART_PARENT = "billChartParent";
	//被停用
	public static final String CHECK_BILL_CHART_DISABLE = "billChartDisable";

	/**
	 * Single characters kept as char constants, not strings.
	 */
	public static final char QUESTION_MARK = '?';
	public static final char RIGHT_BRACKET = ')';

}

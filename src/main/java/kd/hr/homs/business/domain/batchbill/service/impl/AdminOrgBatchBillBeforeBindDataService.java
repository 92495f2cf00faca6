/*
 * Prepares an admin-org batch bill form just before its data is bound: it picks the bill's "org"
 * value from show parameters, page cache or the user's HR-permitted organisations, sets panel and
 * toolbar visibility, and attaches a hover tip to the company field. beforeBindData drives
 * everything, calling changePageCacheFromWhatVie first so that the HR root org fallback applies
 * only when no org was chosen. State is shared through the view's page cache and custom show
 * parameters, whose flags are reset after use so that a later bind does not repeat the same
 * selection.
 */
package kd.hr.homs.business.domain.batchbill.service.impl;

import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.Tips;
import kd.bos.form.IFormView;
import kd.bos.form.TipsSupport;
import kd.bos.form.container.Container;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.haos.business.util.OrgPermHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.hbp.common.util.HRStringUtils;

public class AdminOrgBatchBillBeforeBindDataService extends AdminOrgBatchBillBaseService {

    private static final Log LOGGER = LogFactory.getLog(AdminOrgBatchBillBeforeBindDataService.class);

    public AdminOrgBatchBillBeforeBindDataService(IFormView view) {
        super(view);
    }

    /**
     * Must run in the order shown, because the org null check below depends on the value
     * changePageCacheFromWhatVie may already have set.
     */
    public void beforeBindData(EventObject e) {
        changePageCacheFromWhatVie();
        this.getView().setVisible(false, new String[]{"org_magic"});
        this.getView().getPageCache().put("isList", "1");
        Container baseInfo;
        // The base info panel starts collapsed only when the form's app id is "wftask", and is
        // expanded otherwise.
        if (HRStringUtils.equals(this.getView().getFormShowParameter().getAppId(), "wftask")) {
            baseInfo = (Container)this.getView().getControl("fs_baseinfo");
            baseInfo.setCollapse(true);
        } else {
            baseInfo = (Container)this.getView().getControl("fs_baseinfo");
            baseInfo.setCollapse(false);
        }
        setTips();
        if (this.getModel().getDataEntity(true).getDynamicObject("org") == null) {
            this.getView().getModel().setValue("org", OrgServiceUtil.getHRRootOrgId());
        }
        String billstatus = this.getModel().getDataEntity().getString("billstatus");
        // Because && binds tighter than ||, "baritemap" is shown only when billstatus is one of B,
        // C, D or E and isexistsworkflow is true; any other status, or no workflow, hides it.
        if (!"B".equals(billstatus) && !"C".equals(billstatus) && !"D".equals(billstatus) && !"E".equals(billstatus) || !this.getModel().getDataEntity().getBoolean("isexistsworkflow")) {
            this.getView().setVisible(false, new String[]{"baritemap"});
        } else {
            this.getView().setVisible(true, new String[]{"baritemap"});
        }

    }

    private void changePageCacheFromWhatVie() {
        // Opened from a list: an explicit businessUnit parameter wins, and otherwise the org is
        // chosen from permissions unless isFromBillClick is "true".
        if ("true".equals(getView().getFormShowParameter().getCustomParam("fromList"))) {
            Object businessUnit = getView().getFormShowParameter().getCustomParam("businessUnit");
            if (businessUnit != null) {
                getModel().setValue("org", businessUnit);
            }else if (!"true".equals(getView().getFormShowParameter().getCustomParam("isFromBillClick"))) {
                HasPermOrgResult hrPermOrg = OrgPermHelper.getHRPermOrg(false);
                List<Long> hasPermOrgs = hrPermOrg.getHasPermOrgs();
                if (!Objects.isNull(hasPermOrgs) && hasPermOrgs.size() != 0) {
                    // Prefers the request's current org when it is permitted, otherwise the first
                    // permitted org; for example, with permitted [100, 200] and current org 300
                    // the result is 100. If the list is empty or null, org is left unchanged.
                    if (hasPermOrgs.contains(RequestContext.get().getOrgId())) {
                        getModel().setValue("org", RequestContext.get().getOrgId());
                    } else {
                        getModel().setValue("org", hasPermOrgs.get(0));
                    }
                }
            }
            // Clearing fromList and re-caching the show parameter stops this branch from
            // overwriting the org on a later bind.
            getView().getFormShowParameter().setCustomParam("fromList", "false");
            getView().cacheFormShowParameter();
        } else if ("true".equals(getView().getPageCache().get("isFromImport"))
                || getView().getParentViewNoPlugin() != null
                && ("homs_apphome".equals(getView().getParentViewNoPlugin().getEntityId())
                || getView().getParentViewNoPlugin().getEntityId().startsWith("wf_"))) {
            // Selects the org only for a home-page parent and only once, because isFromHomePage is
            // set after a choice; an import or "wf_" parent reaches this branch without touching
            // org.
            if (getView().getParentViewNoPlugin() != null && "homs_apphome".equals(getView().getParentViewNoPlugin().getEntityId())
            && getView().getPageCache().get("isFromHomePage") == null) {
                HasPermOrgResult hrPermOrg = OrgPermHelper.getHRPermOrg(false);
                List<Long> hasPermOrgs = hrPermOrg.getHasPermOrgs();
                if (!Objects.isNull(hasPermOrgs) && hasPermOrgs.size() != 0) {
                    if (hasPermOrgs.contains(RequestContext.get().getOrgId())) {
                        getModel().setValue("org", RequestContext.get().getOrgId());
                    } else {
                        getModel().setValue("org", hasPermOrgs.get(0));
                    }
                    getView().getPageCache().put("isFromHomePage","true");
                }
            }
            getView().getPageCache().put("isFromImport", "false");
        } else {
            String parentView = getView().getParentViewNoPlugin() != null ? getView().getParentViewNoPlugin().getEntityId() : "null";
            LOGGER.info("method changePageCacheFromWhatVie parentView is [{}]", parentView);
        }

    }

    /**
     * 所属公司Tips
     * @Title: setTips;
     */
    private void setTips() {
        Tips belongcompanyTips = new Tips();
        // Asks the hrcs service for prompt strings for the "belongcompany" field of this entity
        // type and bill.
        List<String> belongcompanyTipsStr = (List)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSService", "queryPromptForString", new Object[]{this.getModel().getDataEntityType().getName(), "belongcompany", this.getModel().getDataEntity()});
        // A null or empty result adds no tip; otherwise only the first string is used, shown as
        // hover text on "belongcompany_name".
        if (!CollectionUtils.isEmpty(belongcompanyTipsStr)) {
            belongcompanyTips.setContent(new LocaleString((String)belongcompanyTipsStr.get(0)));
            belongcompanyTips.setType("text");
            belongcompanyTips.setTriggerType("hover");
            belongcompanyTips.setIsConfirm(false);
            belongcompanyTips.setShowIcon(true);
            TipsSupport control = (TipsSupport)this.getView().getControl("belongcompany_name");
            control.addTips(belongcompanyTips);
        }

    }

}

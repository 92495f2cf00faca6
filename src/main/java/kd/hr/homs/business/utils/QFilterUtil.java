/*
 * Builds ORM query filters for effective-dated HR records. It offers a flag filter for current
 * rows and a date-range filter chosen by a query-mode string. It also converts a Long timestamp or
 * a Date into a Date to use as a filter bound.
 */
package kd.hr.homs.business.utils;

import java.util.Date;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * <p>
 * 实现数据查询参数工具类
 * </p>
 *
 */
public class QFilterUtil {

    private static final Log LOG = LogFactory.getLog(QFilterUtil.class);

    /**
     * 当前数据条件过滤
     */
    public static QFilter getCurrentQf(){
        // Matches rows whose iscurrentdata field equals the string "1".
        return new QFilter("iscurrentdata", "=", "1");
    }

    /**
     * 有效时间条件过滤
     * @param queryModel 查询模式（当前有效-1；曾今有效0；失效1）
     */
    public static QFilter getTimeFilter(String queryModel, Date dateStart, Date dateEnd){
        QFilter filter ;
        // Comparing enddate with the system maximum date separates rows that end at or after it
        // from rows that end before it.
        Date sysEndDate = HRDateTimeUtils.getSysMaxDate();
        if("-1".equals(queryModel)) {
            // Mode "-1" matches two kinds of rows, both started by dateStart. The first kind ends at
            // or after the maximum date. The second kind has an enddate on or after dateStart
            // that is also before the maximum date. dateEnd is ignored here.
            filter = new QFilter("startdate","<=" ,dateStart )
                    .and(new QFilter("enddate",">=" , sysEndDate)
                    .or(new QFilter("enddate",">=" ,dateStart )
                            .and(new QFilter("enddate","<" ,sysEndDate))));
        }else if ("0".equals(queryModel)) {
            if (null == dateEnd){
                // Without dateEnd, mode "0" matches rows whose start-to-end span covers dateStart.
                filter = new QFilter("startdate","<=" ,dateStart )
                        .and(new QFilter("enddate",">=" ,dateStart));
            }else {
                // With dateEnd, rows ending at or after the maximum date need a startdate within
                // dateStart..dateEnd. Other rows need startdate at or after dateStart and enddate
                // at or before dateEnd.
                filter = new QFilter("enddate",">=" ,sysEndDate)
                        .and(new QFilter("startdate",">=" ,dateStart))
                        .and(new QFilter("startdate","<=" ,dateEnd))
                        .or(new QFilter("enddate","<" ,sysEndDate)
                                .and(new QFilter("startdate",">=" ,dateStart))
                                .and(new QFilter("enddate","<=" , dateEnd)));
            }
        }else if ("1".equals(queryModel)) {
            if (null == dateEnd ){
                // Mode "1" keeps rows starting at or after dateEnd, falling back to dateStart when
                // dateEnd is null.
                filter = new QFilter("startdate", ">=", dateStart);
            }else {
                filter = new QFilter("startdate", ">=", dateEnd);
            }
        } else {
            // Any other mode, including null, throws, with all three inputs in the message.
            throw new IllegalArgumentException(String.format("error data input , check  queryModel:%1$s, dateStart:%2$s, dateEnd:%3$s ",queryModel, dateStart, dateEnd));
        }
        return filter;
    }

    /**
     * 获取时间转化
     * @param value 可为null, long, date
     */
    public static Date getDate(Object value) {
        if (null == value) {
            return null;
        } if (value instanceof  Long) {
            // A Long is read as epoch milliseconds. Any other non-null type, such as a String,
            // falls through to the KDBizException.
            return new Date(((Long)value).longValue());
        } else if ((value instanceof Date)) {
            return (Date) value;
        }
        throw new KDBizException("date format error");
    }
}

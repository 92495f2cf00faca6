/*
 * Maps each kind of administrative-type change to the revision class that adjusts the related
 * records, and builds one on request. The table is built once and wrapped unmodifiable, so it
 * cannot be changed at runtime. getFourLayerRevise looks up the change and calls the supplier, so
 * every call returns a new instance.
 */
package kd.hr.homs.business.domain.orgrevise.service.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import kd.hr.homs.business.domain.orgfast.enums.AdminTypeChange;
import kd.hr.homs.business.domain.orgrevise.service.IFourLayerRevise;

public class FourLayerReviseFactory {
    /**
     * Keys are from-type/to-type pairs; some revisions, such as department-to-company, themselves
     * call the zone revision for the same target type.
     */
    private static Map<AdminTypeChange, Optional<Supplier<IFourLayerRevise>>> fourLayerSupplier
            = Collections.unmodifiableMap(new HashMap<AdminTypeChange, Optional<Supplier<IFourLayerRevise>>>() {{
        put(AdminTypeChange.GROUP_TO_GROUP, Optional.of(GTGFourLayerRevise::new));
        put(AdminTypeChange.GROUP_TO_COMPANY, Optional.of(GTCFourLayerRevise::new));
        put(AdminTypeChange.GROUP_TO_DEPARTMENT, Optional.of(GTDFourLayerRevise::new));
        put(AdminTypeChange.GROUP_TO_ZONE, Optional.of(GTZFourLayerRevise::new));
        put(AdminTypeChange.COMPANY_TO_COMPANY, Optional.of(CTCFourLayerRevise::new));
        put(AdminTypeChange.COMPANY_TO_GROUP, Optional.of(CTGFourLayerRevise::new));
        put(AdminTypeChange.COMPANY_TO_DEPARTMENT, Optional.of(CTDFourLayerRevise::new));
        put(AdminTypeChange.COMPANY_TO_ZONE, Optional.of(CTZFourLayerRevise::new));
        put(AdminTypeChange.DEPARTMENT_TO_DEPARTMENT, Optional.of(DTDFourLayerRevise::new));
        put(AdminTypeChange.DEPARTMENT_TO_GROUP, Optional.of(DTGFourLayerRevise::new));
        put(AdminTypeChange.DEPARTMENT_TO_COMPANY, Optional.of(DTCFourLayerRevise::new));
        put(AdminTypeChange.DEPARTMENT_TO_ZONE, Optional.of(DTZFourLayerRevise::new));
        put(AdminTypeChange.ZONE_TO_ZONE, Optional.of(ZTZFourLayerRevise::new));
        put(AdminTypeChange.ZONE_TO_GROUP, Optional.of(ZTGFourLayerRevise::new));
        put(AdminTypeChange.ZONE_TO_COMPANY, Optional.of(ZTCFourLayerRevise::new));
        put(AdminTypeChange.ZONE_TO_DEPARTMENT, Optional.of(ZTDFourLayerRevise::new));

    }});

    /**
     * Every entry wraps its supplier in Optional.of, so for a listed change the result is always a
     * new non-null revision; a change not listed, or none, gives null.
     */
    public static IFourLayerRevise getFourLayerRevise(AdminTypeChange adminTypeChange) {
        return fourLayerSupplier.getOrDefault(adminTypeChange, Optional.empty()).map(Supplier::get).orElse(null);
    }
}

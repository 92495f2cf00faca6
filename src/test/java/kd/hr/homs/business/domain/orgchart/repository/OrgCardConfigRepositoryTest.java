/*
 * Loads one card config fixture and checks that queryColorSchemaDimensions returns rows whose
 * fieldidentifier values are adminorgtype and then name, in that order.
 */
package kd.hr.homs.business.domain.orgchart.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.stream.Collectors;

import host.Store;
import org.junit.jupiter.api.Test;

class OrgCardConfigRepositoryTest {

    @Test
    void enabledOrgDimensionFieldsInIndexOrder() {
        Store.clear();
        Store.load("example/data/j23.json");
        assertEquals(Arrays.asList("adminorgtype", "name"), Arrays.stream(OrgCardConfigRepository.getInstance()
                .queryColorSchemaDimensions()).map(row -> row.getString("fieldidentifier")).collect(Collectors.toList()));
    }
}

/* Stand-in for the host platform's IInteService: the enabled languages, from the bos_language records of the host store. */
package kd.bos.inte.api;

import java.util.List;
import java.util.stream.Collectors;

import host.Query;

public interface IInteService {

    default List<EnabledLang> getEnabledLang() {
        return Query.flat("bos_language", "number,langcode", null, null, -1).stream()
                .map(row -> new EnabledLang(row.getString("number"), row.getString("langcode"))).collect(Collectors.toList());
    }
}

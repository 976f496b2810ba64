package com.obrono.Utility;

import java.util.List;

public class SQLUtil {

    /**
     * Builds " IN ('a','b')" with each quote doubled inside the values. An empty list gives
     * " IN ()", which matches no row.
     */
    public static String getINStatement(List<String> values) {
        StringBuilder sb = new StringBuilder(" IN (");
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append('\'').append(values.get(i).replace("'", "''")).append('\'');
        }
        return sb.append(')').toString();
    }
}

/*
 * Stand-in for the GridPagerSnapHelper library (com.hhl:gridpagersnaphelper, not served by any
 * registry): reorders a list for a horizontal grid that pages by row x column cells.
 */
package com.hhl.gridpagersnaphelper;

import java.util.ArrayList;
import java.util.List;

public class GridPagerUtils {

    /**
     * A horizontal GridLayoutManager fills its cells column by column; this puts the items so that
     * each page reads row by row, and fills the last page's empty cells with null.
     */
    public static <T> List<T> transformAndFillEmptyData(List<T> data, int row, int column) {
        final List<T> result = new ArrayList<>();
        if (data == null || data.isEmpty() || row <= 0 || column <= 0) {
            return result;
        }
        final int pageSize = row * column;
        final int pages = (data.size() + pageSize - 1) / pageSize;
        for (int page = 0; page < pages; page++) {
            for (int c = 0; c < column; c++) {
                for (int r = 0; r < row; r++) {
                    final int source = page * pageSize + r * column + c;
                    result.add(source < data.size() ? data.get(source) : null);
                }
            }
        }
        return result;
    }
}

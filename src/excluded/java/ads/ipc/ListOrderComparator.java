/*
 * Orders strings by their index in ListConfig.listOrder; absent strings get index -1 and sort
 * first.
 */
package ads.ipc;

import java.util.Comparator;

public final class ListOrderComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return api.ListConfig.listOrder.indexOf((String) first) - api.ListConfig.listOrder.indexOf((String) second);
    }
}

/*
 * Reply whose data lists the provinces, each a LocationModel with its cities.
 */
package com.aldetia.artplatform.ui.result;

import com.aldetia.artplatform.ui.model.LocationModel;
import java.util.ArrayList;

public class AreaResult extends BaseResult {
    private ArrayList<LocationModel> data;

    public ArrayList<LocationModel> getData() { return data; }
}

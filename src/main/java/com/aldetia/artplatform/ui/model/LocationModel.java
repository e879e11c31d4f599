/*
 * Read-only picker entry for a province: the picker shows its name, code identifies it, and
 * cityList holds its CityModel entries.
 */
package com.aldetia.artplatform.ui.model;

import com.contrarywind.interfaces.IPickerViewData;
import java.util.List;

// A province with its cities
public class LocationModel implements IPickerViewData {
    private String code;
    private String name;
    private List<CityModel> cityList;

    public String getPickerViewText() { return name; }
    public String getCode() { return code; }
    public List<CityModel> getCityList() { return cityList; }

    /**
     * A plain name and code pair that does not implement IPickerViewData.
     */
    public static class CityModel {
        private String name;
        private String code;

        public String getName() { return name; }
        public String getCode() { return code; }
    }
}

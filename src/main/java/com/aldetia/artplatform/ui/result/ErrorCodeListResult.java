/*
 * Reply listing error codes as picker entries: the wheel shows each entry's name, and code is the
 * matching value kept with it.
 */
package com.aldetia.artplatform.ui.result;

import com.contrarywind.interfaces.IPickerViewData;
import java.util.ArrayList;

public class ErrorCodeListResult extends BaseResult {
    private ArrayList<ErrorCodeModel> data;

    public ArrayList<ErrorCodeModel> getData() { return data; }

    public static class ErrorCodeModel implements IPickerViewData {
        private String name;
        private String code;

        public String getPickerViewText() { return name; }
        public String getName() { return name; }
        public String getCode() { return code; }
    }
}

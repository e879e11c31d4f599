/*
 * Server reply whose data is a bare array of MajorModel entries.
 */
package com.aldetia.artplatform.ui.result;

import com.aldetia.artplatform.ui.model.MajorModel;
import java.util.ArrayList;

public class SubjectResult extends BaseResult {
    private ArrayList<MajorModel> data;

    public ArrayList<MajorModel> getData() { return data; }
}

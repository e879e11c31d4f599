// Replaces com.contrarywind.interfaces.IPickerViewData (Android-PickerView's wheelview, not served): working
// replacement; picker items that implement it are shown by getPickerViewText(), others by toString().
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}

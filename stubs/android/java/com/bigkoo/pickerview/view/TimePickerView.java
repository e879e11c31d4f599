// Replaces com.bigkoo.pickerview.view.TimePickerView (Android-PickerView, not served): plain stand-in; the app
// only declares fields of this type and never builds one.
package com.bigkoo.pickerview.view;

public class TimePickerView {
}

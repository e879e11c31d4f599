/*
 * data is an int, so it reads 0 when the reply lacks it.
 */
package com.aldetia.artplatform.ui.result;

// data = id of the new sign-up
public class EntryFormSignUpResult extends BaseResult {
    private int data;

    public int getData() { return data; }
}

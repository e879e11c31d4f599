/*
 * Reply with no payload; only the inherited BaseResult status is read.
 */
package com.aldetia.artplatform.ui.result;

public class UpdatePhoneResult extends BaseResult {
}

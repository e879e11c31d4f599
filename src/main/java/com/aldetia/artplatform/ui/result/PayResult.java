/*
 * Reply that carries only the fields inherited from BaseResult and no data.
 */
package com.aldetia.artplatform.ui.result;

public class PayResult extends BaseResult {
}

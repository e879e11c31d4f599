/*
 * Reply carrying only the BaseResult fields, with no data of its own.
 */
package com.aldetia.artplatform.ui.result;

public class UpdateDeliveryInfoResult extends BaseResult {
}

/*
 * Adds nothing to BaseResult; only code and msg are read for this reply.
 */
package com.aldetia.artplatform.ui.result;

public class CancelOrderResult extends BaseResult {
}

/*
 * Reply with nothing beyond BaseResult; a caller can check only its shared status fields.
 */
package com.aldetia.artplatform.ui.result;

public class SendPostResult extends BaseResult {
}

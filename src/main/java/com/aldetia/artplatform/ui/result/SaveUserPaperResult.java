/*
 * Reply with no payload of its own; only the BaseResult fields are read.
 */
package com.aldetia.artplatform.ui.result;

public class SaveUserPaperResult extends BaseResult {
}

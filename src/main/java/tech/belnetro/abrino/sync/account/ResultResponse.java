package tech.belnetro.abrino.sync.account;

import tech.belnetro.abrino.sync.general.network.BaseResponse;

/**
 * Reply to the subscription check; only the result code and message are read.
 */
public class ResultResponse extends BaseResponse {
}

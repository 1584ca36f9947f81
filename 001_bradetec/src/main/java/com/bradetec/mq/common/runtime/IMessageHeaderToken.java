package com.bradetec.mq.common.runtime;

import java.io.Serializable;

/**
 * A handle on one message that the broker holds. Passed to and from the broker's management bean.
 */
public interface IMessageHeaderToken extends Serializable {
}

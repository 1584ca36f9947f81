package com.bradetec.mq.common.runtime;

import java.io.Serializable;

/**
 * The header of a message found by the broker. Passed to and from the broker's management bean.
 */
public interface IMessageHeader extends Serializable {
}
